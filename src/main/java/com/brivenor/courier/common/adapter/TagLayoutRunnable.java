/*
 * Builds a courier's service tags as TextViews placed left to right in a RelativeLayout, each
 * positioned by its left margin. Tags come from a hyphen-separated string and are measured one by
 * one. When the next tag would not fit the remaining width, an ellipsis is added in its place and
 * the loop stops.
 */
package com.brivenor.courier.common.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.model.Courier;

class TagLayoutRunnable implements Runnable {
    final ItemAdapter adapter;
    final Courier item;
    final RelativeLayout layout;

    TagLayoutRunnable(ItemAdapter adapter, Courier item, RelativeLayout layout) {
        this.adapter = adapter;
        this.item = item;
        this.layout = layout;
    }

    @Override
    public void run() {
        String serviceTagList = item.getServiceTagList();
        // 数据存在性校验
        if (TextUtils.isEmpty(serviceTagList)) {
            return;
        }
        String[] serviceTags = serviceTagList.split("-");
        // currentLen is the left offset of the next tag, starting 24 in, and limitLen is the width
        // still free.
        int currentLen = 24; // 考虑左对齐
        int bgLen = 32;
        int limitLen = layout.getWidth();
        for (int i = 0; i < serviceTags.length; i++) {
            TextView textView = (TextView) LayoutInflater.from(adapter.context).inflate(R.layout.view_tag, null);
            textView.setText(serviceTags[i]);
            // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural width.
            textView.measure(0, 0);
            // 四种标签背景依次循环
            textView.setBackgroundResource(R.drawable.tag_bg0 + i % 4);
            int textViewWidth = textView.getMeasuredWidth();
            // 32为textView控件左右的padding
            if (limitLen < bgLen + textViewWidth) {
                TextView ellipsis = (TextView) LayoutInflater.from(adapter.context).inflate(R.layout.view_textview, null);
                ellipsis.setTextColor(Color.parseColor("#ffffff"));
                ellipsis.setText("...");
                RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rLayoutParams.leftMargin = currentLen; // currentLen为累计长度，注意初始值
                layout.addView(ellipsis, rLayoutParams);
                break;
            }
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rLayoutParams.leftMargin = currentLen; // currentLen为累计长度，注意初始值
            layout.addView(textView, rLayoutParams);
            // Example: on a 300-pixel layout, a 100-pixel tag sits at 24, leaving currentLen 156
            // and limitLen 168; a second 150-pixel tag needs 182, so an ellipsis goes at 156
            // instead.
            currentLen = currentLen + bgLen + textViewWidth;
            limitLen = limitLen - bgLen - textViewWidth;
        }
    }
}
