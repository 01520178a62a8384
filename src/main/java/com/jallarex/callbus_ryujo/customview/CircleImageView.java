/*
 * Draws the image clipped to the largest circle that fits the view, less the border width. It then
 * draws a border ring of border_width in border_color, white by default, on top.
 */
package com.jallarex.callbus_ryujo.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jallarex.callbus_ryujo.R;

/**
 * 圆形头像：图片裁成圆形，外加一圈边框（border_width / border_color）
 */
public class CircleImageView extends ImageView {
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		// CENTER_CROP fills the whole box, so the image always covers the clipping circle.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 100×80 view gives a center of (50, 40) and r = 40. With a 4-pixel border, the
		// image is clipped to radius 36, and the stroke, centered on 38, covers 36 to 40.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		clipPath.reset();
		clipPath.addCircle(cx, cy, r - borderWidth, Path.Direction.CW);
		// Saving and restoring limits the clip to the image, so the border drawn afterwards is not
		// cut off.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
		}
	}
}
