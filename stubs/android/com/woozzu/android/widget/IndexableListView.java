/*
 * Stand-in for the IndexableListView widget (com.woozzu.android.widget): a ListView that, with
 * fast scroll enabled, draws its SectionIndexer adapter's sections as a strip on the right edge;
 * touching a letter jumps to the first row of that section.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mStripWidth;
	private boolean mIndexEnabled;
	private boolean mIndexing;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStripWidth = 24 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] sections() {
		return mIndexEnabled && getAdapter() instanceof SectionIndexer
				? ((SectionIndexer) getAdapter()).getSections() : null;
	}

	/**
	 * Draws the strip whenever fast scroll is on, but never fades it out or shows the touched
	 * section's letter in a centred preview box, as the library's IndexScroller does.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = sections();
		if (sections == null || sections.length == 0)
			return;
		float left = getWidth() - mStripWidth;
		mPaint.setColor(0x40000000);
		canvas.drawRect(left, 0, getWidth(), getHeight(), mPaint);
		float cell = (float) getHeight() / sections.length;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(Math.min(cell * 0.8f, mStripWidth * 0.6f));
		for (int i = 0; i < sections.length; i++)
			canvas.drawText(String.valueOf(sections[i]), left + mStripWidth / 2,
					cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && inStrip(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mIndexing = inStrip(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIndexing) {
				mIndexing = false;
				return true;
			}
			break;
		}
		if (!mIndexing)
			return super.onTouchEvent(ev);
		Object[] sections = sections();
		int section = (int) (ev.getY() * sections.length / getHeight());
		section = Math.max(0, Math.min(sections.length - 1, section));
		setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
		return true;
	}

	private boolean inStrip(MotionEvent ev) {
		Object[] sections = sections();
		return sections != null && sections.length > 0 && ev.getX() >= getWidth() - mStripWidth;
	}
}
