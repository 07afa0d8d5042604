/*
 * Represents a word drawn around the rim of a coloured disc that drifts inside a width×height
 * area, bounces off its edges, and bounces off other circles. Each call to update advances a
 * normal circle by its velocity and clamps it to the bounds. collide(WordCircle) applies an
 * elastic velocity exchange once per contact, using a set of current contacts kept on both
 * circles. The state decides the behaviour. Normal circles move and draw white; fixed ones stay
 * still unless dragged and draw grey; exploding ones draw a shrinking bitmap shared by all
 * instances and then become invisible.
 */
package com.miletor.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.HashSet;
import java.util.Set;

public class WordCircle {
	
	public static final int SPEED = 2;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_FIX = 1;
	public static final int STATE_EXPLOSIONING = 2;
	public static final int STATE_INVISIBLE = 3;
	
	public static final int NO_COLLISION = 0;
	public static final int START_COLLISION = 1;
	public static final int IN_COLLISION = 2;
	
	private double centerX;
	private double centerY;
	private int width;
	private int height;
	private double vX;
	private double vY;
	
	/**
	 * Counts update steps taken in the normal state; draw turns it into the rotation of the text.
	 */
	private int age;
	private String text;
	private int gravity;
	private Paint textPaint = new Paint();
	private int mFgColor = Color.BLACK;
	/**
	 * Replaced by the constructor's colour argument, so this default is only a placeholder until
	 * construction.
	 */
	private int mBgColor = 0x7f7f7f7f;
	private double mass;
	private float radious;
	private float dpiFactor;
	private int state;
	/**
	 * Explosion frames left to draw; set to EXPLOSION_STEPS_COUNT when the state becomes exploding
	 * and reduced by one on each draw.
	 */
	private int explotionSetpRemaining;
	 
	/**
	 * Circles this one currently overlaps, kept symmetric by collide. It lets collide tell a first
	 * contact from a continuing overlap, so velocities are exchanged once per contact rather than
	 * on every frame.
	 */
	private Set<WordCircle> collisions = new HashSet<WordCircle>(); 
	
	private static final int EXPLOSION_STEPS_COUNT = 5;
	private static Bitmap explotionImage;
	
	
	/**
	 * The radius comes from the text size alone, for example size 20 gives radius 50. The single
	 * Paint is reused for the disc fills and the text, and draw changes its colour for each part.
	 */
	public WordCircle( String text, Typeface typeFace, float textSize, int gravity, float dpiFactor, int color,
			int width, int height, int centerX, int centerY, int mass){
		this.width = width; 
		this.height = height;
		this.gravity = gravity;
		this.state = STATE_NORMAL;
		this.dpiFactor = dpiFactor;
		this.mBgColor = color;
		
		vX = 0;
		vY = 0;
		this.centerX = centerX;
		this.centerY = centerY;
		this.mass = mass;
		age = 0;
		this.radious = getRadiouds(textSize);
		this.text = text;
		
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.WHITE);	
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeFace);
	}
	
	/**
	 * Measures the text against the circumference of an inner circle of radius radius×fitFactor
	 * minus the font descent. For example, size 20 gives radius 50, and fitFactor 0.8 makes that
	 * 40. A descent of 5 leaves 35, so the text fits if it is at most 2π×35 ≈ 219.9 pixels wide.
	 */
	public static final boolean isFitable(final String text, final Typeface typeFace, float textSize,
			final float fitFactor){
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(Color.WHITE);	
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeFace);
        float radious = getRadiouds(textSize);
        float textWidth = textPaint.measureText(text);
        float textHeight = textPaint.descent();
        return textWidth <= 2*Math.PI*(radious*fitFactor-textHeight);
	}
		
	/**
	 * Static, so one image serves every circle; while it is null, an exploding circle skips
	 * straight to invisible on its next draw.
	 */
	public static final void setExplotionBitmap(final Bitmap bitmap){
		explotionImage = bitmap;
	}
	public void setFgColor(int color){
		mFgColor = color;
	}
	
	public void setBgColor(int color){
		mBgColor = color;
	}
	
	/**
	 * Convenience form that gives the circle a mass of 1.
	 */
	WordCircle( String text, Typeface typeFace, float textSize, int gravity, float dpiFactor, int color,
			int width, int height, int centerX, int centerY){
		this(text, typeFace, textSize,  gravity, dpiFactor, color, width, height, centerX, centerY, 1);
	}
	
	/**
	 * Only the exploding state resets the frame counter; other states leave it as it is.
	 */
	public void setState(int state){
		if(state == STATE_EXPLOSIONING)
			explotionSetpRemaining = EXPLOSION_STEPS_COUNT;
		this.state  = state;
	}
	
	public int getState(){
		return state;
	}
	
	public void setV(double vX, double vY)
	{
		this.vX = vX;
		this.vY = vY;
	}
	
	public int getAge(){
		return age;
	}
	
	public double getVX()
	{
		return vX;
	}
	
	public double getVY()
	{
		return vY;
	}
	
	public double getR(){
		return radious;
	}
	public double getMass(){
		return mass;
	}
	
	public int collide(WordCircle word){
		
        // Compares squared distances against the squared sum of radii, so no square root is
        // needed; touching circles count as overlapping.
        double dx = centerX - word.centerX;
        double dy = centerY - word.centerY;
        double wordR = word.getR();
        if(dx * dx + dy * dy <= (this.getR() + wordR)*(this.getR() + wordR)){
        	
        	// add returns false when the pair is already in contact, which routes repeated frames
        	// of the same overlap to IN_COLLISION without changing velocities.
        	if(collisions.add(word)){
        		word.addCollision(this);
        		
	        	double wordVx = word.getVX();
			    double wordVy = word.getVY();
			    double wordMass = word.getMass();
			
			    // One-dimensional elastic collision formulas, applied separately to each axis.
			    // With equal masses of 1, vX = 2 and the other's vX = -1: avx = (2·0 + 2·1·(-1))/2
			    // = -1 and bvx = (-1·0 + 2·1·2)/2 = 2, so the velocities swap.
			    double avx = (vX * (mass - wordMass) + (2 * wordMass * wordVx)) / (mass + wordMass);
			    double avy = (vY * (mass - wordMass) + (2 * wordMass * wordVy)) / (mass + wordMass);
			
			    double bvx = (wordVx * (wordMass - mass) + (2 * mass * vX)) / (mass + wordMass);
			    double bvy = (wordVy * (wordMass - mass) + (2 * mass * vY)) / (mass + wordMass);
			
			    this.setV(avx, avy);
			    word.setV(bvx, bvy);
			    return START_COLLISION;
        	}
        	else
        		return IN_COLLISION;
        }else {
        	// Separation clears the contact on both sides, so the next overlap counts as a new
        	// START_COLLISION.
        	collisions.remove(word);
        	word.removeCollision(this);
        	return  NO_COLLISION;
        }
	}
	
	/**
	 * Only normal and fixed circles can be hit; the test is strict, so a point exactly on the rim
	 * is outside.
	 */
	public boolean isInCircle(float x, float y){
		if(state == STATE_NORMAL || state == STATE_FIX)
			return (x - centerX)*(x - centerX) + (y-centerY)*(y-centerY) < this.getR()*this.getR();
		else
			return false;
	}
	
	/**
	 * Drag offset; unlike update it also moves fixed circles, and the wall clamp afterwards may
	 * flip the velocity.
	 */
	public void move(float distanseX, float distanceY){
		if(state == STATE_NORMAL || state == STATE_FIX){
			centerX += distanseX;
			centerY += distanceY;
			this.collide(width, height);
		}
	}
	
	/**
	 * Pushes the circle back inside the area and reverses the velocity component for the wall it
	 * hit. For example, with width 480, r 50 and centerX 440, the right edge is at 490 ≥ 480, so
	 * centerX becomes 430 and vX is negated. The x and y checks are independent, so a corner hit
	 * flips both components; the return value tells whether any wall was touched.
	 */
	public boolean collide(int width, int height) {
        boolean retValue = false;
        if (this.centerX + this.getR() >= width) {
            this.centerX = width - this.getR();
            this.setV(-vX, vY);
            retValue =true;
        } else {
            if (this.centerX - this.getR() <= 0) {
                this.centerX = this.getR();
                this.setV(-vX, vY);
                retValue = true;
            }
        }
        if (this.centerY + this.getR() >= height) {
            this.centerY = height - this.getR();
            this.setV(vX, -vY);
            retValue = true;
        } else {
            if (this.centerY - this.getR() <= 0) {
                this.centerY = this.getR();
                this.setV(vX, -vY);
                retValue = true;
            }
        }
        return retValue;
    }
	
	
	
	public void draw(Canvas canvas)
	{
		if(state == STATE_NORMAL){
			// The outer disc in the background colour with a white disc of radius r-2 over it
			// leaves a 2-pixel ring.
			int r = (int)this.getR();
			textPaint.setColor(mBgColor);
			canvas.drawCircle((int)centerX, (int)centerY, r, textPaint);
			textPaint.setColor(Color.WHITE);
			canvas.drawCircle((int)centerX, (int)centerY, r-2, textPaint);
			
			textPaint.setColor(mFgColor);
			Path path = new Path();
			// The rotation is (age mod 360)×0.3 truncated to an int, so it grows to at most 107°
			// and then wraps to 0. Its sign follows vX, and a vX of 0 counts as negative.
			int angle = (int)((age%360)*(vX>0?0.3:-0.3));
			if(gravity == Gravity.RIGHT){
				path.addCircle((int)centerX, (int)centerY, r, Path.Direction.CCW);
				// Each rotate is undone by the opposite angle after the text is drawn, so the
				// canvas returns to its earlier transform for the next circle.
				canvas.rotate(-180+angle, (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0, -10*dpiFactor, textPaint);
				canvas.rotate(180-angle, (int)centerX, (int)centerY);
				
			}
			else{
				path.addCircle((int)centerX, (int)centerY, r, Path.Direction.CW);
				canvas.rotate(180+angle, (int)centerX, (int)centerY);
				// Left or centre gravity runs the text clockwise around the circle, offset by one
				// text size from the path; right gravity runs it counter-clockwise with a
				// dpi-scaled offset.
				canvas.drawTextOnPath(text, path, 0, textPaint.getTextSize(), textPaint);
				canvas.rotate(-180-angle, (int)centerX, (int)centerY);
			}
		}
		else if(state == STATE_FIX){
			int r = (int)this.getR();
			textPaint.setColor(mBgColor);
			canvas.drawCircle((int)centerX, (int)centerY, r, textPaint);
			// Identical to the normal drawing except for the light grey fill, which marks a fixed
			// circle.
			textPaint.setColor(Color.LTGRAY);
			canvas.drawCircle((int)centerX, (int)centerY, r-2, textPaint);
			
			textPaint.setColor(mFgColor);
			Path path = new Path();
			int angle = (int)((age%360)*(vX>0?0.3:-0.3));
			if(gravity == Gravity.RIGHT){
				path.addCircle((int)centerX, (int)centerY, r, Path.Direction.CCW);
				canvas.rotate(-180+angle, (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0, -10*dpiFactor, textPaint);
				canvas.rotate(180-angle, (int)centerX, (int)centerY);
				
			}
			else{
				path.addCircle((int)centerX, (int)centerY, r, Path.Direction.CW);
				canvas.rotate(180+angle, (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0, textPaint.getTextSize(), textPaint);
				canvas.rotate(-180-angle, (int)centerX, (int)centerY);
			}
		}
		else if(state == STATE_EXPLOSIONING){
			if(explotionSetpRemaining>0 && explotionImage != null){
				// The bitmap's square shrinks linearly: with 5 steps left it spans radius r, and
				// with 1 step left radius r/5. Since each draw uses a step, the explosion lasts
				// five draw calls.
				double r = (this.getR() * explotionSetpRemaining) / EXPLOSION_STEPS_COUNT;
				canvas.drawBitmap(explotionImage, new Rect(0, 0, explotionImage.getWidth(), explotionImage.getHeight()), 
						new RectF((float)(this.centerX - r), (float)(this.centerY - r), 
								(float)(this.centerX + r), (float)(this.centerY + r)), textPaint);				
				explotionSetpRemaining --;
			}
			else{
				setState(STATE_INVISIBLE);
			}
		}
	}

	public boolean addCollision(WordCircle word){
		return collisions.add(word);
	}
	
	public boolean collidesWith(WordCircle word){
		return collisions.contains(word);
	}
	/**
	 * A proximity test unlike collidesWith. It assumes the other circle has this one's radius plus
	 * a 2-pixel margin: with r 50 it is true when the centres are at most 2×52 = 104 apart.
	 */
	public boolean collideWith(WordCircle word) {
		double distanceX = word.centerX - centerX;
        double distanceY = word.centerY - centerY;
        double r = this.getR()+2;
        return distanceX * distanceX + distanceY * distanceY <= 4 * r * r;
	}
	
	public boolean removeCollision(WordCircle word){
		return collisions.remove(word);
	}
	
	/**
	 * Squared distance, left unrooted so callers can compare distances cheaply.
	 */
	public double centerSqDistance(WordCircle word){
		double distanceX = this.centerX - word.getCenterX();
        double distanceY = this.centerY - word.getCenterY();
        
        return distanceX * distanceX + distanceY * distanceY;
	}
	
	public double getCenterY() {
		return centerY;
	}

	public double getCenterX() {
		return centerX;
	}

	public void update(){
		// Only normal circles advance, so age and position stay frozen in every other state.
		if(state == STATE_NORMAL){
			age ++;
			centerX += vX;
			centerY += vY;
			this.collide(width, height);
		}
	}
	
	/**
	 * The radius is always 2.5 times the text size; both the constructor and isFitable depend on
	 * this.
	 */
	static public float getRadiouds(float textSize){
		return textSize*2.5f;
	}
	

}
