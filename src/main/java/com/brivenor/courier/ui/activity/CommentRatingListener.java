/*
 * Snaps the rating bar to whole stars and stores the rounded value as the comment grade.
 */
package com.brivenor.courier.ui.activity;

import android.widget.RatingBar;

class CommentRatingListener implements RatingBar.OnRatingBarChangeListener {
    final CommentActivity activity;

    CommentRatingListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean byUser) {
        // round to the nearest whole star
        activity.grade = (int) (rating + 0.5);
        // Writing the rounded value back makes the bar show it, e.g. 3.5 becomes 4 and 2.4 becomes
        // 2.
        ratingBar.setRating(activity.grade);
    }
}
