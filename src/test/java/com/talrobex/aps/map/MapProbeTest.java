package com.talrobex.aps.map;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jalbemex.map3d.RTMapView;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.map.activity.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class MapProbeTest {
	@Test
	public void probe() throws Exception {
		AppDriver.startServer();
		HomeActivity home = AppDriver.launch(HomeActivity.class, null);
		home.getSlidingMenu().toggle();
		shadowOf((ListView) home.findViewById(android.R.id.list)).performItemClick(2);
		MapActivity map = (MapActivity) AppDriver.follow(home);
		RTMapView mv = (RTMapView) map.findViewById(R.id.map_view);
		for (int i = 0; i < 30; i++) {
			AppDriver.settle();
			System.out.println("t" + i + " floor " + mv.getCurrentBuildingInfo().getActivedFloor() + " bar " + map.getSupportActionBar().getSelectedNavigationIndex() + " f3sel " + map.findViewById(R.id.map_f3).isSelected());
			Thread.sleep(50);
		}
	}
}
