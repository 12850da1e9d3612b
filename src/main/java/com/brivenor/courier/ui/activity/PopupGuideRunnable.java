/*
 * Shows the second guide image on the pop_view overlay, tags it 2 and sends its clicks to
 * PlaceOrderActivity's own click handler.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.brivenor.courier.R;

class PopupGuideRunnable implements Runnable {
    final PlaceOrderActivity activity;

    PopupGuideRunnable(PlaceOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ImageView guideView = (ImageView) activity.findViewById(R.id.pop_view);
        guideView.setImageResource(R.mipmap.guide_paotui_2);
        guideView.setTag(2);
        guideView.setVisibility(View.VISIBLE);
        // This call needs the activity to implement View.OnClickListener.
        guideView.setOnClickListener(activity);
    }
}
