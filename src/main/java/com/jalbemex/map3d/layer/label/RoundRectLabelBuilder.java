/*
 * Paints a label as a translucent rounded rectangle with a grey outline, an optional square icon
 * at the left and the title centred vertically. Style 1 fills blue and any other style white.
 */
package com.jalbemex.map3d.layer.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoundRectLabelBuilder extends LabelBuilder{
	
	static final Logger logger = LoggerFactory
			.getLogger(RoundRectLabelBuilder.class);
	
	private RectF bounds = new RectF();
	private Paint borderPaint = new Paint();//边框的颜色
	private Paint fillPaint = new Paint();//填充的颜色
	
	public RoundRectLabelBuilder() {
		borderPaint.setColor(Color.argb(128, 198, 198,198)); // 边框的线的颜色
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(2);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAlpha(128);
	}
	/**
	 * 
	 * @param bmp
	 * @param icon
	 * @param text
	 * @param style 0表示默认 1表示蓝色背景标签
	 */
	@Override
	public void drawLabel(Bitmap bmp, Bitmap icon, String text, int style) {
		if(bmp == null){
			logger.warn("The parameter bmp is null.");
			return;
		}
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		Canvas canvas = new Canvas(bmp);
		
		bounds.set(0, 0, width, height);

		// Colour and alpha are set on every call because fillPaint is shared by all labels this
		// builder draws.
		if(style == 1){
			fillPaint.setColor(Color.BLUE);
			fillPaint.setAlpha(168);
		}else{
			fillPaint.setColor(Color.WHITE);
			fillPaint.setAlpha(168);
		}
		
		canvas.drawRoundRect(bounds, textSize/2, textSize/2, fillPaint);
		
		Path p = new Path();
		p.addRoundRect(bounds, textSize/2, textSize/2, Path.Direction.CW);
		p.close();
		canvas.drawPath(p, borderPaint);
		
		float textX = 0;
		// The icon is a square of the height minus 10, inset 5 px; for example, a 40 px high label
		// gets a 30 px icon at (5, 5) and text starting at x = 40.
		int diameter = (int) (bounds.height()-10);
		int margin = 5;
		textX = margin + diameter + margin;
		
		if(icon != null) {
			
			Rect to = new Rect();
			to.left = margin;
			to.top = margin;
			to.right = to.left + diameter;
			to.bottom = to.top + diameter;
			
			Rect from = new Rect();
			from.left = 0;
			from.top = 0;
			from.right = icon.getWidth();
			from.bottom = icon.getHeight();
			
			canvas.drawBitmap(icon, from, to, paint);
			
			paint.setTextAlign(Paint.Align.LEFT);

		} else {
			// Alignment is set in both branches because the shared paint keeps it from the
			// previous label; without an icon the text is centred on the full width.
			paint.setTextAlign(Paint.Align.CENTER);
			textX = bounds.width() / 2;
		}
		
		Paint.FontMetricsInt fmi = this.paint.getFontMetricsInt();
		// The baseline centres the text box: (height - bottom + top)/2 - top; for example, height
		// 40, top -26 and bottom 7 give 7/2 + 26 = 29.
		canvas.drawText(text, textX, (height - fmi.bottom + fmi.top)/2 - fmi.top, paint);
	}
}
