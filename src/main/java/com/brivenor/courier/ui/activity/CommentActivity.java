/*
 * Lets the user rate and comment on an order passed as an Order under "intentData". The header
 * shows the order's avatar, nickname and gender icon, and a rating listener is given this
 * activity. The bottom button runs a click animation ending in CommentSubmitListener.
 * submitComment sends the order id, order type, trimmed text, grade and the "sberId" extra in one
 * request, and a success response shows a toast and closes the screen.
 */
package com.brivenor.courier.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;

import java.util.TreeMap;

/**
 * 评论跑腿
 *
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
        HttpRequester.ResponseListener {

    private Order target;
    private EditText contentEdit;
    /**
     * Stays 0 until a rating is set; submitComment refuses to send while it is 0.
     */
    int grade = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_comment);
        target = (Order) getIntent().getSerializableExtra("intentData");
        initTopbar();
        initViews();
    }

    private void initTopbar() {
        mHolder.setText(R.id.topbar_name, "");
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.comment_content);
        RatingBar bar = (RatingBar) findViewById(R.id.comment_rating);
        bar.setOnRatingBarChangeListener(new CommentRatingListener(this));
        ImageUtils.loadBackgroundImage(
                (ImageView) mHolder.findView(R.id.comment_icon),
                target.getHeadImgUrl(), 100);
        mHolder.setText(R.id.comment_name, target.getNickName());
        // Gender 0 picks the gender_0 icon, and every other value picks gender_1.
        int genderIcon = target.getGender() == 0 ? R.mipmap.gender_0 : R.mipmap.gender_1;
        ((ImageView) mHolder.findView(R.id.comment_gender)).setImageResource(genderIcon);
        findViewById(R.id.bottombar_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isFastClick()) {
            AnimUtil.animateClick(v, new CommentSubmitListener(this));
        }
    }

    /**
     * While grade is still 0, only a toast is shown and nothing is sent.
     */
    final void submitComment() {
        if (grade == 0) {
            AppUtils.showLongToast(appContext, "");
        } else {
            // A TreeMap keeps the request parameters sorted by key.
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("", target.getId());
            params.put("orderType", target.getOrderType());
            params.put("content", contentEdit.getText().toString().trim());
            params.put("grade", grade);
            // getStringExtra gives null when the caller did not supply this extra.
            params.put("sberId", getIntent().getStringExtra("sberId"));
            new HttpRequester(this).send(this, ApiActions.uploadOrderContentAndGrade, params);
        }

    }

    @Override
    public void onSuccess(int reqid, String data) {
        AppUtils.showLongToast(appContext, "");
        finish();
    }

    /**
     * A failed upload leaves the screen open with the text and rating intact, so the user can
     * press submit again.
     */
    @Override
    public void onFailure(int reqid, int errno, String error) {

    }
}
