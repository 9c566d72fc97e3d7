/*
 * Renders POI label bitmaps from an icon and a title, where the icon is looked up by numeric type
 * in a static table loaded from app assets. createLabelBitmap sizes the bitmap from the measured
 * text and hands it to the subclass's drawLabel to paint. loadIcons must run before any label is
 * built, because getIcon reads the map it creates.
 */
package com.jalbemex.map3d.layer.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class LabelBuilder {

	/**
	 * Shared by every builder instance and replaced wholesale by each loadIcons call.
	 */
	protected static HashMap<Object, Bitmap> icons;

	/**
	 * Text size in pixels; measureText also derives the label height from it.
	 */
	protected int textSize = 27;
	protected Paint paint = new Paint();

	public LabelBuilder() {
		this.paint.setAntiAlias(true);
		this.paint.setFilterBitmap(true);
		this.paint.setTextSize(textSize);
		this.paint.setTextAlign(Paint.Align.LEFT);
	}

	
	
	
	

	public static void loadIcons(Context context) {
		icons = new HashMap<Object, Bitmap>();
		
		loadIcon(context,101, "icon/atm.png");
		loadIcon(context,102, "icon/cash.png");
		loadIcon(context,103, "icon/restaurant.png");
		loadIcon(context,105, "icon/electric.png");
		loadIcon(context,104, "icon/jewels.png");
		loadIcon(context,106, "icon/supermarket.png");
		loadIcon(context,107, "icon/bookstore.png");
		loadIcon(context,108, "icon/clothstore.png");
		loadIcon(context,109, "icon/cosmetic.png");
		
		loadIcon(context,202, "icon/consult.png");
		loadIcon(context,203, "icon/getluggage.png");
		loadIcon(context,204, "icon/luggagepack.png");
		loadIcon(context,205, "icon/luggagecheck.png");
		
		loadIcon(context,301, "icon/wc.png");

		loadIcon(context,401, "icon/elavator.png");
		loadIcon(context,408, "icon/exit.png");
		loadIcon(context,403, "icon/stair.png");
		loadIcon(context,404, "icon/horizontaltrail.png");
		loadIcon(context,402, "icon/staircase.png");
		
		loadIcon(context,501, "icon/tel.png");

		loadIcon(context,601, "icon/ciq.png");
		loadIcon(context,602, "icon/check.png");
		loadIcon(context,603, "icon/medical.png");
		loadIcon(context,604, "icon/vip.png");
		
		loadIcon(context,411, "icon/bus.png");
		loadIcon(context,412, "icon/taxi.png");
		loadIcon(context,302, "icon/sanitation.png");
		loadIcon(context,410, "icon/arrive.png");
		loadIcon(context,409, "icon/gate.png");
		
	}

	/**
	 * 
	 * @param type
	 *            地标的id
	 */
	public static Bitmap getIcon(Object type) {
		return icons.get(type);
	}
	
	/**
	 * A missing asset throws IOException, which is printed and leaves that type without an icon,
	 * so getIcon returns null for it and drawLabel gets no icon.
	 */
	public static void loadIcon(Context context,int type,String path) {
		try {
			InputStream is = context.getAssets().open(path);
			if (is != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				icons.put(type, bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap createLabelBitmap(int icon, String text, int style) {
		Rect rect = new Rect();
		measureText(text, rect);
		int width = rect.width();
		int height = rect.height();

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		drawLabel(bitmap, getIcon(icon), text, style);

		return bitmap;
	}

	/**
	 * The label size is the text width plus 50 px by textSize plus 13 px, whatever the text's own
	 * height; for example, 100 px of text at size 27 gives 150 x 40.
	 */
	private void measureText(String text, Rect rect) {
		this.paint.getTextBounds(text, 0, text.length(), rect);
		int textWidth = rect.width();

		int width = textWidth + 50;
		int height = textSize + 13;

		rect.left = 0;
		rect.right = width;
		rect.top = 0;
		rect.bottom = height;
	}

	/**
	 * 
	 * @param bmp
	 * @param icon
	 * @param text
	 * @param style 0表示默认 1表示蓝色背景标签
	 */
	public abstract void drawLabel(Bitmap bmp, Bitmap icon, String text, int style);
}
