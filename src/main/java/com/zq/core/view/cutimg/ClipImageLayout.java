/*
 * Lets the user drag and pinch a bitmap under a fixed square frame, then cuts out the part inside
 * the frame at the bitmap's own pixel size. A single Matrix maps bitmap pixels to view
 * coordinates. Drags and the scale detector both post changes to it, and after each change
 * keepFrameCovered shifts the image back so the frame never reaches past an image edge. fit resets
 * the matrix when a bitmap is set or the view is resized, and clip inverts the matrix to map the
 * frame back into bitmap pixels.
 */
package com.zq.core.view.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪：图片在正方形裁剪框下，可拖动、双指缩放(始终盖满裁剪框)，clip() 取框内的图片
 */
public class ClipImageLayout extends RelativeLayout {
	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final int padding;
	private Bitmap bitmap;
	private float lastX, lastY;
	private int lastPointers;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = (int) (20 * getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View frameView = new View(context) {
			private final Paint paint = new Paint();

			@Override
			protected void onDraw(Canvas canvas) {
				Rect frame = frame();
				canvas.save();
				canvas.clipRect(frame, Region.Op.DIFFERENCE);
				canvas.drawColor(0xAA000000);
				canvas.restore();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				canvas.drawRect(frame, paint);
			}
		};
		addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float[] values = new float[9];
				matrix.getValues(values);
				float min = minScale();
				// The scale is clamped to between minScale and four times minScale. For example,
				// with a 600 px frame and a 1200x800 bitmap, min = max(0.5, 0.75) = 0.75; pinching
				// from 0.75 by 0.9 clamps back to 0.75, giving factor 1.
				float scale = Math.max(min, Math.min(4 * min, values[Matrix.MSCALE_X] * detector.getScaleFactor()));
				float factor = scale / values[Matrix.MSCALE_X];
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepFrameCovered();
				return true;
			}
		});
	}

	public void setImg(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		fit();
	}

	/** 框内的图片(原图像素) */
	public Bitmap clip() {
		if (bitmap == null) {
			return null;
		}
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF src = new RectF(frame());
		inverse.mapRect(src);
		// The frame is mapped back into bitmap pixels, and the square is clipped to the bitmap.
		// For example, a source rect starting at (-0.4, 120) with width 400 on a 1000x450 bitmap
		// gives left 0, top 120 and size min(400, 1000, 330) = 330.
		int left = Math.max(0, Math.round(src.left));
		int top = Math.max(0, Math.round(src.top));
		int size = Math.min(Math.round(src.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
		// When no pixels overlap, the whole bitmap is returned rather than an empty crop.
		if (size <= 0) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, left, top, size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The centroid of all pointers is used, so one-finger and two-finger drags move the image
		// the same way.
		float x = 0, y = 0;
		int pointers = event.getPointerCount();
		for (int i = 0; i < pointers; i++) {
			x += event.getX(i) / pointers;
			y += event.getY(i) / pointers;
		}
		// The image moves only when the pointer count equals the previous event's count. When a
		// finger lifts or is added, the first event with the new count just records the new
		// centroid, so the image does not jump.
		if (pointers == lastPointers && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			keepFrameCovered();
		}
		lastX = x;
		lastY = y;
		// On ACTION_UP the count resets to 0, so no later move can match the old gesture.
		lastPointers = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : pointers;
		return true;
	}

	/** 正方形裁剪框：左右留边，垂直居中 */
	private Rect frame() {
		// Two padding widths are taken off the shorter side, and the frame is centred. For
		// example, a 1080x1920 view at density 3 has padding 60, side 960, left 60 and top 480.
		int side = Math.max(0, Math.min(getWidth(), getHeight()) - 2 * padding);
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	private float minScale() {
		int side = frame().width();
		// The larger of the two ratios makes the scaled image at least as wide and as tall as the
		// frame.
		return Math.max((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
	}

	/** 图片缩放到刚好盖满裁剪框并居中 */
	private void fit() {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		float scale = minScale();
		matrix.setScale(scale, scale);
		// The scaled image is centred in the view, which also centres it on the frame.
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		imageView.setImageMatrix(matrix);
	}

	/** 移动后不让裁剪框露出图片外的部分 */
	private void keepFrameCovered() {
		if (bitmap == null) {
			return;
		}
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(r);
		Rect frame = frame();
		// Only one correction per axis is applied: a gap on the left or top is checked before one
		// on the right or bottom.
		float dx = r.left > frame.left ? frame.left - r.left : r.right < frame.right ? frame.right - r.right : 0;
		float dy = r.top > frame.top ? frame.top - r.top : r.bottom < frame.bottom ? frame.bottom - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);
	}
}
