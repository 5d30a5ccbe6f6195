/*
 * onDraw fits a square icon above a label strip that is 1.3 times the text size, and centers the
 * icon horizontally. It draws the normal and selected icons into the same bounds with
 * complementary alphas, then draws the label in a color blended by the same factor. The optional
 * dot is drawn last. setAlpha is overridden only to store that factor and redraw.
 */
package com.norterix.net.calreto.bottomtab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.norterix.net.microsearchclient.R;

/**
 * 底部导航的一个按钮：图标在上、文字在下。setAlpha(0~1)在普通图标(image)和选中图标(clickimage)、
 * 灰色文字和选中颜色(clickcolor)之间过渡，按钮本身始终可见；setNews(true)在右上角显示小红点。
 */
public class TabButton extends View {

	private Drawable mImage;
	private Drawable mClickImage;
	private int mClickColor;
	private String mText;
	private float mAlpha;
	private boolean mNews;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
		// mutate：透明度只改这个按钮自己的图标
		mImage = mutate(a.getDrawable(R.styleable.TabButton_image));
		mClickImage = mutate(a.getDrawable(R.styleable.TabButton_clickimage));
		mClickColor = a.getColor(R.styleable.TabButton_clickcolor, Color.rgb(0x1E, 0xB4, 0x8C));
		mText = a.getString(R.styleable.TabButton_text);
		// When no size attribute is given, the label defaults to 12sp converted to pixels for this
		// display.
		mPaint.setTextSize(a.getDimension(R.styleable.TabButton_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private static Drawable mutate(Drawable drawable) {
		return drawable == null ? null : drawable.mutate();
	}

	@Override
	public void setAlpha(float alpha) {
		mAlpha = alpha;
		invalidate();
	}

	public void setNews(boolean news) {
		mNews = news;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 60x80 view with 15px text, the label takes 19.5px, leaving 60.5; the icon is
		// min(60, 60.5) = 60px square, with left = 0.
		float textHeight = mPaint.getTextSize() * 1.3f;
		// Math.max keeps the size at 0 when the view is shorter than the label strip.
		int size = (int) Math.max(0, Math.min(getWidth(), getHeight() - textHeight));
		int left = (getWidth() - size) / 2;
		// At mAlpha 0.25 the normal icon is drawn at 0.75 and the selected icon at 0.25, so the
		// two blend into one image.
		drawIcon(canvas, mImage, left, size, 1 - mAlpha);
		drawIcon(canvas, mClickImage, left, size, mAlpha);
		if (mText != null) {
			int gray = Color.GRAY;
			// Each channel is mixed linearly: gray's red of 136 moving toward a red of 36 at
			// mAlpha 0.5 gives 136 + (36 - 136) * 0.5 = 86.
			mPaint.setColor(Color.rgb(mix(Color.red(gray), Color.red(mClickColor)),
					mix(Color.green(gray), Color.green(mClickColor)), mix(Color.blue(gray), Color.blue(mClickColor))));
			// Placing the baseline at the height minus the descent puts the lowest glyph parts on
			// the bottom edge; the CENTER alignment centers the text on the x position.
			canvas.drawText(mText, getWidth() / 2f, getHeight() - mPaint.descent(), mPaint);
		}
		if (mNews) {
			mPaint.setColor(Color.RED);
			float r = mPaint.getTextSize() / 3;
			// The dot's radius is a third of the text size. It is centered on the icon's right
			// edge at y = r, so it touches the top.
			canvas.drawCircle(left + size, r, r, mPaint);
		}
	}

	private int mix(int from, int to) {
		// With mAlpha 0 this returns from, and with mAlpha 1 it returns to.
		return (int) (from + (to - from) * mAlpha);
	}

	private void drawIcon(Canvas canvas, Drawable icon, int left, int size, float alpha) {
		if (icon == null)
			return;
		icon.setBounds(left, 0, left + size, size);
		// Maps the 0..1 alpha onto the drawable's 0..255 scale, so 0.75 becomes 191.
		icon.setAlpha((int) (255 * alpha));
		icon.draw(canvas);
	}
}
