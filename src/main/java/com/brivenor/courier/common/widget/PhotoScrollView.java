/*
 * Lays out a three-column wall of images from a list of file paths inside a scroll view. setPhotos
 * resets the state and calls loadNextPage, which starts one ImageLoadTask per path for a page of
 * 21. Each task loads its bitmap from ImageCache or from disk off the main thread. Then, on the
 * main thread, it creates an ImageView scaled to the column width and appends it to the shortest
 * column. When the last task of a page finishes and any column is still no taller than the view,
 * the next page starts, so the wall fills the screen before any scrolling. Layout must run first,
 * because onLayout finds the columns and sets the column width.
 */
package com.brivenor.courier.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.ImageCache;
import com.brivenor.courier.common.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个图片墙
 */
@SuppressLint("ClickableViewAccessibility")
public class PhotoScrollView extends ScrollView implements View.OnTouchListener {

	/**
	 * 中间布局的三列
	 */
	private LinearLayout firstColumn, secondColumn, thirdColumn;

	/**
	 * 第一列的高度
	 */
	private int firstColumnHeight = 0;

	/**
	 * 第二列的高度
	 */
	private int secondColumnHeight = 0;

	/**
	 * 第三列的高度
	 */
	private int thirdColumnHeight = 0;

	/**
	 * 当前已经加载到第几页
	 */
	private int page;

	/**
	 * 选中的ImageView下标
	 */
	int selectedIndex = -1;

	/**
	 * 每页载入的数量
	 */
	private static final int LOAD_COUNT = 21;

	/**
	 * 每一列的宽度
	 */
	private int columnWidth;

	/**
	 * ScrollView 的高度
	 */
	int viewHeight;

	/**
	 * Used to create ImageViews from the tasks' main-thread callbacks.
	 */
	Context context;

	/**
	 * 所有异步任务的集合
	 */
	private Set sLoadingTasks;

	/**
	 * 图片缓存实例
	 */
	private ImageCache imageCache;

	/**
	 * 保存所有ImageView的集合
	 */
	private List imageViews = new ArrayList();

	/**
	 * 保存所有图片路径
	 */
	private ArrayList imagePaths = new ArrayList();

	/**
	 * Receives a message carrying this view 50 ms after each touch is released; see onTouch.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new PhotoScrollHandler(this);

	/**
	 * 实现多线程加载图片
	 */
	class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * 异步加载图片的路径
		 */
		private String path;

		/**
		 * Used by loadNextPage: because there is no view yet, showBitmap creates and places one.
		 */
		public ImageLoadTask() {}

		/**
		 * Used by reloadImageViews to put a fresh bitmap into a view that is already on the wall.
		 */
		public ImageLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * 显示图片的控件
		 */
		private ImageView imageView;

		/**
		 * 获取图片并压缩图片
		 * 
		 * @see #loadBitmap(Integer...)
		 */
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Runs off the main thread; params[0] is the index into imagePaths.
			return this.loadBitmap(params);
		}

		/**
		 * 先从缓存获取图片，没有时再从文件加载
		 * 
		 * @see #imagePaths
		 * @see com.brivenor.courier.common.util.ImageCache#get(String)
		 * @see #loadBitmapFromFile(String)
		 */
		protected Bitmap loadBitmap(Integer... params) {
			Bitmap bitmap = null;
			try {
				// A bad index, such as -1 from reloadImageViews, throws here and is caught below,
				// so the result is null.
				this.path = (String) imagePaths.get(params[0]);
				bitmap = imageCache.get(this.path);
				if (bitmap == null) {
					bitmap = this.loadBitmapFromFile(this.path);
				}
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError while decoding is caught too, so one large image gives a
				// null result instead of ending the process.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the main thread, where views may be changed.
			this.showBitmap(result);
		}

		/**
		 * 先设置图片大小并放入ImageView，然后从文件重新加载图片。最后将ImageView放入列表中，等待加载图片时方便调用。 如果任务集合为空说明加载完毕，此时判断各列的高度是否超过scrollview的高度，否则继续加载下一页。
		 * 
		 * @see #viewHeight
		 * @see #loadBitmapFromFile(String)
		 */
		protected void showBitmap(Bitmap result) {
			if (result != null) {
				if (this.imageView != null) {
					this.imageView.setImageBitmap(result);
				} else {
					// Scales the height to the column width, multiplying before dividing so
					// integer division keeps precision: a 400x300 bitmap in a 190 px column gets
					// 300*190/400 = 142.
					int imageHeight = result.getHeight() * columnWidth / result.getWidth();
					this.imageView = new ImageView(context);
					this.imageView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, imageHeight));
					this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					this.imageView.setPadding(5, 5, 5, 5);
					// The tag keeps the path so reloadImageViews can look up its index again.
					this.imageView.setTag(this.path);
					// 给每个ImageView设置点击监听
					this.imageView.setOnClickListener(new PhotoClickListener(this));
					this.addImageView(this.imageView, imageHeight);
					imageViews.add(this.imageView);
					imageCache.touch(this.path);
					// The new view has no bitmap until this reload from file; if the reload gives
					// null, the view stays empty.
					result = this.loadBitmapFromFile(this.path);
					if (result != null) {
						this.imageView.setImageBitmap(result);
					}
				}
			}
			// Tasks from reloadImageViews are never in the set, so for them this removal does
			// nothing.
			sLoadingTasks.remove(this);
			// The height check runs only when the whole page has finished. A null result still
			// counts as finished, so failed images don't stall paging. Loading stops once every
			// column is taller than the view or no paths are left.
			if (sLoadingTasks.isEmpty()
					&& (firstColumnHeight <= viewHeight || secondColumnHeight <= viewHeight
							|| thirdColumnHeight <= viewHeight)) {
				loadNextPage();
			}
		}

		/**
		 * 从文件加载图片并放入缓存
		 * 
		 * @param path
		 *            加载图片的路径
		 * @return Bitmap 缓存获得的位图
		 * @see com.brivenor.courier.common.util.ImageLoader#load(String, int)
		 * @see com.brivenor.courier.common.util.ImageCache#get(String)
		 */
		private Bitmap loadBitmapFromFile(String path) {
			try {
				File file = new File(path);
				// A missing file gives null without any attempt to decode it.
				if (file.exists()) {
					Bitmap bm = ImageLoader.load(path, columnWidth);
					if (bm != null) {
						imageCache.put(path, bm);
						// What is returned is the bitmap read back from the cache after the put,
						// not bm itself.
						return imageCache.get(path);
					}
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}

		/**
		 * 判断加载到第几列的标准，将每一列分开放置
		 * 
		 * @param imageView
		 *            图片控件
		 * @param imageHeight
		 *            图片高度
		 * @see #firstColumnHeight
		 * @see #firstColumn
		 * @see #secondColumnHeight
		 * @see #secondColumn
		 * @see #thirdColumnHeight
		 * @see #thirdColumn
		 */
		private void addImageView(ImageView imageView, int imageHeight) {
			// Picks the shortest column, with ties going to the earlier one: heights 100, 100, 50
			// put the image in the third column, and 100, 50, 50 put it in the second.
			if (firstColumnHeight <= secondColumnHeight && firstColumnHeight <= thirdColumnHeight) {
				firstColumnHeight += imageHeight;
				firstColumn.addView(imageView);
			} else if (secondColumnHeight <= thirdColumnHeight
					&& secondColumnHeight <= thirdColumnHeight) {
				secondColumnHeight += imageHeight;
				secondColumn.addView(imageView);
			} else {
				thirdColumnHeight += imageHeight;
				thirdColumn.addView(imageView);
			}
		}
	}

	/**
	 * @param context
	 * @param attrs
	 * @see com.brivenor.courier.common.util.ImageCache#getInstance()
	 */
	public PhotoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageCache = ImageCache.getInstance();
		sLoadingTasks = new HashSet();
	}

	/**
	 * 设置图片路径并开始加载
	 * 
	 * @see #imagePaths
	 * @see #loadNextPage()
	 */
	public void setPhotos(ArrayList list) {
		// Touch handling only starts once photos have been set.
		this.setOnTouchListener(this);
		// A new list starts again at its first page, without the image views of the old one.
		for (Object view : imageViews) {
			((ViewGroup) ((View) view).getParent()).removeView((View) view);
		}
		imageViews.clear();
		// All column heights and the page counter go back to zero, so the first page fills the
		// columns from the top.
		firstColumnHeight = secondColumnHeight = thirdColumnHeight = page = 0;
		this.imagePaths.clear();
		// The paths are copied into this view's own list, so later changes to the caller's list
		// don't shift the indices the tasks use.
		this.imagePaths.addAll(list);
		this.loadNextPage();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The columns and sizes are refreshed only when the bounds change. The first column's
		// width minus 10 is used as the width for all three columns.
		if (changed) {
			viewHeight = getHeight();
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
			thirdColumn = (LinearLayout) findViewById(R.id.third_column);
			columnWidth = firstColumn.getWidth() - 10;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release of a touch posts the delayed message. Returning false leaves the event
		// to the ScrollView, so scrolling still works.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Message msg = new Message();
			msg.obj = this;
			handler.sendMessageDelayed(msg, 50);
		}
		return false;
	}

	/**
	 * 开启异步线程加载下一页的图片
	 */
	public void loadNextPage() {
		// With 30 paths, page 0 loads 0 to 20 and page 1 loads 21 to 29 (endIndex 42 is clipped to
		// 30). Page 2 starts at 42, loads nothing and leaves page unchanged.
		int startIndex = page * LOAD_COUNT;
		int endIndex = startIndex + LOAD_COUNT;
		int listSize = imagePaths.size();
		if (startIndex < listSize) {
			if (endIndex > listSize) {
				endIndex = listSize;
			}
			for (int i = startIndex; i < endIndex; i++) {
				AsyncTask<Integer, Void, Bitmap> task = new ImageLoadTask();
				// Each task joins the set before it starts, so the set is empty only after the
				// whole page has finished.
				sLoadingTasks.add(task);
				task.execute(i);
			}
			// The page advances only when at least one task was started.
			page++;
		}
	}

	/**
	 * 开启加载图片的异步任务
	 */
	final void reloadImageViews() {
		// Each view on the wall gets a task built with that view, so showBitmap only swaps its
		// bitmap and adds no new view.
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = (ImageView) imageViews.get(i);
			// Views are listed in load order, so each one reloads the path in its tag.
			new ImageLoadTask(imageView).execute(imagePaths.indexOf(imageView.getTag()));
		}
	}
}
