/*
 * Drives the live-camera detail screen through its launch extras. It checks the title built from
 * airport, terminal, type and value, the grid's column and item counts, and the hand-off to the
 * image pager. camera() builds the launch intent. The single test first logs in a freshly
 * registered user, then opens three camera types in turn, so the later screens run with that login
 * still in place.
 */
package com.talrobex.aps.mnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.mnt.activity.ImagePagerActivity;
import com.talrobex.aps.mnt.activity.MntDetailActivity;
import com.talrobex.aps.user.Users;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/** The extras FlightDetailActivity and FlightMyFocusDetailActivity put for a camera. */
	private static Activity camera(String type, String value) {
		// Only type and value vary between calls. Airport and terminal stay fixed, which is why
		// every expected title below shares the same airport and terminal prefix.
		return AppDriver.launch(MntDetailActivity.class, new Intent()
				.putExtra("MntDetailActivity.TITLE_EXTRA", "实时画面").putExtra("MntDetailActivity.AIRPORT_EXTRA", "HGH")
				.putExtra("MntDetailActivity.TERMINAL_EXTRA", "B").putExtra("MntDetailActivity.TYPE_EXTRA", type)
				.putExtra("MntDetailActivity.VALUE_EXTRA", value));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void cameraSnapshotsOpenInTheImagePager() throws Exception {
		Users.login(Users.register("pw0013"), "pw0013");
		Activity checkIn = camera("ZJK", "C01-C08");
		assertEquals("杭州萧山国际机场 B楼 值机柜台C01-C08 实时画面", title(checkIn));
		GridView grid = (GridView) checkIn.findViewById(R.id.gridview);
		assertEquals(2, grid.getNumColumns());
		assertEquals(2, grid.getCount());
		// Clicking position 1 with id 1 picks the second of the two snapshots. The pager is then
		// expected to open on that same index, item 1, out of its two images.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Activity pager = AppDriver.follow(checkIn);
		assertTrue(pager instanceof ImagePagerActivity);
		assertEquals(title(checkIn), title(pager));
		ViewPager images = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
		pager.findViewById(R.id.close).performClick();
		assertTrue(pager.isFinishing());

		// An empty value gives a single-column grid and a title with no value segment, unlike the
		// two-column check-in case above.
		Activity security = camera("AJK", "");
		assertEquals(1, ((GridView) security.findViewById(R.id.gridview)).getNumColumns());
		assertEquals("杭州萧山国际机场 B楼 安检口 实时画面", title(security));
		assertEquals(2, ((GridView) camera("DJK", "B12").findViewById(R.id.gridview)).getCount());
	}
}
