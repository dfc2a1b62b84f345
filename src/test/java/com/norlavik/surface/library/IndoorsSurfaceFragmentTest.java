package com.norlavik.surface.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.service.TestBackend;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.RoutingPathOverlay;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The map fragment that IndoorsSurfaceFactory builds, shown by a support FragmentActivity and
 * connected through a real Worker to building 42 of the stand-in server: what it draws (real pixels:
 * robolectric.properties sets native graphics), and what touches report.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorsSurfaceFragmentTest {

	private ServiceController<Worker> worker;
	private IndoorsSurfaceFragment fragment;
	private SurfaceState state;
	private IndoorsSurface surface;
	private View root;
	private BluetoothAdapter bluetooth;

	@Before
	public void showFragment() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestBackend.start(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE);
		bluetooth = BeaconAdverts.enable(app);
		Intent intent = new Intent(app, Worker.class).putExtra(Indoors.RUN_LOCALISATION, true);
		worker = Robolectric.buildService(Worker.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class),
				worker.get().onBind(intent));
		// The clock starts near 0, where a press that movement cancelled (press time 0) would still
		// count as a short one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		IndoorsFactory.Builder builder = new IndoorsFactory.Builder();
		builder.setContext(activity).setApiKey("test-key").setBuildingId(42L);
		builder.setRunLocalization(true); // a factory-wide static that other tests may have turned off
		fragment = new IndoorsSurfaceFactory.Builder().setIndoorsBuilder(builder).build();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		state = fragment.getSurfaceState();
		surface = fragment.getIndoorsSurface();
		root = fragment.getRootLayout();
		await(() -> state.building != null && state.building.getId() == 42 && root.getWidth() > 0);
	}

	@After
	public void closeFragment() throws InterruptedException {
		fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		idle();
		worker.destroy();
		BeaconAdverts.awaitScansEnded();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
		}
	}

	private Bitmap screenshot() {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private int color(Bitmap shot, float x, float y) {
		IndoorsSurfaceOverlayUtil.CanvasCoordinate c = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, x, y);
		return shot.getPixel((int) c.x, (int) c.y);
	}

	private static boolean near(int color, int r, int g, int b) {
		return Math.abs(Color.red(color) - r) <= 12 && Math.abs(Color.green(color) - g) <= 12
				&& Math.abs(Color.blue(color) - b) <= 12;
	}

	/** The building point (mm) shown at a surface pixel. */
	private static float[] building(SurfaceState s, float x, float y) {
		double mmPerScreenPixel = s.currentTiles.getMmPerPixel() / s.mapZoomFactor;
		return new float[] {(float) ((x - s.getMapX()) * mmPerScreenPixel), (float) ((y - s.getMapY()) * mmPerScreenPixel)};
	}

	private void assertShows(float[] expected, Coordinate actual, int pixels) {
		double tolerance = pixels * state.currentTiles.getMmPerPixel() / state.mapZoomFactor;
		assertEquals(expected[0], actual.x, tolerance);
		assertEquals(expected[1], actual.y, tolerance);
		assertEquals(state.currentFloor.getLevel(), actual.z);
	}

	private void touch(long down, long time, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		surface.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	@Test
	public void showsTheFloorsTilesTheUserPositionARouteAndAZone() throws Exception {
		fragment.getIndoors().resumeSensors();
		for (long end = System.currentTimeMillis() + 10000; state.userPositionX == Float.MAX_VALUE; Thread.sleep(100)) {
			assertTrue("no position", System.currentTimeMillis() < end);
			BeaconAdverts.advertise(bluetooth, "1.1", -60);
			BeaconAdverts.advertise(bluetooth, "1.2", -80);
			idle();
		}
		assertEquals(0, state.currentFloor.getLevel());
		fragment.routeTo(new Coordinate(20000, 20000, 0), false);
		await(() -> state.getRoutingPath() != null);
		fragment.setShowAllZones(true);
		await(() -> !state.zones.isEmpty());
		// Tiles arrive as files decoded on the TileRequester's loader thread.
		Bitmap shot = screenshot();
		for (long end = System.currentTimeMillis() + 10000; color(shot, 20000, 5000) == Color.WHITE; shot = screenshot()) {
			assertTrue("no tiles", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
		try (FileOutputStream out = new FileOutputStream("target/surface-fragment.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertTrue("floor", near(color(shot, 20000, 5000), 236, 231, 218));
		assertTrue("user", near(color(shot, state.userPositionX, state.userPositionY), 0, 0x5f, 0x6b));
		assertTrue("route", near(color(shot, 12800, 7000), 0, 0, 255));
		// The stairwell (12 m to 13.6 m square) filled red, up to its last corner.
		int zone = color(shot, 12300, 13300);
		assertTrue("zone", Color.red(zone) > 200 && Color.green(zone) < 100 && Color.blue(zone) < 100);

		// An app's own route overlay, without the markers the default configuration leaves out.
		IndoorsSurfaceOverlay route = new RoutingPathOverlay();
		assertTrue(fragment.addOverlay(route));
		assertTrue(fragment.removeOverlay(route));
		fragment.getIndoors().pauseSensors();
	}

	@Test
	public void panZoomAndClickReportBuildingCoordinates() throws Exception {
		final List<float[]> centres = new ArrayList<float[]>();
		final List<Double> scales = new ArrayList<Double>();
		final float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
		state.registerMapPositionListener(new SurfaceState.MapPositionListener() {
			@Override
			public void positionUpdate(SurfaceState s) {
				centres.add(building(s, cx, cy));
				scales.add(s.currentTiles.getMmPerPixel() / s.mapZoomFactor);
			}
		});
		final List<Coordinate> clicks = new ArrayList<Coordinate>();
		final List<Coordinate> longClicks = new ArrayList<Coordinate>();
		fragment.registerOnSurfaceClickListener(new IndoorsSurface.OnSurfaceClickListener() {
			@Override
			public void onClick(Coordinate c) {
				clicks.add(c);
			}
		});
		fragment.registerOnSurfaceLongClickListener(new IndoorsSurface.OnSurfaceLongClickListener() {
			@Override
			public void onLongClick(Coordinate c) {
				longClicks.add(c);
			}
		});

		float[] before = building(state, cx, cy);
		tap(cx, cy);
		assertShows(before, clicks.get(0), 1);

		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, cx, cy);
		for (int i = 1; i <= 10; i++) {
			touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, cx - 10 * i, cy);
		}
		// A rest before lifting, so that no fling follows (its scroller would wait on the paused clock).
		touch(t, t + 480, MotionEvent.ACTION_MOVE, cx - 100, cy);
		touch(t, t + 500, MotionEvent.ACTION_UP, cx - 100, cy);
		idle();
		assertEquals("a pan is no click", 1, clicks.size());
		float[] panned = centres.get(centres.size() - 1);
		assertEquals(before[0] + 100 * state.currentTiles.getMmPerPixel() / state.mapZoomFactor, panned[0], 1);
		assertEquals(before[1], panned[1], 1);
		tap(cx, cy);
		assertShows(panned, clicks.get(1), 1);

		double scale = state.currentTiles.getMmPerPixel() / state.mapZoomFactor;
		int reports = centres.size();
		t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, cx - 40, cy);
		touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40, cy, cx + 40, cy);
		for (int i = 1; i <= 10; i++) {
			touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - 40 - 8 * i, cy, cx + 40 + 8 * i, cy);
		}
		// Lifted after a rest, so that no fling follows.
		touch(t, t + 600, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 120, cy, cx + 120, cy);
		touch(t, t + 700, MotionEvent.ACTION_UP, cx - 120, cy);
		idle();
		assertTrue("zoomed in", centres.size() > reports && scales.get(scales.size() - 1) < scale);
		// The point under the fingers stays put, but for the whole pixels the map offset is cut to.
		float[] zoomed = centres.get(centres.size() - 1);
		assertShows(panned, new Coordinate((int) zoomed[0], (int) zoomed[1], state.currentFloor.getLevel()), 5);
		assertEquals("a pinch is no click", 2, clicks.size());
		tap(cx, cy);
		assertShows(zoomed, clicks.get(2), 1);

		// A press held for a second is a long click; one that moved first is not.
		t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, cx, cy);
		touch(t, t + 100, MotionEvent.ACTION_MOVE, cx, cy + 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		touch(t, SystemClock.uptimeMillis() - 20, MotionEvent.ACTION_MOVE, cx, cy + 60); // a rest: no fling
		touch(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx, cy + 60);
		idle();
		assertTrue(longClicks.isEmpty());
		float[] pressed = building(state, cx, cy);
		t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, cx, cy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, longClicks.size());
		assertShows(pressed, longClicks.get(0), 1);
	}
}
