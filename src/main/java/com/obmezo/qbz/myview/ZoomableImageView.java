/*
 * All display state is mMatrix plus mScale, the zoom relative to the fitted image. resetImage
 * works out the centred fit from the drawable and view sizes and runs again whenever either
 * changes. Pinch and double tap both go through zoom, which clamps the total to the range 1 to
 * MAX_SCALE and scales about the touch point. One-finger drags only pan while the image is zoomed.
 */
package com.obmezo.qbz.myview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** 可双指缩放、双击放大、放大后可拖动的图片；resetImage()回到居中适配。 */
public class ZoomableImageView extends ImageView {

	/**
	 * At most 4 times the fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix;
	private float mScale = 1f; // 相对于居中适配的倍数
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		mMatrix = new Matrix();
		// With MATRIX, ImageView draws using setImageMatrix exactly as given.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: from any zoom back to the fit, or from the fit to 2x about
				// the tapped point.
				if (mScale > 1f) {
					resetImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) {
					// The scroll distances are previous minus current position, so they are
					// negated to move the image with the finger.
					mMatrix.postTranslate(-dx, -dy);
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	private void zoom(float factor, float x, float y) {
		// For example, at scale 3 a factor of 2 gives 6, clamped to 4; a factor of 0.2 gives 0.6,
		// clamped to 1, which recentres through resetImage rather than scaling down around the
		// focus.
		float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		if (target == 1f) {
			resetImage();
			return;
		}
		// postScale multiplies onto the current matrix, so it uses the ratio target/mScale; going
		// from 3 to 4 scales by 4/3.
		mMatrix.postScale(target / mScale, target / mScale, x, y);
		mScale = target;
		setImageMatrix(mMatrix);
	}

	public void resetImage() {
		Drawable d = getDrawable();
		// Does nothing until there is a matrix, a drawable with a positive intrinsic width and a
		// laid-out view; onSizeChanged runs it again once the view has a size.
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio and fits inside the view; for example, a 400x200 image in
		// a 200x200 view scales by 0.5 to 200x100, with 50px free above and below.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image drops whatever zoom and pan the previous one had.
		resetImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change, such as rotation, returns to the fitted view.
		resetImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 放大或双指时不让外层ViewPager抢走拖动
		if (getParent() != null && (mScale > 1f || event.getPointerCount() > 1)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming here, including the moves the
		// detectors need.
		return true;
	}
}
