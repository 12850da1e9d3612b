/*
 * Shows a progress dialog with no title and a loading message, and returns it so the caller can
 * dismiss it.
 */
package com.brivenor.courier.common.widget2;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    public static ProgressDialog show(Context context) {
        return ProgressDialog.show(context, null, "加载中...");
    }
}
