/*
 * Drives the home screen: a square radar area sized from the screen width, a tappable center that
 * shrinks away before nearby couriers are fetched, and labels for school, balance and order count.
 * Data arrives three ways: HTTP results in onSuccess and onFailure, session changes in update, and
 * delayed messages posted to uiHandler, whose codes 0, 3, 4 and 6 are sent here and handled by
 * MainHandler. The inTransition flag is shared state, set while the radar tap animation runs or
 * the screen is paused. While it is true, radar taps and all key presses are ignored. ringUnit
 * must be computed before any view is sized, since every radar size is a multiple of it.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.BitmapCache;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.ui.service.VersionUpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是首页
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity
        implements OnClickListener, ResponseListener, Observer {
    RelativeLayout radarTopView, radarCenter;
    ImageView radarScanning, radarKeepout;
    View radarRing1, radarRing2, radarRing3;
    Animation rotateAnimation;

    /**
     * inTransition is set on pause and when the radar tap animation starts, and cleared by
     * resetRings; while true it blocks radar taps and swallows key presses.
     */
    boolean inTransition, keepoutCaptured;
    /**
     * ringUnit is a tenth of the screen width, and every radar size is 4, 6 or 8 of these units.
     */
    int ringUnit, nextPulseRing = 1;

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new MainHandler(this);

    /**
     * Holds the time of the last back press that showed the exit toast, so the next press can be
     * compared against it.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_main);
        // Subscribes this activity to session changes delivered to update; releaseResources
        // removes the subscription through deleteObservers.
        mSession.addObserver(this);
        startService(new Intent(appContext, VersionUpdateService.class));

        // Must run before initRadarViews and resetRings, which size views from ringUnit. For
        // example, a 1080-pixel-wide screen gives 108, so the center is 432 and the rings are 432,
        // 648 and 864.
        ringUnit = mSession.getScreenWidth() / 10;

        bindTopbarListeners();
        initRadarViews();
        initRotateAnimation();
        reportBootActive();
    }

    // 设置顶部按钮的监听
    private void bindTopbarListeners() {
        findViewById(R.id.topbar_menu).setOnClickListener(this);
        findViewById(R.id.topbar_back).setOnClickListener(this);
    }

    // 初始化雷达扫描布局
    private void initRadarViews() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_radar);
        radarCenter = (RelativeLayout) findViewById(R.id.radar_center);
        radarCenter.setOnClickListener(this);// 找跑腿
        radarTopView = (RelativeLayout) findViewById(R.id.radar_topview);
        radarRing1 = findViewById(R.id.radar_ring1);
        radarRing2 = findViewById(R.id.radar_ring2);
        radarRing3 = findViewById(R.id.radar_ring3);
        findViewById(R.id.main_myorder).setOnClickListener(this);// 我的跑腿记录
        findViewById(R.id.main_signin).setOnClickListener(this);
        radarScanning = (ImageView) findViewById(R.id.radar_scanning);
        radarKeepout = (ImageView) findViewById(R.id.radar_keepout);

        // The center and the scanning image are both 4 units wide, while the container becomes a
        // square the full width of the screen.
        setViewSize(radarCenter, ringUnit * 4);
        // The cast requires the radar container's parent to be a LinearLayout; any other parent
        // throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        params.height = params.width = mSession.getScreenWidth();
        container.setLayoutParams(params);
        setViewSize(radarScanning, ringUnit * 4);
    }

    // 初始化雷达扫描动画
    private void initRotateAnimation() {
        // Makes eight full turns (2880 degrees) pivoted at the view's bottom-right corner. No
        // duration is set here, and onFailure sets it to 0.
        rotateAnimation = new RotateAnimation(0f, 360f * 8, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setAnimationListener(new MainAnimationListener(this));
    }

    // 恢复雷达环初始状态
    final void resetRings() {
        // Clearing inTransition here re-enables radar taps and key handling each time the screen
        // resumes.
        inTransition = false;
        // All three rings collapse to the center size of 4 units, and message 3 is posted 100 ms
        // later.
        int size = ringUnit * 4;
        setViewSize(radarRing1, size);
        setViewSize(radarRing2, size);
        setViewSize(radarRing3, size);
        uiHandler.sendEmptyMessageDelayed(3, 100);
    }

    // 显示雷达环
    final void showRings() {
        radarRing1.setVisibility(View.VISIBLE);
        radarRing2.setVisibility(View.VISIBLE);
        radarRing3.setVisibility(View.VISIBLE);
        // The rings are sized 4, 6 and 8 units, and each grows from zero about its center, the
        // outer ones more slowly (200, 300 and 400 ms). Message 4 follows at 500 ms, after all
        // three have finished.
        setViewSize(radarRing1, ringUnit * 4);
        setViewSize(radarRing2, ringUnit * 6);
        setViewSize(radarRing3, ringUnit * 8);
        radarRing1.startAnimation(createScaleAnimation(200));
        radarRing2.startAnimation(createScaleAnimation(300));
        radarRing3.startAnimation(createScaleAnimation(400));
        uiHandler.sendEmptyMessageDelayed(4, 500);
    }

    private ScaleAnimation createScaleAnimation(int duration) {
        ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);
        scaleAnim.setInterpolator(new LinearInterpolator());
        return scaleAnim;
    }

    private void setViewSize(View view, int size) {
        // The cast requires the view's parent to be a RelativeLayout. Width and height are set
        // equal, so the view is always square.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * 渐放渐出的动画。
     */
    final void animatePulse(View keepout, int duration) {
        // The view fades from opaque to invisible while growing to 2.4 times its size around its
        // center. Both parts use the same duration and share the set's linear interpolator.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(duration);

        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 2.4f, 1.0f, 2.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);

        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(alphaAnim);
        animation.addAnimation(scaleAnim);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillBefore(true);
        keepout.startAnimation(animation);
    }

    void loadAvatar(ImageView imgView, String imgUrl) {
        // Loads the image for imgUrl through BitmapCache, with main_wo as the fallback resource,
        // and crops it to a circle. The result becomes the background, with a border drawable
        // drawn on top as the image.
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(imgUrl, 100, R.mipmap.main_wo);
        bitmap = ImageUtils.circleCrop(bitmap);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgView.setBackground(drawable);
        } else {
            imgView.setBackgroundDrawable(drawable);
        }
        imgView.setImageResource(R.drawable.oval_courier_icon_border);
        imgView.setTag(imgUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.e.a.b_2.b("MainActivity");
        com.e.a.b_2.a(this);
        // Blocks radar taps and key presses while another screen is in front; resetRings in
        // onResume clears the flag.
        inTransition = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.e.a.b_2.a("MainActivity");
        com.e.a.b_2.b(this);

        TextView schoolView = (TextView) mHolder.findView(R.id.main_shool);
        // The school label is hidden whenever the session has no school.
        if (TextUtils.isEmpty(mSession.getSchool())) {
            schoolView.setVisibility(View.GONE);
        } else {
            schoolView.setText(mSession.getSchool());
            schoolView.setVisibility(View.VISIBLE);
        }
        // Only a logged-in session (non-empty cookie) asks for home page info. A user still
        // flagged as needing school and apartment is sent to SchoolFloorActivity with classCode 5
        // on every resume.
        if (!TextUtils.isEmpty(mSession.getCookie())) {
            new HttpRequester(appContext).send(this, ApiActions.homePageInfo);
            if (mSession.getNeedCompleteSchoolAndApartment() == 1) {
                Intent i = new Intent(appContext, SchoolFloorActivity.class);
                i.putExtra("classCode", 5);
                startActivity(i);
            }
        }
        // These run on every resume, so the rings and balance restart from a known state. The
        // count shows 0 until tipsNum arrives in update.
        resetRings();// 恢复雷达环初始状态
        updateBalance();// 余额信息
        updateOrderBadge(0);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (AppUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.topbar_back: // 个人中心
                AppUtils.recordEvent(this, "UserCenterActivity");
                AnimUtil.animateClick(v, new UserCenterAnimListener(this));
                break;
            case R.id.topbar_menu: // 消息通知
                AppUtils.recordEvent(this, "NoticesListActivity");
                AnimUtil.animateClick(v, new NoticesAnimListener(this));
                break;
            case R.id.radar_center:
                // The checks run in order. Not logged in goes to login, and a tap during a
                // transition is ignored. A missing school, a missing apartment or the completion
                // flag sends the user to SchoolFloorActivity. Only when all pass does the radar
                // animation start.
                if (TextUtils.isEmpty(mSession.getCookie())) {
                    startActivity(new Intent(appContext, LoginActivity.class));
                } else if (!inTransition) { // 不在动画中
                    if (TextUtils.isEmpty(mSession.getSchool())
                            || TextUtils.isEmpty(mSession.getApartment())
                            || mSession.getNeedCompleteSchoolAndApartment() == 1) {
                        Intent intent = new Intent(appContext, SchoolFloorActivity.class);
                        intent.putExtra("classCode", 5);
                        startActivity(intent);
                    } else {
                        AppUtils.recordEvent(this, "CourierListActivity");
                        // Set before the animation starts, so a second tap or a back press during
                        // the 500 ms shrink is ignored.
                        inTransition = true;
                        radarRing1.setVisibility(View.GONE);
                        radarRing2.setVisibility(View.GONE);
                        radarRing3.setVisibility(View.GONE);
                        findViewById(R.id.main_radar_centerpoint).setVisibility(View.GONE);

                        // The center fades and shrinks to 10% of its size around its middle over
                        // 500 ms, and RadarAnimationListener receives the animation's events.
                        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.1f);
                        alphaAnim.setDuration(500);
                        alphaAnim.setFillBefore(true);
                        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim.setDuration(500);
                        scaleAnim.setFillBefore(true);
                        AnimationSet animation = new AnimationSet(true);
                        animation.addAnimation(alphaAnim);
                        animation.addAnimation(scaleAnim);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setFillBefore(true);
                        animation.setAnimationListener(new RadarAnimationListener(this));
                        radarCenter.startAnimation(animation);
                    }
                }
                break;
            case R.id.main_myorder:
                AppUtils.recordEvent(this, "TakeHelpRecordActivity");
                AnimUtil.animateClick(v, new OrderRecordAnimListener(this));
                break;
            case R.id.main_signin: // 签到
                AnimUtil.animateClick(v, new LoginAnimListener(this));
                break;
        }
    }

    /**
     * Fetches nearby couriers; the result comes back in onSuccess or onFailure under
     * queryNearSber.
     */
    final void requestCourierList() {
        new HttpRequester(appContext).send(this, ApiActions.queryNearSber);
    }

    @Override
    public void onSuccess(int actionId, String entity) {
        try {
            if (actionId == ApiActions.queryNearSber.id) {
                ArrayList<Courier> sberList = new ArrayList<Courier>();
                boolean fastdeliver = false;
                JSONObject jsonObj = new JSONObject(entity);
                // An optional staff entry goes first and sets intentIndex to 1. A staff entry plus
                // three sberList entries gives 4 couriers with index 1, while three entries alone
                // give 3 with index 0.
                if (jsonObj.has("staff")) {
                    fastdeliver = true;
                    sberList.add(new Courier(jsonObj.getJSONObject("staff")));
                }
                // sberList is required: if it is missing, getJSONArray throws and the catch only
                // logs, so no message is sent.
                JSONArray jsonArray = jsonObj.getJSONArray("sberList");
                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                    sberList.add(new Courier(jsonArray.getJSONObject(i)));
                }
                Intent intent = new Intent(appContext, CourierListActivity.class);
                intent.putExtra("intentData", sberList);
                intent.putExtra("intentIndex", fastdeliver ? 1 : 0);
                // Message 0 carries the courier count in arg1 and the ready intent in obj, and
                // goes to uiHandler with no delay.
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = sberList.size();
                msg.obj = intent;
                uiHandler.sendMessageDelayed(msg, 0);
            } else if (actionId == ApiActions.homePageInfo.id) {
                JSONObject json = new JSONObject(entity);
                // headImgUrl, credits and orderTipsNum are required, and a missing one throws and
                // skips every later field. hasNewNotice, chitNum and activity are optional.
                mSession.setHeadImgUrl(json.getString("headImgUrl"));
                mSession.setCredits(json.getInt("credits"));
                mSession.notifyOrderTipsNum(json.getInt("orderTipsNum"));
                if (json.has("hasNewNotice")) {
                    // A hasNewNotice of 0 hides the notice dot, and any other number shows it.
                    int visible = json.getInt("hasNewNotice") == 0 ? View.GONE : View.VISIBLE;
                    findViewById(R.id.main_notice_hasnew).setVisibility(visible);
                }
                if (json.has("chitNum")) {
                    mSession.setChitNum(json.getInt("chitNum"));
                }
                if (json.has("activity")) {
                    SharedPreferences.Editor edit = mSession.getPrefs().edit();
                    // The raw activity string is stored in the session preferences under the key
                    // activity.
                    edit.putString("activity", json.getString("activity"));
                    edit.commit();
                }
            }
        } catch (JSONException e) {
            AppUtils.log("异常了", e.toString());
        }
    }

    @Override
    public void onFailure(int actionId, int statusCode, String msg) {
        if (actionId == ApiActions.queryNearSber.id) {
            // With zero duration, any run of rotateAnimation ends at once; ShowRadarRunnable is
            // posted 100 ms later.
            rotateAnimation.setDuration(0);
            uiHandler.postDelayed(new ShowRadarRunnable(this), 100);
        } else if (actionId == ApiActions.homePageInfo.id) {
            SharedPreferences.Editor edit = mSession.getPrefs().edit();
            // A failed home page request blanks the stored activity value, so no value from an
            // earlier response remains.
            edit.putString("activity", "");
            edit.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While inTransition is true, every key, not only back, is consumed and never reaches the
        // superclass.
        if (inTransition) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                long cur = System.currentTimeMillis();
                // Two back presses less than 2000 ms apart exit. For example, a press at 0 ms
                // shows the toast and one at 1500 ms finishes, but one at 2500 ms only shows the
                // toast again and restarts the window.
                if (cur - lastBackPressTime < 2000) {
                    finish();
                    return true;
                }
                lastBackPressTime = cur;
                AppUtils.showToast(appContext, getString(R.string.press_again_to_exit));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            // data must be a KeyValue. A wrong type or a value of an unexpected type throws
            // ClassCastException, which the catch prints.
            KeyValue item = (KeyValue) data;
            if (item.isKey("tipsNum")) {
                int tipsNum = (Integer) item.getValue();
                // The count text is capped at 99, so 150 shows 99. The dot shows for any uncapped
                // count of 1 or more.
                updateOrderBadge(Math.min(tipsNum, 99));
                int visible = tipsNum < 1 ? View.GONE : View.VISIBLE;
                findViewById(R.id.main_order_hasnew).setVisibility(visible);
            } else if (item.isKey("cookie")) {
                // A non-empty cookie changes nothing here; only an emptied cookie resets the
                // screen.
                if (TextUtils.isEmpty(mSession.getCookie())) {// logged out: reset badges and balance
                    findViewById(R.id.main_order_hasnew).setVisibility(View.GONE);
                    updateOrderBadge(0);
                    updateBalance();
                    // Puts the default avatar back as the profile button's background.
                    findViewById(R.id.topbar_back)
                            .setBackgroundResource(R.mipmap.main_wo);
                }
            } else if (item.isKey("credits")) {
                updateBalance();
            } else if (item.isKey("head_imgurl")) {
                uiHandler.sendEmptyMessage(6);
            } else if (item.isKey("goto_login")) {
                Intent intent = new Intent(appContext, LoginActivity.class);
                // The value must be an Integer and is passed on as classCode. SINGLE_TOP reuses a
                // LoginActivity that is already at the top of the task.
                intent.putExtra("classCode", ((Integer) item.getValue()).intValue());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBalance() {
        // credits are shown in hundredths: 1234 shows 12.34, but 1200 shows 12.0 because the
        // double is appended as it is. A logged-out session shows a fixed 0.00.
        if (TextUtils.isEmpty(mSession.getCookie())) {
            mHolder.setSpannedText(R.id.main_coins_show, Html.fromHtml("<small><small>余额:￥</small></small>" + "0.00")); 
        } else {
            String balance = "<small><small>余额:￥</small></small>"
                    + mSession.getCredits() / 100.0;
             mHolder.setSpannedText(R.id.main_coins_show,
                    Html.fromHtml(balance));
        }
    }

    private void updateOrderBadge(int count) { 
            mHolder.setSpannedText(R.id.main_userinfo_num, Html.fromHtml(count + "<small><small>个动态</small></small>"));
    }

    private void releaseResources() {
        // Drops every pending uiHandler message and runnable, so no delayed step runs after
        // finishing. It then calls finishAll on app and removes every observer from the session,
        // not only this activity.
        uiHandler.removeCallbacksAndMessages(null);
        app.finishAll();
        mSession.deleteObservers();
    }

    @Override
    public void finish() {
        // Each finish, whether from a double back press or from elsewhere, runs releaseResources
        // after the superclass call.
        super.finish();
        releaseResources();
    }

    private void reportBootActive() {
        // Only logged-in launches are recorded, tagged with the session's school.
        if (!TextUtils.isEmpty(mSession.getCookie())) {
            HashMap<String, String> option = new HashMap<String, String>();
            option.put("school", mSession.getSchool());
            AppUtils.recordEventWithParams(this, "bootActive", option, 1);
        }
    }
}
