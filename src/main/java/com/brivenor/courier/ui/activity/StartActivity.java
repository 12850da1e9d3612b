/*
 * Splash screen: a normal launch restores a saved session and then queues message 1 on
 * splashHandler after 1.5 s. A launch carrying the restart category first asks whether to restart
 * or exit.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;

public class StartActivity extends BaseActivity {
	
	@SuppressLint("HandlerLeak")
	private Handler splashHandler = new StartHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		if(getIntent().hasCategory("restart")){ //应用崩溃后重启
			showRestartDialog();
		}else{
			enterApp();
		}
	}
	
	final void enterApp(){
		// A non-empty cookie stands for a saved login, so location and user id are restored before
		// the delay. Otherwise only the delay runs.
		if(!TextUtils.isEmpty(mSession.getCookie())){
			app.setLocation(mSession.getLocationData());
			app.onLogin(mSession.getUserId());
		}
		splashHandler.sendEmptyMessageDelayed(1, 1500);
	}

	private void showRestartDialog(){
		// The dialog cannot be cancelled, so one of the two buttons must be chosen.
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("发现未知异常,要立即重启吗？")
		.setPositiveButton("立即重启", new StartRestartListener(this))
		.setNegativeButton("直接退出", new StartExitListener(this))
		.setCancelable(false)
		.show();
	}

}
