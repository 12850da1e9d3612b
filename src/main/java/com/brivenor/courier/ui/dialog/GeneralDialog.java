/*
 * Dialog fragment built from a text table indexed by type. newInstance keeps type in the arguments
 * and the listener in a field. onCreateView reads type back, fills the message and both buttons,
 * and sends both clicks to one handler. type must be 2, 4, 5 or 6; other values hit a null row or
 * fall outside the table.
 */
package com.brivenor.courier.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseDialogFragment;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.util.AppUtils;

/**
 * 通用确认框：按类型显示提示，确定回调 onItemEvent(type, 1, null)，另一按钮回调 onItemEvent(type, 2, null)
 */
public class GeneralDialog extends BaseDialogFragment implements OnClickListener {
	// 类型 → {提示, 另一按钮, 确定按钮}
	private static final String[][] TEXTS = {null, null,
			{"确定要取消该订单吗？", "再想想", "确定"}, null,
			{"资料已修改，是否保存？", "不保存", "保存"},
			{"还没有选择学校，确定要离开吗？", "取消", "离开"},
			{"还没有选择学校和楼栋，确定要离开吗？", "取消", "离开"}};

	/**
	 * Set only by newInstance, so it can be null, and onClick checks for that.
	 */
	private ItemEventListener listener;
	private int type;

	public static GeneralDialog newInstance(ItemEventListener listener, int type) {
		GeneralDialog f = new GeneralDialog();
		f.listener = listener;
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field so onClick reports the same type the texts were chosen by.
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.dialog_general, container);
		((TextView) view.findViewById(R.id.dialog_content)).setText(TEXTS[type][0]);
		TextView cancelView = (TextView) view.findViewById(R.id.dialog_makecancel);
		cancelView.setText(TEXTS[type][1]);
		cancelView.setOnClickListener(this);
		TextView sureView = (TextView) view.findViewById(R.id.dialog_makesure);
		sureView.setText(TEXTS[type][2]);
		sureView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// A tap inside the fast-click window returns before dismissing, so a double tap closes and
		// reports only once.
		if (AppUtils.isFastClick()) {
			return;
		}
		// The dialog closes before the listener runs.
		dismiss();
		if (listener != null) {
			// Type 4 with the 保存 button, for example, gives onItemEvent(4, 1, null); 不保存 gives
			// onItemEvent(4, 2, null).
			listener.onItemEvent(type, v.getId() == R.id.dialog_makesure ? 1 : 2, null);
		}
	}
}
