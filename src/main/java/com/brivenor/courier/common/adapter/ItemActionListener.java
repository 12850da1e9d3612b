package com.brivenor.courier.common.adapter;

import android.view.View;

/**
 * Item通用动作接口
 */
public interface ItemActionListener {
    /**
     * ItemAdapter passes 1 for load more, 2 for click or 3 for long click as componentID, and the
     * data position as actionID.
     */
    public void onItemAction(int componentID, int actionID, View target, Object param);
}
