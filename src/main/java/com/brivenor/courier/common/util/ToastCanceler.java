/*
 * Runnable posted by AppUtils.showToast that cancels its toast when the chosen duration ends; a
 * null toast is ignored.
 */
package com.brivenor.courier.common.util;

import android.widget.Toast;

final class ToastCanceler implements Runnable {

    final Toast toast;

    ToastCanceler(Toast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
