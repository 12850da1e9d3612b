/*
 * Drives the order progress display as a chain of messages: what carries the step index and arg1
 * the order state. Step 0 also places and stretches the highlight line. Each step up to the state
 * recolours that step's label and icon, then schedules the next step through the activity's
 * handler field.
 */
package com.brivenor.courier.ui.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.R;

class OrderStateHandler extends Handler {
	final OrderDetailActivity activity;
	OrderStateHandler(OrderDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		int index = msg.what;
		int orderState = msg.arg1;
		// The line is set up once, on step 0, and only for a positive state. On a screen 1080 px
		// wide the line starts at x 108 and is 216 px wide.
		if(index == 0 && orderState > 0){//初始设置线条状态
			View lineView = activity.findViewById(R.id.bottom_activt_line);
			lineView.setX(activity.mSession.getScreenWidth() / 10);
			lineView.getLayoutParams().width = activity.mSession.getScreenWidth() / 5;
			lineView.setVisibility(View.VISIBLE);
			
			// Stretched horizontally by orderState from its left edge over 600 ms. State 3 makes it
			// three times as wide.
			ScaleAnimation scaleAnim = new ScaleAnimation(1f,1f * orderState, 1f, 1f, 
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(600);
			scaleAnim.setFillAfter(true);
			scaleAnim.setInterpolator(new LinearInterpolator());
			lineView.startAnimation(scaleAnim);
		}
		// A negative state matches no step, so nothing is drawn. Both layouts need a child at
		// every index from 0 up to the state.
		if(index <= orderState){
			LinearLayout stateTextLayout = (LinearLayout) activity.findViewById(R.id.orderdetail_state_textlayout);
			LinearLayout stateImgLayout = (LinearLayout) activity.findViewById(R.id.orderdetail_state_imglayout);
			TextView textView = (TextView) stateTextLayout.getChildAt(index);
			ImageView imageView = (ImageView) stateImgLayout.getChildAt(index);
			textView.setTextColor(Color.parseColor("#2fb98a"));
			imageView.setImageResource(R.mipmap.wuliu_end);
			// Steps are spaced 600 / state ms so the chain spans the 600 ms stretch. For state 3,
			// steps 0 to 3 run at 0, 200, 400 and 600 ms, and step 4 is sent at 800 ms and ends
			// the chain because 4 > 3. State 0 colours step 0 only and sends nothing, so the
			// division never runs with zero.
			if(orderState > 0){
				Message stateMessage = new Message();
				stateMessage.what = index + 1;
				stateMessage.arg1 = orderState;
				activity.handler.sendMessageDelayed(stateMessage, 600 / orderState);
			}
		}
	}
}
