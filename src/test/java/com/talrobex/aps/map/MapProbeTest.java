package com.talrobex.aps.map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.layers.marker.MarkerItem;
import org.robolectric.RobolectricTestRunner;

import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.layer.label.LabelItem;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.map.activity.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class MapProbeTest {
	@org.junit.Ignore @Test
	public void probe() throws Exception {
		MapActivity map = (MapActivity) MapScreens.fromHomeTile(7);
		RTMapView mv = (RTMapView) map.findViewById(R.id.map_view);
		for (int i = 0; i < 10; i++) { AppDriver.settle(); Thread.sleep(50); }
		dump(mv, "start");
		map.findViewById(R.id.map_f2).performClick();
		for (int i = 0; i < 20; i++) { AppDriver.settle(); Thread.sleep(50); }
		dump(mv, "btn2");
		map.getSupportActionBar().setSelectedNavigationItem(3);
		for (int i = 0; i < 20; i++) { AppDriver.settle(); Thread.sleep(50); }
		dump(mv, "bar3");
		map.findViewById(R.id.map_f4).performClick();
		for (int i = 0; i < 20; i++) { AppDriver.settle(); Thread.sleep(50); }
		dump(mv, "btn4");
	}
	static void dump(RTMapView mv, String w) throws Exception {
		StringBuilder b = new StringBuilder(w + " floor " + mv.getCurrentBuildingInfo().getActivedFloor() + ":");
		for (MarkerItem it : MapScreens.markers(mv.getPoiLayer())) b.append(" ").append(((LabelItem) it).getPoi().getTitle()).append("/").append(((LabelItem) it).getPoi().floor);
		System.out.println(b);
	}
}
