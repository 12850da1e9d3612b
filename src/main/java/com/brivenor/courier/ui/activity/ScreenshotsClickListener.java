/*
 * Handles the crop screen's top bar. Back opens GeneralDialog type 4. The menu button saves the
 * cropped bitmap and returns its file path to the caller with RESULT_OK.
 */
package com.brivenor.courier.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.ui.dialog.GeneralDialog;

class ScreenshotsClickListener implements AnimUtil.AnimEndListener {
    final ScreenshotsActivity activity;

    ScreenshotsClickListener(ScreenshotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        switch (view.getId()) {
            case R.id.topbar_back:
                // Back does not finish the activity; the dialog is shown and this method returns.
                GeneralDialog.newInstance(activity, 4).show(activity.getFragmentManager(), "");
                return;
            case R.id.topbar_menu:
                // Disabling the view first stops a second tap from cropping and saving again.
                view.setClickable(false);
                Bitmap croppedBitmap = activity.cropView.getCropImage();
                String outputPath = activity.saveBitmap(croppedBitmap);
                // The bitmap is recycled after saveBitmap, so it must not be used afterwards; only
                // the returned path leaves this method.
                croppedBitmap.recycle();
                Intent result = new Intent();
                result.putExtra("cropImagePath", outputPath);
                // The caller reads the file path from "cropImagePath".
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
                break;
        }
    }
}
