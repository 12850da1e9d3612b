/*
 * Binds list rows through SimpleAdapter and routes each image value by its text. Values starting
 * with "http", https included, load remotely through ImageUtils. Any other value takes
 * SimpleAdapter's own path, which reads it as a drawable id or a URI.
 */
package com.brivenor.courier.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.brivenor.courier.common.util.ImageUtils;

import java.util.List;

/**
 * SimpleAdapter over HashMap rows; an image value is a drawable id or an image URL.
 */
public class RecordAdapter extends SimpleAdapter {

	public RecordAdapter(Context context, List data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (value.startsWith("http")) {
			ImageUtils.loadImage(v, value, 100);
		} else {
			super.setViewImage(v, value);
		}
	}
}
