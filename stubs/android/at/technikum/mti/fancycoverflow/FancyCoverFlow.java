/*
 * Stand-in for the FancyCoverFlow widget (at.technikum.mti.fancycoverflow): a Gallery that shows a
 * FancyCoverFlowAdapter's items in a scrolling row and reports taps through its listeners.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A plain Gallery here; the library's version scales and rotates side items.
 */
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
