/*
 * Flies a 30dp copy of an image from a window point to a target view. doAnim adds an ImageView to
 * the window's decor view at the start point. It runs a straight horizontal and an accelerating
 * vertical translation together for 800ms, then hides and removes the copy.
 */
package com.zq.core.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 加入购物车的动画：商品图片的副本从起点飞到购物车，结束后消失
 */
public class CarAnimation {
	private static final int DURATION = 800;

	public CarAnimation() {
	}

	/**
	 * @param a 动画所在的 activity
	 * @param d 飞行的图片
	 * @param startXY 起点（窗口坐标）
	 * @param target 购物车，为空时不做动画
	 */
	public void doAnim(Activity a, Drawable d, int[] startXY, View target) {
		if (target == null || d == null) {
			return;
		}
		final ViewGroup layer = (ViewGroup) a.getWindow().getDecorView();
		final ImageView ball = new ImageView(a);
		// A new drawable from the shared constant state gets its own bounds, so sizing the copy
		// leaves the source view's drawable untouched.
		ball.setImageDrawable(d.getConstantState() != null ? d.getConstantState().newDrawable() : d);
		int size = ViewUtils.dip2px(a, 30);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = startXY[0];
		lp.topMargin = startXY[1];
		layer.addView(ball, lp);

		int[] endXY = new int[2];
		target.getLocationInWindow(endXY);
		// Aims at the target's top centre: start (100,800) and an 80px-wide target at (600,50)
		// give dx=540, dy=-750.
		int dx = endXY[0] + target.getWidth() / 2 - startXY[0];
		int dy = endXY[1] - startXY[1];
		//横向匀速，纵向加速，走出抛物线
		TranslateAnimation moveX = new TranslateAnimation(0, dx, 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, dy);
		moveY.setInterpolator(new AccelerateInterpolator());
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(moveX);
		set.addAnimation(moveY);
		set.setDuration(DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ball.setVisibility(View.GONE);
				// Removal is posted so the child list is not changed during the draw pass that
				// fires onAnimationEnd.
				layer.post(new Runnable() {
					@Override
					public void run() {
						layer.removeView(ball);
					}
				});
			}
		});
		ball.startAnimation(set);
	}
}
