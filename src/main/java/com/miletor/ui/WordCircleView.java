/*
 * Animates word bubbles. After setWords, and once the view has a size, one circle per word is
 * placed in a grid cell with a random drift. While the view is attached, a runnable repeats every
 * FRAME_MILLIS to move the circles, resolve collisions between pairs and redraw. A press on a
 * circle reports that circle's index.
 */
package com.miletor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds one WordCircle per word: on each frame every circle moves (bouncing off the edges), collides
 * with the others and is drawn. A tap on a circle is reported to the listener.
 */
public class WordCircleView extends View {

	public interface OnCircleTouchListener {
		void onCircleTouched(int index);
	}

	public static final long FRAME_MILLIS = 30;
	private static final int[] COLORS = { 0xff1e88e5, 0xffe53935, 0xff43a047, 0xfffb8c00, 0xff8e24aa, 0xff00897b };

	private final List<WordCircle> circles = new ArrayList<WordCircle>();
	private final Random random = new Random();
	private List<String> words;
	private Typeface typeface;
	private int gravity;
	private float maxTextSize;
	private OnCircleTouchListener listener;

	/**
	 * Reposts itself after each frame, so the loop runs until onDetachedFromWindow removes it.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			step();
			invalidate();
			postDelayed(this, FRAME_MILLIS);
		}
	};

	public WordCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCircleTouchListener(OnCircleTouchListener listener) {
		this.listener = listener;
	}

	/** The circles in the words' order. */
	public List<WordCircle> getCircles() {
		return circles;
	}

	/** The circles are laid out once the view has its size. */
	public void setWords(List<String> words, Typeface typeface, int gravity, float maxTextSize) {
		this.words = words;
		this.typeface = typeface;
		this.gravity = gravity;
		this.maxTextSize = maxTextSize;
		// Before layout the size is 0 and nothing is made; onSizeChanged creates the circles
		// later.
		createCircles(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first size creates circles; a later resize keeps the existing ones.
		if (circles.isEmpty()) {
			createCircles(w, h);
		}
	}

	/** One circle per word, each in its own cell of a grid, drifting in a random direction. */
	private void createCircles(int width, int height) {
		if (words == null || words.isEmpty() || width <= 0 || height <= 0) {
			return;
		}
		// For 5 words: 3 columns and (5 + 2) / 3 = 2 rows. In a 900 × 400 view each cell is 300 ×
		// 200, word 0 is centred at (150, 100) and word 3 at (150, 300).
		final int columns = (int) Math.ceil(Math.sqrt(words.size()));
		final int rows = (words.size() + columns - 1) / columns;
		final float cellWidth = (float) width / columns, cellHeight = (float) height / rows;
		final float textSize = Math.min(maxTextSize, 0.8f * Math.min(cellWidth, cellHeight) / 2 / WordCircle.getRadiouds(1));
		final float dpiFactor = getResources().getDisplayMetrics().density;
		for (int i = 0; i < words.size(); i++) {
			final WordCircle circle = new WordCircle(words.get(i), typeface, textSize, gravity, dpiFactor, COLORS[i % COLORS.length], width, height,
					(int) ((i % columns + 0.5f) * cellWidth), (int) ((i / columns + 0.5f) * cellHeight), 1);
			final double angle = 2 * Math.PI * random.nextDouble();
			// Speed is scaled by display density, so the drift covers the same physical distance
			// on screens of different density.
			circle.setV(WordCircle.SPEED * dpiFactor * Math.cos(angle), WordCircle.SPEED * dpiFactor * Math.sin(angle));
			circles.add(circle);
		}
	}

	private void step() {
		for (WordCircle circle : circles) {
			circle.update();
		}
		// Each pair is visited once (j > i), and only two circles that both report STATE_NORMAL
		// collide.
		for (int i = 0; i < circles.size(); i++) {
			for (int j = i + 1; j < circles.size(); j++) {
				if (circles.get(i).getState() == WordCircle.STATE_NORMAL && circles.get(j).getState() == WordCircle.STATE_NORMAL) {
					circles.get(i).collide(circles.get(j));
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (WordCircle circle : circles) {
			circle.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every press is consumed; the first circle in list order that contains the point is
		// reported, even where another circle overlaps it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < circles.size(); i++) {
				if (circles.get(i).isInCircle(event.getX(), event.getY())) {
					if (listener != null) {
						listener.onCircleTouched(i);
					}
					break;
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
