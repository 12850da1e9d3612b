/*
 * Runs AddressBookFragment's index setup in two messages. Message 0 builds the sections and
 * headers, then schedules message 1 after 500 ms. Message 1 adds one bold label per non-empty
 * section to the right slider, in section order, sizes them with applyTextSize and shrinks the
 * last one. Other message codes are ignored.
 */
package com.brivenor.courier.ui.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.R;

class IndexHandler extends Handler {
    final AddressBookFragment	fragment;

    IndexHandler(AddressBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            fragment.buildIndex();
            fragment.handler.sendEmptyMessageDelayed(1, 500L);
            break;
        case 1:
            // fills the index bar with one label per non-empty section
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            // Empty sections get no label, so onTouch matches labels by their text rather than by
            // position.
            for (int i = 0; i < AddressBookFragment.sectionCount; i++)
            {
                if(fragment.sectionLists[i].size() > 0)
                {
                    TextView textview = (TextView)LayoutInflater.from(fragment.activity).inflate(R.layout.layout_rightslider_textview, null);
                    textview.getPaint().setFakeBoldText(true);
                    // Sections below the last one are labeled with their letter; the last section,
                    // index 27, gets a fixed text label.
                    if(i < AddressBookFragment.sectionCount - 1)
                        textview.setText(String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i)));
                    else
                        textview.setText("\u5176\u4ED6");
                    // Every label gets the same weight, which fits onTouch's mapping of a touch to
                    // a label by dividing the slider height evenly.
                    fragment.rightSlider.addView(textview, layoutparams);
                }
            }
            // Sizing uses two thirds of the root height. The last label, 其他 when the list has
            // that company, is shrunk to 8.
            AddressBookFragment.applyTextSize(fragment.rightSlider, fragment.viewFinder.itemView.getWidth(), (fragment.viewFinder.itemView.getHeight() * 2) / 3);
            ((TextView)fragment.rightSlider.getChildAt(fragment.rightSlider.getChildCount() - 1)).setTextSize(8F);
            break;
        default:
            break;
        }
    }
}
