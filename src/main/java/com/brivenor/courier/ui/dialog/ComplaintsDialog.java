/*
 * Activity shown as a dialog at the bottom of the screen that offers two ways to complain: a phone
 * call or a chat contact. onCreate makes the window span the screen width at the bottom, reads the
 * phone number and chat id from intent extras (with fallbacks), and shows them. Tapping either row
 * finishes the activity and then starts the dial or the chat intent. The back key closes it with
 * slide animations.
 */
package com.brivenor.courier.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;

public class ComplaintsDialog extends BaseActivity implements OnClickListener {

	private LinearLayout callPhoneLayout;
	private LinearLayout qqContactLayout;

	private String complaintPhone;
	private String qqNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_complaints);

		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		// 此处可以设置dialog显示的位置
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口宽度为充满全屏
		lp.width = userInfo.getScreenWidth();
		lp.alpha = 1f; // 透明度取值为0.0f-1.0f,完全透明为0.0f,完全不透明为1.0f
		window.setAttributes(lp);

		// A touch outside the window finishes the activity.
		this.setFinishOnTouchOutside(true);

		TextView phoneView = (TextView) findViewById(R.id.dialog_comphone);
		TextView qqView = (TextView) findViewById(R.id.dialog_qq);
		Intent intent = getIntent();
		// The "tousuphone" extra takes priority; "comPhone" is used only when it is absent.
		if (intent.hasExtra("tousuphone")) {
			complaintPhone = intent.getStringExtra("tousuphone");
		} else {
			complaintPhone = intent.getStringExtra("comPhone");
		}
		// Without a "tousuqq" extra, a fixed default number is shown and used for the chat link.
		if (intent.hasExtra("tousuqq")) {
			qqNumber = intent.getStringExtra("tousuqq");
		} else {
			qqNumber = "123456789";
		}
		phoneView.setText(complaintPhone);
		qqView.setText(qqNumber);

		callPhoneLayout = (LinearLayout) findViewById(R.id.callphone);
		callPhoneLayout.setOnClickListener(this);
		qqContactLayout = (LinearLayout) findViewById(R.id.qq_contact);
		qqContactLayout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here (true is returned) so the exit plays the bottom slide animations
		// instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.dialog_bottom_in,
					R.anim.dialog_bottom_out);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.callphone:
			// The activity is finished before the call starts, so it closes whatever the dial
			// outcome.
			finish();
			AppUtils.dial(context, complaintPhone);
			break;
		case R.id.qq_contact:
			finish();
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
			try {
				// If no installed app handles this URI, startActivity throws; the catch shows a
				// long toast asking the user to install the chat app.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				this.startActivity(intent);
			} catch (Exception e) {
				AppUtils.showLongToast(context, "请先安装手机QQ");
			}
			break;
		}
	}

}
