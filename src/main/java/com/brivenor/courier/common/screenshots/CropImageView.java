/*
 * Shows a drawable inside a view, lets the user drag it with one finger and resize it with two,
 * and copies the part under a centred crop frame into a JPEG-compressed bitmap. setImage stores
 * the drawable and frame size and flags a layout. onDraw then runs layoutImage, which scales the
 * image so its shorter side matches the frame and sets baseRect, imageRect and cropRect.
 * onTouchEvent moves or resizes imageRect against the frame edges reported by cropOverlay, and
 * clampToBounds adjusts it on release. getCropImage reads back the drawn view, so it gives a
 * useful result only after a layout and draw.
 */
package com.brivenor.courier.common.screenshots;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brivenor.courier.common.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片剪切
 */
@SuppressLint("ClickableViewAccessibility")
public class CropImageView extends View {
    /**
     * Kept for the resource and window service lookups in layoutImage and for the toast in
     * getCropImage.
     */
    protected Context context;
    protected Drawable image;
    /**
     * Gets cropRect as its bounds on every layout and is drawn last, over the image and shade;
     * touch handling reads its box edges.
     */
    protected CropOverlay cropOverlay;

    /**
     * Finger position from the previous drag event, used to turn each move into a pixel delta.
     */
    private float lastTouchX = 0, lastTouchY = 0;
    /**
     * Both finger positions from the previous pinch event; the change in their spacing gives each
     * scale step.
     */
    private float firstPointerX = 0, firstPointerY = 0, secondPointerX = 0, secondPointerY = 0;
    private final int modeDrag = 0x01;
    private final int modePinchStart = 0x02;
    private final int modePinch = 0x03;
    /**
     * touchMode goes from drag to pinch start to pinch as a second finger arrives, and back to
     * drag when only one remains.
     */
    private int touchMode = modeDrag;

    /** 默认的图片原始边长 */
    private final int defaultWidth = 250;
    /** 默认的图片原始边长 */
    private final int defaultHeight = 250;
    /** 剪切框宽度，单位dp */
    private int targetWidthDp = 250;
    /** 剪切框高度，单位dp */
    private int targetHeightDp = 250;
    /** 图片真实比例，宽/高 */
    protected float aspectRatio = 0f;
    /** 最大缩放比例 */
    protected float maxScale = 3f;
    /** 最小缩放比例 */
    protected float minScale = 0.6666666f;
    /** 图片缩放基准区域 */
    protected Rect baseRect = new Rect();
    /** 图片当前区域 */
    protected Rect imageRect = new Rect();
    /** 剪切区域 */
    protected Rect cropRect = new Rect();
    /** 标记是否需要重新布局 */
    protected boolean needsLayout = true;
    /** 剪切框边长，单位px */
    private int boxWidth, boxHeight;
    /** 剪切框左上角在视图中的偏移 */
    private int offsetX, offsetY;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor for inflating via XML
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so context and cropOverlay are set before any draw or touch.
     */
    private void init(Context context) {
        this.context = context;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        cropOverlay = new CropOverlay(context);
    }

    /**
     * 设置待处理资源文件
     *
     * @param drawable       原始待剪切图片Drawable
     * @param targetWidthDp  剪切框宽度，单位dp
     * @param targetHeightDp 剪切框高度，单位dp
     */
    public void setImage(Drawable drawable, int targetWidthDp, int targetHeightDp) {
        this.image = drawable;
        this.targetWidthDp = targetWidthDp;
        this.targetHeightDp = targetHeightDp;
        // Raising needsLayout makes the next onDraw recompute all three rectangles, dropping any
        // drag or zoom done on the previous image.
        needsLayout = true;
        invalidate();
    }

    /**
     * Consumes every event. It first updates touchMode from the pointer count, then handles the
     * action: DOWN records the start point, MOVE drags or pinches, and UP runs clampToBounds.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Image and frame edges are read before any change, so the drag check below tests the move
        // against where the image was when the event arrived.
        int top = imageRect.top;
        int left = imageRect.left;
        int right = imageRect.right;
        int bottom = imageRect.bottom;
        int boxLeft = cropOverlay.getBoxLeft();
        int boxTop = cropOverlay.getBoxTop();
        int boxRight = cropOverlay.getBoxRight();
        int boxBottom = cropOverlay.getBoxBottom();

        //当前touch点大于一个
        if (event.getPointerCount() > 1) {
            // The first event with two pointers only records their positions. Scaling starts on
            // the next event, so there is always a previous spacing to compare with.
            if (touchMode == modeDrag) {
                touchMode = modePinchStart;
                firstPointerX = event.getX(0);
                firstPointerY = event.getY(0);
                secondPointerX = event.getX(1);
                secondPointerY = event.getY(1);
            } else if (touchMode == modePinchStart) {
                touchMode = modePinch;
            }
        } else {
            // Leaving a pinch resets the drag origin to the remaining finger, so the next move
            // does not jump the image by the distance between the fingers.
            if (touchMode == modePinchStart || touchMode == modePinch) {
                firstPointerX = 0;
                firstPointerY = 0;
                secondPointerX = 0;
                secondPointerY = 0;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
            touchMode = modeDrag;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == modePinch) {
                    //多指触摸 缩放
                    float firstX = event.getX(0);
                    float firstY = event.getY(0);
                    float secondX = event.getX(1);
                    float secondY = event.getY(1);

                    float firstDeltaX = Math.abs(secondPointerX - firstPointerX);
                    float firstDeltaY = Math.abs(secondPointerY - firstPointerY);
                    float secondDeltaX = Math.abs(secondX - firstX);
                    float secondDeltaY = Math.abs(secondY - firstY);

                    // The axis whose finger spacing changed more sets the step. Example: spacing
                    // goes from 200 to 260 in x and from 100 to 110 in y, so x wins and
                    // scaleFactor is 260 / 200 = 1.3.
                    boolean primaryAxisIsY = Math.abs(secondDeltaY - firstDeltaY) > Math.abs(secondDeltaX - firstDeltaX);
                    float scaleFactor = primaryAxisIsY ? (secondDeltaY / firstDeltaY) : (secondDeltaX / firstDeltaX);

                    int centerX = imageRect.centerX();
                    int centerY = imageRect.centerY();

                    // Height follows width through aspectRatio, so the image keeps its
                    // proportions; the new size is centred on the old centre.
                    int finalWidth = (int) (scaleFactor * imageRect.width());
                    int finalHeight = (int) (finalWidth / aspectRatio);


                    // Limits are relative to baseRect, and layoutImage leaves them at 1 and 2.
                    // Example: baseRect 500 wide, imageRect 800 wide, factor 1.5 gives 1200, scale
                    // 2.4, so width becomes 1000 and height 1000 / aspectRatio.
                    float scale = (float) finalWidth / baseRect.width();
                    if (scale >= maxScale) {
                        finalWidth = (int) (maxScale * baseRect.width());
                        finalHeight = (int) (finalWidth / aspectRatio);
                    } else if (scale <= minScale) {
                        finalWidth = (int) (minScale * baseRect.width());
                        finalHeight = (int) (finalWidth / aspectRatio);
                    }

                    imageRect.set(
                            centerX - finalWidth / 2, centerY - finalHeight / 2,
                            centerX + finalWidth / 2, centerY + finalHeight / 2);

                    invalidate();

                    // Storing the current positions makes each move scale by the change since the
                    // previous event, not since the pinch began.
                    firstPointerX = firstX;
                    firstPointerY = firstY;
                    secondPointerX = secondX;
                    secondPointerY = secondY;
                    // Shifts the image by how far the crop box sticks out past the edges of the
                    // resized image. Right and bottom overshoot are checked before left and top.
                    int x = 0;
                    int y = 0;
                    if (boxRight > imageRect.right) {
                        x = (boxRight - imageRect.right);//向左
                    } else {
                        if (boxLeft < imageRect.left) {//向右
                            x = (boxLeft - imageRect.left);
                        }
                    }
                    if (boxBottom > imageRect.bottom) {//向上
                        y = boxBottom - imageRect.bottom;
                    } else {
                        if (boxTop < imageRect.top) {//向下
                            y = boxTop - imageRect.top;
                        }
                    }
                    imageRect.offset(x, y);
                    invalidate();
                } else if (touchMode == modeDrag) {
                    //单指拖动
                    int dragX = (int) (event.getX() - lastTouchX);
                    int dragY = (int) (event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    //核定剪切框是否移动在 放大后的图片中
                    int x = 0;
                    int y = 0;
                    // Each axis moves only if the frame still lies inside the image after the
                    // move. Example: frame left 100, image left 80, dragX 30 would put the image
                    // left at 110, past the frame, so x stays 0 while y may still move.
                    if (boxLeft >= left + dragX && boxRight <= right + dragX) {
                        x = dragX;
                    }
                    if (boxTop >= top + dragY && boxBottom <= bottom + dragY) {
                        y = dragY;
                    }
                    if (dragX != 0 || dragY != 0) {
                        imageRect.offset(x, y);
                        invalidate();
                    }

                }
                break;
            // On release the image position is corrected so the image cannot be left entirely
            // outside the view.
            case MotionEvent.ACTION_UP:
                clampToBounds();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //当图片或图片高度 为0 时直接返回
        if (image == null || image.getIntrinsicWidth() == 0 || image.getIntrinsicHeight() == 0) {
            return;
        }
        // Layout runs inside onDraw, where getWidth and getHeight are known. After the first pass
        // it only reapplies the bounds.
        layoutImage();
        image.draw(canvas);
        //剪切框阴影
        canvas.save();
        // Clipping with DIFFERENCE excludes cropRect, so the fill darkens only the area outside
        // the frame.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#ab000000"));
        canvas.restore();
        //绘制剪切框
        cropOverlay.draw(canvas);

    }

    /**
     * 计算图片与剪切框的位置并设置边界
     */
    protected void layoutImage() {
        // Example: a 100 × 200 drawable at density 2 in a 1080-wide view gives aspectRatio 0.5,
        // realWidth min(1080, 200) = 200 and realHeight 400. With a 250 dp frame the width is the
        // shorter side, so minScale = 500 / 200 = 2.5 and the base image becomes 500 × 1000, as
        // wide as the 500 px frame.
        if (needsLayout) {
            //图片比例
            aspectRatio = (float) image.getIntrinsicWidth() / image.getIntrinsicHeight();

            //获取 density
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;

            //获取 设备尺寸
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            //获取设备宽度
            int screenWidth = dm.widthPixels;

            //取视图宽度与图片实际像素宽度中的较小值
            int realWidth = Math.min(getWidth(), (int) (image.getIntrinsicWidth() * density + 0.5f));
            int realHeight = (int) (realWidth / aspectRatio);

            //根据设备像素密度 将剪切框的 边长 由dp转换为px
            boxWidth = dpToPx(context, targetWidthDp);
            boxHeight = dpToPx(context, targetHeightDp);
            //剪切框水平居中
            offsetX = (getWidth() - boxWidth) / 2;
            //剪切框垂直居中
            offsetY = (getHeight() - boxHeight) / 2;
            //剪切框宽于视图时不留偏移
            if (offsetX <= 0) {
                offsetX = 0;
            }
            //图片宽不大于高时以宽为基准计算缩放比例，否则以高为基准
            if (realWidth <= realHeight) {
                minScale = targetWidthDp * density / realWidth;
                maxScale = 2 * minScale;
            } else {
                minScale = targetHeightDp * density / realHeight;
                maxScale = 2 * minScale;
            }

            realWidth = (int) (minScale * realWidth);
            realHeight = (int) (realWidth / aspectRatio);

            int shiftLeft = offsetX;
            int shiftTop = offsetY;
            int shiftRight = realWidth + shiftLeft;
            int shiftBottom = realHeight + shiftTop;
            // The fit scale has been applied above. Resetting the limits to 1 and 2 makes later
            // pinch limits relative to this fitted size.
            minScale = 1;
            maxScale = 2;
            baseRect.set(shiftLeft, shiftTop, shiftRight, shiftBottom);
            imageRect.set(baseRect);
            //剪切框右边不超过屏幕宽度
            int right = ((offsetX + boxWidth) >= screenWidth) ? screenWidth - offsetX : offsetX + boxWidth;
            cropRect.set(offsetX, offsetY, right, offsetY + boxHeight);

            needsLayout = false;
        }
        // Bounds are set on every draw so that drag and pinch changes to imageRect show on screen.
        image.setBounds(imageRect);
        cropOverlay.setBounds(cropRect);
    }

    /**
     * 校正移动坐标
     */
    protected void clampToBounds() {
        // Moves only the top-left corner and keeps the size. Example: a 600-wide image dragged to
        // left -700 is set to -600, so its right edge sits on the view's left edge; a left past
        // getWidth() is pulled back to getWidth().
        boolean invalidate = false;
        int newTop = imageRect.top;
        int newLeft = imageRect.left;
        //修正左侧
        if (imageRect.left < -imageRect.width()) {
            newLeft = -imageRect.width();
            invalidate = true;
        }
        //修正上侧
        if (imageRect.top < -imageRect.height()) {
            newTop = -imageRect.height();
            invalidate = true;
        }
        //修正右侧
        if (imageRect.left > getWidth()) {
            newLeft = getWidth();
            invalidate = true;
        }
        //修正下侧
        if (imageRect.top > getHeight()) {
            newTop = getHeight();
            invalidate = true;
        }

        imageRect.offsetTo(newLeft, newTop);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Adding 0.5 before the cast rounds to nearest: 250 dp at density 2.75 is 687.5, giving 688
     * px.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取裁剪的bitmap
     */
    @SuppressLint("NewApi")
    public Bitmap getCropImage() {
        // Returns null and shows a toast if any step throws, for example when cropRect reaches
        // outside the cached bitmap.
        Bitmap bitmap = null;
        try {
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            // Cuts cropRect out of the drawing cache, which holds the view as drawn by onDraw.
            Bitmap resultBitmap = Bitmap.createBitmap(getDrawingCache(), cropRect.left,
                    cropRect.top, cropRect.width(), cropRect.height());
            setDrawingCacheEnabled(false);
            bitmap = compressBitmap(resultBitmap);
        } catch (Exception e) {
            AppUtils.showLongToast(context, "异常了，请重试");
        }

        return bitmap;
    }

    /**
     * Re-encodes as JPEG at falling quality until the encoded size passes the limit, then decodes
     * those bytes into a new bitmap.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        // Initialize a new ByteArrayOutputStream
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        /*
          Compress the bitmap in jpg format
        */
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // Quality drops by 10 per pass. The check uses integer division, so any size under 101 ×
        // 1024 bytes ends the loop.
        int i = 100;
        while (stream.toByteArray().length / 1024 > 100) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, stream);
            i -= 10;
        }

        return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, null);
    }

}
