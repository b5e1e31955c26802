/*
 * Draws the image clipped to the largest circle that fits, inset by the shadow radius if there is
 * one. A ring of the border colour is stroked over its edge, and a shadowed disk of that colour is
 * drawn beneath. The border width is read only when the border attribute is true, defaulting to 2
 * dp, and otherwise stays 0. With a shadow, the view uses a software layer, because a shadow layer
 * on shapes is not drawn under hardware acceleration on older Android versions.
 */
package com.fenlero.campus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlero.campus.R;

/** ImageView drawn clipped to a circle, with an optional ring (border, border_width, border_color) and drop shadow (shadow). */
public class CircularImageView extends ImageView {

	private static final float SHADOW_RADIUS = 4f;

	private int borderWidth;
	private boolean shadow;
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path clipPath = new Path();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
		if (a.getBoolean(R.styleable.CircularImageView_border, false)) {
			borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_border_width,
					(int) (2 * getResources().getDisplayMetrics().density));
		}
		int borderColor = a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE);
		shadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
		if (shadow) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			shadowPaint.setColor(borderColor);
			shadowPaint.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_RADIUS / 2, Color.GRAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: a 100 × 80 view with a shadow and a 4 px border gives outer 40 - 4 = 36 and
		// radius 32.
		float outer = Math.min(cx, cy) - (shadow ? SHADOW_RADIUS : 0);
		float radius = outer - borderWidth;
		// A view too small for the circle draws nothing, not even the image.
		if (radius <= 0) {
			return;
		}
		if (shadow) {
			// The shadow disk is drawn first so the image covers it.
			canvas.drawCircle(cx, cy, outer, shadowPaint);
		}
		// save and restore keep the circular clip on the image alone, not on the ring.
		canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The stroke is centred half a width inside outer, so in the example it covers 32 to
			// 36 and meets the clipped image edge.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}
}
