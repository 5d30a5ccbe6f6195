/*
 * Holds a bitmap with a centre position, a uniform scale and a rotation angle, and draws it by
 * rebuilding one Matrix on every draw. getScaledWidth and getScaledHeight compute the size from
 * the bitmap and the scale on each call.
 */
package com.norterix.net.microsearchclient.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class DDObject {
	/**
	 * onDraw draws the bitmap only when visiable equals VISIABLE, so any other value hides it.
	 */
	static final int VISIABLE = 1;
	static final int INVISIABLE = 0;
	Matrix matrix;
	Bitmap bitmap;
	float posX, posY;
	float scale;
	float angle;
	float scaledWidth, scaledHeight;
	int visiable = VISIABLE;

	public DDObject(Bitmap bitmap) {
		scale = 1;
		this.bitmap = bitmap;
		matrix = new Matrix();
	}

	/**
	 * Tests a box from 0 to the scaled width and height, so x and y must be relative to the
	 * bitmap's top-left corner. Position and angle are not applied.
	 */
	public boolean isHitObject(float x, float y) {
		if (x >= 0 && x <= getScaledWidth() && y >= 0 && y <= getScaledHeight())
			return true;
		return false;
	}

	public void onDraw(Canvas canvas) {
		// Top-left corner chosen so that posX and posY are the centre. For example, a
		// 200-pixel-wide bitmap at scale 0.5 centred at 300 starts at 300 - 50 = 250.
		float startX = posX - getScaledWidth() / 2;
		float startY = posY - getScaledHeight() / 2;

		// Order matters: scale about the origin, move to the corner, then rotate about the centre,
		// so rotating never shifts the centre.
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(startX, startY);
		matrix.postRotate(angle, posX, posY);
		if (getVisiable() == VISIABLE) {
			try {
				canvas.drawBitmap(getBitmap(), matrix, null);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public Matrix getMatrix() {
		return matrix;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;

	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getScaledWidth() {
		// Needs a non-null bitmap, or it throws.
		return bitmap.getWidth() * scale;
	}

	public void setScaledWidth(float scaledWidth) {
		this.scaledWidth = scaledWidth;
	}

	public float getScaledHeight() {
		return bitmap.getHeight() * scale;
	}

	public void setScaledHeight(float scaledHeight) {
		this.scaledHeight = scaledHeight;
	}

	public int getVisiable() {
		return visiable;
	}

	public void setVisiable(int visiable) {
		this.visiable = visiable;
	}

}
