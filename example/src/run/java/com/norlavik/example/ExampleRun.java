package com.norlavik.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.service.TestBackend;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceFragment;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfaceState;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example app under Robolectric, which plays the host: the stand-in backend serves building 42, the
 * Worker is served to the SDK's bind, and a walk through the building is played as beacon adverts through the
 * Bluetooth shadow. The app prints what its location listener gets; this prints a route and writes a screenshot
 * of the map to target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	/** A walk: at each step the beacons heard ("major.minor") and their RSSI. */
	private static final String[][] WALK = {
			{"1.1", "-55", "1.2", "-85"}, {"1.1", "-70", "1.2", "-70"}, {"1.2", "-55", "1.3", "-85"},
			{"1.3", "-55", "1.2", "-85"}, {"2.2", "-55", "2.1", "-85"}};

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestBackend.start(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE);
		BluetoothAdapter bluetooth = BeaconAdverts.enable(app);
		Intent bind = new Intent(app, Worker.class).putExtra(Indoors.RUN_LOCALISATION, true);
		Worker worker = Robolectric.buildService(Worker.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class), worker.onBind(bind));

		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		IndoorsSurfaceFragment surface = activity.getSurface();
		while (surface.getSurfaceState().building == null) {
			step(100);
		}
		for (int i = 0; i < WALK.length; i++) {
			if (i == 2) {
				routeAndScreenshot(surface);
			}
			System.out.println("-- walk step " + (i + 1) + ": hearing " + String.join(" ", WALK[i]));
			for (int n = 0; n < 15; n++) {
				for (int b = 0; b < WALK[i].length; b += 2) {
					BeaconAdverts.advertise(bluetooth, WALK[i][b], Integer.parseInt(WALK[i][b + 1]));
				}
				step(100);
			}
		}
		surface.getIndoors().pauseSensors();
		step(100);
	}

	/** Prints the route from the entrance to the first floor's office and shows one to the lab on the map. */
	private static void routeAndScreenshot(IndoorsSurfaceFragment surface) throws Exception {
		final CountDownLatch routed = new CountDownLatch(1);
		surface.getIndoors().getRouteAToB(new Coordinate(2000, 2000, 0), new Coordinate(20000, 4000, 1),
				new RoutingCallback() {
					@Override
					public void setRoute(ArrayList<Coordinate> route) {
						StringBuilder points = new StringBuilder();
						for (Coordinate c : route) {
							points.append(" (").append(c.x).append(", ").append(c.y).append(", ").append(c.z).append(')');
						}
						System.out.println("route:" + points);
						routed.countDown();
					}

					@Override
					public void onError(IndoorsException error) {
						System.out.println("route error: " + error.getMessage());
						routed.countDown();
					}
				});
		while (!routed.await(100, TimeUnit.MILLISECONDS)) {
			step(0);
		}
		surface.routeTo(new Coordinate(20000, 20000, 0), false);
		surface.setShowAllZones(true);
		// Tiles arrive as files decoded on the tile loader's thread: wait until the floor shows.
		SurfaceState state = surface.getSurfaceState();
		Bitmap shot = screenshot(surface.getRootLayout());
		for (int i = 0; i < 100 && (state.getRoutingPath() == null || !floorShown(shot, state)); i++) {
			step(100);
			shot = screenshot(surface.getRootLayout());
		}
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("map written to target/example.png");
	}

	private static Bitmap screenshot(View root) {
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		return shot;
	}

	/** Whether a point of the floor away from everything drawn on it shows a tile. */
	private static boolean floorShown(Bitmap shot, SurfaceState state) {
		IndoorsSurfaceOverlayUtil.CanvasCoordinate c = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, 3000, 20000);
		return shot.getPixel((int) c.x, (int) c.y) != Color.WHITE;
	}

	private static void step(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
