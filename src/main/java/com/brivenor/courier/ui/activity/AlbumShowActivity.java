/*
 * Full-screen image viewer opened with a list of Remark items under "intentData" and a start index
 * under "intentIndex". Each Remark's text becomes one page URL. The pager adapter builds a
 * ZoomImageView for each page from BitmapCache and hands it this activity as listener, so a tap or
 * dismiss on any image finishes the screen. Page changes update a "current/total" counter, and the
 * download button runs a click animation that ends in SaveImageAnimListener.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.model.Remark;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.BitmapCache;
import com.brivenor.courier.common.widget2.ZoomImageView;

import java.util.ArrayList;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class AlbumShowActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ZoomImageView.ZoomImageClickListener {

    ViewPager pager;
    // Holds the URL strings copied from the intent, in intent order; the adapter's page count and
    // positions index straight into it.
    ArrayList pageUrls = new ArrayList();
    private TextView pageText;
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_album_show);
        // CourierDetailActivity passes its album list of Remark objects here, so each element is
        // cast to Remark and only its text is kept.
        ArrayList intentUrls = (ArrayList) getIntent().getSerializableExtra("intentData");
        for (int i = 0; i < intentUrls.size(); ++i) {
            pageUrls.add(((Remark) intentUrls.get(i)).getText());
        }
        startIndex = getIntent().getIntExtra("intentIndex", 0);
        initViews();
    }

    private void initViews() {
        pageText = ((TextView) findViewById(R.id.page_text));
        // The counter is one-based: a start index of 2 in a list of 5 reads "3/5". A negative
        // index hides the counter instead.
        pageText.setText((startIndex + 1) + "/" + pageUrls.size());
        if (startIndex < 0) {
            pageText.setVisibility(View.GONE);
        }
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new AlbumPagerAdapter());
        pager.setCurrentItem(startIndex);
        pager.setOnPageChangeListener(this);
        pager.setEnabled(false);
        findViewById(R.id.album_download).setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pageText.setText((position + 1) + "/" + pageUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onZoomImageClick() {
        finish();
    }

    @Override
    public void onZoomImageDismiss() {
        finish();
    }

    class AlbumPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built on demand as the pager asks for them. The returned root view doubles
            // as the page key, which isViewFromObject matches by identity.
            String imgUrl = (String) pageUrls.get(position);
            // The screen width and a placeholder resource are passed to BitmapCache along with the
            // URL.
            Bitmap image = BitmapCache.getInstance().loadBitmap(imgUrl, mSession.getScreenWidth(), R.mipmap.empty_photo);
            View view = LayoutInflater.from(AlbumShowActivity.this).inflate(R.layout.layout_zoom_image, null);
            ZoomImageView zoomView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            zoomView.setZoomImageClickListener(AlbumShowActivity.this);
            zoomView.setImageBitmap(image);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so off-screen pages do not pile up
            // in the container.
            container.removeView((View) object);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps too close to the previous one are ignored, so the save animation does not start
        // twice.
        if (!AppUtils.isFastClick()) {
            AnimUtil.animateClick(v, new SaveImageAnimListener(AlbumShowActivity.this));
        }
    }
}
