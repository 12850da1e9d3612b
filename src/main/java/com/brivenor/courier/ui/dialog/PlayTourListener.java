/*
 * Click-animation callback that runs PlayTourDialog.finishWithResult once the confirm button's
 * animation ends, so validation and the result come after the animation.
 */
package com.brivenor.courier.ui.dialog;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;

class PlayTourListener implements AnimEndListener {
    final PlayTourDialog dialog;
    PlayTourListener (PlayTourDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void animEnd(View v) {
        dialog.finishWithResult();
    }
}
