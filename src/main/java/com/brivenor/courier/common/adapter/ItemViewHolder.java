/*
 * Wraps a row View and finds children by id through findViewById on every call, keeping no cached
 * references. The setters write text, spanned text or an image only when the found view has a
 * matching type, and otherwise do nothing.
 */
package com.brivenor.courier.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Item VH
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int viewID) {
        return itemView.findViewById(viewID);
    }

    public void setText(int viewID, String text) {
        View view = findView(viewID);
        // A missing id yields null, which fails every instanceof check, so the call does nothing.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        } else if (view instanceof Button) {
            ((Button) view).setText(text);
        } else if (view instanceof EditText) {
            ((EditText) view).setText(text);
        }
    }

    public void setSpannedText(int viewID, Spanned spanned) {
        View view = findView(viewID);
        if (view instanceof TextView) {
            ((TextView) view).setText(spanned);
        } else if (view instanceof Button) {
            ((Button) view).setText(spanned);
        } else if (view instanceof EditText) {
            ((EditText) view).setText(spanned);
        }
    }

    public void setImageResource(int viewID, int resID) {
        View view = findView(viewID);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resID);
        }
    }

    public void setTag(int viewID, Object object) {
        // The id must exist in the row, because unlike the setters above, the found view is used
        // without a check.
        findView(viewID).setTag(object);
    }
}
