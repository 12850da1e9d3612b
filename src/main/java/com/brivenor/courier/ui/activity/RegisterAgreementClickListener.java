/*
 * Opens the platform service agreement page through the application's openWebPage, passing the
 * "regAgreement" key and the page title.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

class RegisterAgreementClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterAgreementClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.app.openWebPage(activity, "regAgreement", "速达平台服务协议");
    }
}
