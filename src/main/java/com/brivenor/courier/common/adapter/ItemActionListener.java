package com.brivenor.courier.common.adapter;

import android.view.View;

/**
 * Item通用动作接口
 */
public interface ItemActionListener {
    /**
     * ItemAdapter passes 1 for load more, 2 for click or 3 for long click as action, and the
     * data position as position.
     */
    public void onItemAction(int action, int position, View view, Object data);
}
