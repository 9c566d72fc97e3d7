package com.talrobex.aps.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.Point;
import org.robolectric.RobolectricTestRunner;

import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.layer.label.LabelItem;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class MapProbeTest {
	@Test
	public void probe() throws Exception {
		AppDriver.startServer();
		Activity home = AppDriver.launch(HomeActivity.class, null);
		int[] ids = {R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4};
		for (int id : ids) {
			View v = home.findViewById(id);
			if (Integer.valueOf(7).equals(v.getTag())) v.performClick();
		}
		Activity map = AppDriver.follow(home);
		RTMapView mv = (RTMapView) map.findViewById(R.id.map_view);
		System.out.println("size " + mv.getWidth() + "x" + mv.getHeight());
		for (int i = 0; i < 100 && mv.getPoiLayer().size() == 0; i++) {
			Thread.sleep(50);
			AppDriver.settle();
		}
		System.out.println("labels " + mv.getPoiLayer().size() + " floor " + mv.getCurrentBuildingInfo().getActivedFloor());
		for (String t : AppDriver.texts(map)) System.out.println("  " + t);
		int n = mv.getPoiLayer().size();
		for (int i = 0; i < n; i++) {
			java.lang.reflect.Method m = org.oscim.layers.marker.MarkerLayer.class.getDeclaredMethod("getMarkerItem", int.class);
			m.setAccessible(true);
			LabelItem it = (LabelItem) m.invoke(mv.getPoiLayer(), i);
			Point p = new Point();
			mv.map().viewport().toScreenPoint(it.b(), p);
			System.out.println(" label " + it.getPoi().getTitle() + " " + p.x + "," + p.y);
		}
	}
}
