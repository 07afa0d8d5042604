/*
 * Builds a card flip: a pair of FlipAnimation instances, each turning its view about the vertical
 * axis through its centre with a Camera.
 */
package com.miletor.utils.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Turns the outgoing view away over the first half of the duration and the incoming view in
	 * over the second half, around the vertical axis. Returns {out, in}.
	 */
	public static Animation[] flipAnimation(View fromView, View toView, FlipDirection direction, long duration, Interpolator interpolator) {
		// LEFT_RIGHT turns out to 90 degrees and in from -90; RIGHT_LEFT mirrors both.
		final float sign = direction == FlipDirection.LEFT_RIGHT ? 1 : -1;
		// The pivot comes from the view's current size, so the views must already be laid out.
		final Animation out = new FlipAnimation(0, sign * 90, fromView.getWidth() / 2f, fromView.getHeight() / 2f);
		out.setDuration(duration / 2);
		out.setInterpolator(interpolator != null ? interpolator : new AccelerateDecelerateInterpolator());
		final Animation in = new FlipAnimation(-sign * 90, 0, toView.getWidth() / 2f, toView.getHeight() / 2f);
		in.setDuration(duration / 2);
		// With 600 ms, the out half runs from 0 to 300 ms and the in half from 300 to 600 ms.
		in.setStartOffset(duration / 2);
		in.setInterpolator(interpolator != null ? interpolator : new AccelerateDecelerateInterpolator());
		return new Animation[] { out, in };
	}

	private static class FlipAnimation extends Animation {

		private final float fromDegrees;
		private final float toDegrees;
		private final float centerX;
		private final float centerY;
		private final Camera camera = new Camera();

		FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final Matrix matrix = t.getMatrix();
			camera.save();
			// At interpolatedTime 0.5, a 0 to 90 turn stands at 45 degrees; save and restore keep
			// the camera unrotated between frames.
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the centre to the origin before the rotation and back after it turns the view
			// around its centre, not its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
