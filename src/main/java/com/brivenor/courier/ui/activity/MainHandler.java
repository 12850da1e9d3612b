/*
 * Drives the main screen's radar sequence on the UI thread through message codes, with
 * MainActivity fields as the shared state. Code 4 starts the rotating scan and schedules 2, which
 * hides the keepout, and 5, which requests the courier list. Code 3 pulses the three rings in turn
 * until a transition begins. Code 0 scatters random icons inside the ring band and then starts the
 * Intent carried in msg.obj, with 1 following to zero the rotation duration. Code 6 loads the
 * avatar. Self-repeating cases re-post through activity.uiHandler.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivenor.courier.R;
import com.brivenor.courier.common.download.ImageDownloader;

import java.io.File;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (activity.inTransition) {
                    // Both bounds come from the screen width, so the sampled area is a square of
                    // that side whose top edge is the radar view's top.
                    int h = activity.mSession.getScreenWidth();
                    int w = activity.mSession.getScreenWidth();

                    int midX = w / 2;
                    // The centre of that square: for example, a width of 1080 and a radar top of
                    // 200 give the centre (540, 740).
                    int midY = (int) (midX + activity.radarTopView.getY());

                    // Random Point
                    int x = (int) (w * Math.random());
                    int y = (int) (activity.radarTopView.getY() + (h * Math.random()));

                    // Compute distance to center
                    int distance = (int) Math.sqrt(Math.pow(midX - x, 2) + Math.pow(midY - y, 2));

                    // Only points between 0.5 and 3.8 ring units from the centre get an icon. With
                    // ringUnit 100, distances 51 to 379 are kept; other ticks add nothing but
                    // still reschedule below.
                    if (distance < (3.8 * activity.ringUnit) && distance > (0.5 * activity.ringUnit)) {
                        View view = new View(activity);
                        activity.radarTopView.addView(view);
                        view.setX(x);
                        view.setY(y);
                        // Each icon is a fixed 16×16 pixel view placed at the sampled point.
                        view.setLayoutParams(new RelativeLayout.LayoutParams(16, 16));

                        // Math.random() * 9 truncates to 0..8, picking one of nine drawable ids
                        // counted up from user_icon0. This relies on those ids being consecutive
                        // in R.
                        int rid = R.drawable.user_icon0 + (int) (9 * Math.random());
                        // If setBackgroundResource throws, the same drawable is applied through
                        // the older setBackgroundDrawable path.
                        try {
                            view.setBackgroundResource(rid);
                        } catch (Exception e) {
                            view.setBackgroundDrawable(activity.getResources().getDrawable(rid));
                        }
                    }

                    // max icon num = 6
                    int maxNum = msg.arg1 > 6 ? 6 : msg.arg1;
                    // The cap is counted against all children of radarTopView. The message keeps
                    // re-posting itself every 50 ms, carrying arg1 and the Intent unchanged, until
                    // the count reaches min(arg1, 6); arg1 = 10 stops at 6.
                    if (activity.radarTopView.getChildCount() < maxNum) {
                        Message newMsg = new Message();
                        newMsg.what = 0;
                        newMsg.arg1 = msg.arg1;
                        newMsg.obj = msg.obj;
                        activity.uiHandler.sendMessageDelayed(newMsg, 50); // draw next
                    } else {
                        // Once enough icons exist, the target screen opens, and 50 ms later
                        // message 1 stops the scan rotation.
                        activity.startActivity((Intent) msg.obj);
                        activity.uiHandler.sendEmptyMessageDelayed(1, 50);
                    }
                } else {
                    // Outside a transition no icons are drawn, and the Intent is started at once.
                    activity.startActivity((Intent) msg.obj);
                }

                break;
            }
            case 1: {
                // A zero duration ends the scanning rotation started by case 4.
                activity.rotateAnimation.setDuration(0);
                break;
            }
            case 2: {
                activity.radarKeepout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // pulse rings one after another
                if (activity.inTransition)
                    break;
                // Wraps the counter into 1..3. After ring 3 the increment below makes it 4, and
                // the next tick wraps it to 1; a value below 1 goes to 3.
                activity.nextPulseRing = activity.nextPulseRing>3 ? 1 : activity.nextPulseRing;
                activity.nextPulseRing = activity.nextPulseRing<1 ? 3 : activity.nextPulseRing;

                if (activity.nextPulseRing == 1) {
                    activity.animatePulse(activity.radarRing1, 1800);
                } else if (activity.nextPulseRing == 2) {
                    activity.animatePulse(activity.radarRing2, 1800);
                } else if (activity.nextPulseRing == 3) {
                    activity.animatePulse(activity.radarRing3, 1800);
                }

                activity.nextPulseRing++;

                // Pulses are 600 ms apart but each lasts 1800 ms, so up to three rings animate at
                // once.
                activity.uiHandler.sendEmptyMessageDelayed(3, 600);
                break;
            }
            case 4: {
                // radar start rotate
                if(!activity.keepoutCaptured) {
                    // On the first run only, the keepout is sized to a square of half the screen
                    // width and filled with a screenshot; keepoutCaptured skips this on later
                    // runs.
                    int radarRadius = activity.mSession.getScreenWidth() / 2;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.radarKeepout.getLayoutParams();
                    lp.height = radarRadius;
                    lp.width = radarRadius;
                    activity.radarKeepout.setLayoutParams(lp);
                    activity.keepoutCaptured = true;

                    // screenshot
                    View rootView = activity.findViewById(R.id.main_root);
                    rootView.setDrawingCacheEnabled(true);

                    // The crop starts at the left edge at the radar layout's top and is
                    // radarRadius on each side. The drawing cache is enabled just around this call
                    // and disabled right after.
                    Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache(), 0, activity.findViewById(R.id.main_radar_rlayout).getTop(), radarRadius, radarRadius);
                    activity.radarKeepout.setImageBitmap(bitmap);
                    rootView.setDrawingCacheEnabled(false);
                }

                activity.radarKeepout.setVisibility(View.VISIBLE);
                activity.radarScanning.setVisibility(View.VISIBLE);

                // start rotate animation
                activity.rotateAnimation.setDuration(16000);
                activity.radarScanning.startAnimation(activity.rotateAnimation);

                // The keepout hides after 750 ms, and the courier list is requested after 1000 ms.
                activity.uiHandler.sendEmptyMessageDelayed(2, 750);
                activity.uiHandler.sendEmptyMessageDelayed(5, 1000);
                break;
            }
            case 5: {
                activity.requestCourierList();
                break;
            }
            case 6: {
                ImageView imageView = (ImageView) activity.findViewById(R.id.topbar_back);
                File file = new File(activity.mSession.getImgUrl());
                // getImgUrl is first tried as a local file. If no such file exists, the same
                // string is passed to the downloader, whose callbacks post the image back to this
                // view.
                if (file.exists()) {
                    activity.loadAvatar(imageView, activity.mSession.getImgUrl());
                } else {
                    ImageDownloader.getInstance(activity.appContext)
                            .download(new ImageLoadCallback(this, imageView), (int) System.currentTimeMillis(), activity.mSession.getImgUrl());
                }
            }
            default:
                break;
        }
    }

}
