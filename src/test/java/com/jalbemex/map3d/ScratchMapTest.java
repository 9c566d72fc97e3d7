package com.jalbemex.map3d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.map.activity.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchMapTest {
	@Test
	public void scratch() throws Exception {
		AppDriver.startServer();
		MapActivity a = AppDriver.launch(MapActivity.class, null);
		RTMapView v = (RTMapView) a.findViewById(R.id.map_view);
		System.out.println("size " + v.getWidth() + "x" + v.getHeight());
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			AppDriver.settle();
		}
		System.out.println("center " + v.getMapCenter().getLatitude() + "," + v.getMapCenter().getLongitude() + " z" + v.getMapCenter().getFloor());
		System.out.println("build " + v.getCurrentBuildingInfo());
		System.out.println("layers " + v.map().layers());
		System.out.println("poi layer size " + v.getPoiLayer().size());
		System.out.println("texts " + AppDriver.texts(a));
	}
}
