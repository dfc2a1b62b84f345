/*
 * Shows an indoor map as an Android view and turns touch input into panning, pinch and double-tap
 * zoom, fling, click and long-click callbacks. Each gesture edits the shared SurfaceState (map
 * offset mapX/mapY in screen pixels, plus mapZoomFactor) and then calls updatePainter, which only
 * posts an invalidate so that onDraw lets the OverlayPainter draw. Animated fling, zoom and scroll
 * each run on a new thread that steps the state and sleeps between frames. These threads lock on
 * the scroller, so such animations run one after another instead of interleaving, and zoom changes
 * also lock on surfaceState. A map point in millimetres maps to the screen as mm / (mmPerPixel /
 * zoom) + map offset, and toCoordinate inverts this.
 */
package com.norlavik.surface.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.DebugInfoOverlay;
import com.norlavik.surface.TileOverlay;
import com.norlavik.surface.RoutingPathOverlay;
import com.norlavik.surface.NavigationOverlayPainter;
import com.norlavik.surface.ZoneOverlay;
import com.norlavik.surface.OverlayPainter;
import com.norlavik.surface.DebugSurfaceOverlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class IndoorsSurface extends View {
	
	/**
	 * The anonymous subclass's enclosing class is IndoorsSurface, so the logger gets this class's
	 * name without writing it out.
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
	
	public final SurfaceState surfaceState;
	private OverlayPainter surfacePainter;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private final Scroller scroller;
	/**
	 * Holds the most recent thread from scrollToPositionAnimated; the position listener checks
	 * that it has finished before starting another recentre.
	 */
	public Thread scrollThread;

	public IndoorsSurface(Context c, SurfaceState state, SurfacePainterConfiguration painterConfig) {
		super(c);
		scroller = new Scroller(c);
		surfaceState = state;
		// Android calls the touch listener before onTouchEvent, and TouchHandler returns false for
		// all but a consumed click, so the gesture detectors still see the events.
		setOnTouchListener(new TouchHandler());
		setClickable(true);
		
		
		surfacePainter = new OverlayPainter(this, surfaceState, painterConfig);
		surfacePainter.addOverlay(new TileOverlay(this, surfaceState));
		surfacePainter.addOverlay(new ZoneOverlay());
		surfacePainter.addOverlay(new DebugSurfaceOverlay());
		surfacePainter.addOverlay(new RoutingPathOverlay());
		surfacePainter.addOverlay(new DebugInfoOverlay());
		surfacePainter.addOverlay(new NavigationOverlayPainter());
		
		gestureDetector = new GestureDetector(c, new GestureHandler());
		scaleDetector = new ScaleGestureDetector(c, new ScaleHandler());
		// While the view is locked on the user, each position update may recentre the map, but
		// never while an animated scroll is still running.
		surfaceState.registerMapPositionListener(new SurfaceState.MapPositionListener() {
			@Override
			public void positionUpdate(SurfaceState s) {
				if(s.lockOnUserPosition) {
					if(scrollThread == null || !scrollThread.isAlive()) {
						checkUserPositionVisible();
					}
				}
			}
		});

		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		redraw();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(surfacePainter != null) {
			// The painter gets the new width and height on each layout pass.
			surfacePainter.onSurfaceResized(right - left, bottom - top);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		surfacePainter.paint(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (surfaceState == null)
			return super.onTouchEvent(event);
		try {
			// The scale detector sees every event first, and the gesture detector is skipped
			// during a pinch, so two fingers zoom without also panning.
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress())
				gestureDetector.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// ignored
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Holds the one-finger pan, fling and double-tap behaviour; gestures involving a second
	 * pointer are rejected.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		private long lastTapTime = 0;
		
		/**
		 * A pointer id above 0 means a second finger was down at some point in either event, which
		 * marks the gesture as multi-touch.
		 */
		private boolean hasMultiTouch (MotionEvent e1, MotionEvent e2) {
		    int count1 = e1.getPointerCount();
		    int count2 = e2.getPointerCount();
		    for (int i =0; i < count1; i++)
		        if (e1.getPointerId(i) > 0)
		            return true;
		    for (int i =0; i < count2; i++)
		        if (e2.getPointerId(i) > 0)
		            return true;
		    return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (hasMultiTouch(e1, e2))
				return false;
			if (surfaceState.overviewMode || surfaceState.currentTiles == null)
				return false;
			if (scroller != null) {
				// Stops any running fling so the finger takes over at once.
				scroller.forceFinished(true);
			}
			// distanceX is the previous touch position minus the current one, so subtracting it
			// moves the map along with the finger.
			surfaceState.setMapXY(surfaceState.getMapX() - distanceX, surfaceState.getMapY() - distanceY);
			surfaceState.adjustMapPosition();
			updatePainter();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (hasMultiTouch(e1, e2))
				return false;
			if (surfaceState.currentTiles == null || surfaceState.overviewMode)
				return false;
			
			// Velocity in pixels per second becomes the total scroll distance, so 3000 px/s moves
			// the map 300 px over the 200 ms animation.
			final int reduction = 10;
			final int velX = (int) velocityX / reduction;
			final int velY = (int) velocityY / reduction;
			
			Thread flingThread = new Thread(new Runnable() {
				
				private final int frameDelay = 13;
				private final int duration = 200;
				
				@Override
				public void run() {
					synchronized(scroller) {
						// The scroll starts at the current map offset truncated to whole pixels.
						scroller.startScroll((int)surfaceState.getMapX(), (int)surfaceState.getMapY(), velX, velY, duration);
						runScroll(false);
					}
				}
				
				private final void runScroll(boolean pullIn) {
					// With pullIn false, boundaries do not end the loop; it runs until the
					// scroller's 200 ms have passed, and adjustMapPosition handles each step.
					while(scroller.computeScrollOffset() && (!pullIn || surfaceState.isOutOfBoundaries())) {
						int currX = scroller.getCurrX();
						int currY = scroller.getCurrY();
						
						surfaceState.adjustMapPosition(currX, currY);
						updatePainter();
						try {
							Thread.sleep(frameDelay);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			});
			flingThread.start();
			
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			long currentTapTime = System.currentTimeMillis();
			// onDoubleTapEvent also fires for the move and up events of the second tap. Only the
			// down event zooms, so there is one zoom per double tap.
			if(e.getAction() == MotionEvent.ACTION_DOWN && currentTapTime - lastTapTime > 100) {
				zoomAt(e.getX(), e.getY(), 2f);
				logger.debug("zoom in");
			} else {
				logger.debug("zoom in cancelled");
			}
			// Every call updates the time, including the move and up events of the second tap, so
			// a down within 100 ms of the previous call does not zoom.
			lastTapTime = currentTapTime;
			
			return super.onDoubleTapEvent(e);
		}

	}

	private class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true makes the detector go on to deliver onScale calls for this pinch.
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if(surfaceState.overviewMode) return false;
			if(detector.isInProgress()) {
				synchronized(surfaceState) {
					// The pinch's scale factor is applied to the current zoom and then clamped to
					// the minimum and maximum zoom.
					float nextZoom = surfaceState.mapZoomFactor * detector.getScaleFactor();
					nextZoom =
						Math.min(Math.max(nextZoom, surfaceState.mapZoomFactorMinimum), surfaceState.mapZoomFactorMaximum);
					if(nextZoom != surfaceState.mapZoomFactor) {
						// The offset moves toward the focus by (1 - ratio): with mapX 0, focus 400
						// and ratio 2, mapX becomes -400, so the map point under the finger stays
						// at screen x 400.
						float ratio = nextZoom / surfaceState.mapZoomFactor;
						surfaceState.mapZoomFactor = nextZoom;
						surfaceState.mapZoomFactor = nextZoom;
						surfaceState.setMapXY(surfaceState.getMapX() + (detector.getFocusX() - surfaceState.getMapX())
								* (1f - ratio), surfaceState.getMapY() + (detector.getFocusY() - surfaceState.getMapY())
								* (1f - ratio));
						// Picks background tiles for the new zoom and then keeps the map inside
						// its boundaries.
						surfaceState.selectFittingBackground();
						surfaceState.adjustMapPosition();
						updatePainter();
					}
				}
			}
			return true;
		}

	}

	public void zoomIn() {
		zoomAround(2f);
	}

	public void zoomOut() {
		zoomAround(.5f);
	}

	private void zoomAround(float r) {
		// Zooms about the middle of the view.
		zoomAt(getWidth() / 2, getHeight() / 2, r);
	}
	
	private void zoomAt(final float x, final float y, final float r) {
		if(surfaceState.overviewMode) return;
		// The zoom is clamped the same way as in a pinch.
		float nextZoom = surfaceState.mapZoomFactor * r;
		nextZoom =
			Math.min(Math.max(nextZoom, surfaceState.mapZoomFactorMinimum), surfaceState.mapZoomFactorMaximum);
		if(nextZoom == surfaceState.mapZoomFactor)
			return;
		// Do nothing when clamping leaves the zoom unchanged, so zooming at the limit starts no
		// thread.
		// The tapped point drifts to the centre during the animation. With width 800 and x 600 the
		// total shift is -200.
		final float offsetX = -x + getWidth()/2;
		final float offsetY = -y + getHeight()/2;
		Thread zoomThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int frameDelay = 2;
				int scaleSteps = 50;
				// Each of the 50 steps multiplies the zoom by the 50th root of zoomScale, the factor
				// clamped when the animation starts, so the steps compound to it. For a factor of 2
				// each step is about 1.014.
				final float adjustedOffsetX = offsetX / (float) scaleSteps;
				final float adjustedOffsetY = offsetY / (float) scaleSteps;
				synchronized(scroller) {
					float zoomScale;
					synchronized(surfaceState) {
						// The factor is computed again inside the thread from the current zoom,
						// since the state may have changed before the thread ran.
						zoomScale = Math.min(Math.max(surfaceState.mapZoomFactor * r, surfaceState.mapZoomFactorMinimum),
								surfaceState.mapZoomFactorMaximum) / surfaceState.mapZoomFactor;
					}
					// Taking the 50th root means 50 multiplications reach zoomScale exactly, apart
					// from rounding.
					final float adjustedScale = (float) Math.pow(zoomScale, 1/(double)scaleSteps);
					for(int i=0; i < scaleSteps; i++) {
						synchronized(surfaceState) {
							surfaceState.mapZoomFactor *= adjustedScale;
							// Each step scales about the view centre and moves the map by 1/50 of
							// the total offset, so the tapped point reaches the centre as the last
							// step ends.
							surfaceState.setMapXY(
									surfaceState.getMapX() + (getWidth()/2 - surfaceState.getMapX()) * (1f - adjustedScale) 
									+ adjustedOffsetX, 
									surfaceState.getMapY() + (getHeight()/2 - surfaceState.getMapY()) * (1f - adjustedScale) 
									+ adjustedOffsetY
							);
						}
						updatePainter();
						try {
							Thread.sleep(frameDelay);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
						}
					}
				}
				
				// Background selection and boundary correction run only once, after the last step,
				// not during the animation.
				updatePainter();
				surfaceState.selectFittingBackground();
				surfaceState.adjustMapPosition();
			}
		});
		zoomThread.start();
	}
	
	public void updatePainter() {
		if (surfaceState == null) return;
		// postInvalidate works from any thread, which lets the animation threads request frames;
		// onDraw then runs on the UI thread.
		this.postInvalidate();
	}
	
	private void redraw() {
		updatePainter();
	}
	
	public boolean addOverlay(IndoorsSurfaceOverlay overlay) {
		return surfacePainter.addOverlay(overlay);
	}
	
	public boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
		return surfacePainter.removeOverlay(overlay);
	}
	
	public void destroySurface() {
		// The listener lists are CopyOnWriteArrayList, so removing entries while iterating over
		// them does not throw.
		for(OnSurfaceClickListener listener : clickListeners)
			removeOnSurfaceClickListener(listener);
		for(OnSurfaceLongClickListener listener : longClickListeners)
			removeOnSurfaceLongClickListener(listener);
	}

	public interface OnSurfaceClickListener {
		public void onClick(Coordinate coordinates);
	}
	
	private List<OnSurfaceClickListener> clickListeners = new CopyOnWriteArrayList<OnSurfaceClickListener>();
	
	public void registerOnSurfaceClickListener(OnSurfaceClickListener listener) {
		// The contains check keeps one entry per listener, so each listener gets one callback per
		// click.
		if(!clickListeners.contains(listener))
			clickListeners.add(listener);
	}
	
	public void removeOnSurfaceClickListener(OnSurfaceClickListener listener) {
		clickListeners.remove(listener);
	}
	
	public interface OnSurfaceLongClickListener {
		public void onLongClick(Coordinate coordinates);
	}
	
	private List<OnSurfaceLongClickListener> longClickListeners = new CopyOnWriteArrayList<OnSurfaceLongClickListener>();
	
	public void registerOnSurfaceLongClickListener(OnSurfaceLongClickListener listener) {
		if(!longClickListeners.contains(listener))
			longClickListeners.add(listener);
	}
	
	public void removeOnSurfaceLongClickListener(OnSurfaceLongClickListener listener) {
		longClickListeners.remove(listener);
	}
	
	private class TouchHandler implements OnTouchListener {
		
		float downX;
		float downY;
		long pressTime;
		/**
		 * The slop is 10 dp rounded to pixels, for example 20 px at density 2.
		 */
		private final int touchSlop = (int) (10 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
		final Handler handler = new Handler();
		Runnable longPressRunnable = new Runnable() {

			@Override
			public void run() {
				// A pressTime of zero means the press was already cancelled by movement, a second
				// finger or release, so no long click fires.
				if (pressTime != 0) {
					// long press
					if (longClickListeners.size() > 0) {
						for (OnSurfaceLongClickListener listener : longClickListeners) {
							listener.onLongClick(toCoordinate(downX, downY));
						}
					}
					pressTime = 0;
				}
			}
			
		};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(surfaceState.currentTiles == null)
				return false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				pressTime = event.getEventTime();
				handler.removeCallbacks(longPressRunnable);
				// The event time uses the same uptime clock as Handler.postAtTime, so the
				// long-press check runs 1000 ms after the finger went down.
				handler.postAtTime(longPressRunnable, pressTime + 1000);
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				// a lot of them are fired if touch is not perfectly steady
				// after reaching some treshold, pressTime is set 0
				if(Math.abs(event.getX() - downX) > touchSlop 
					|| Math.abs(event.getY() - downY) > touchSlop)
					pressTime = 0;
			} else if((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
				// A second finger cancels both the click and the long press.
				pressTime = 0;
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				boolean consumed = false;
				// The click fires only if the press was released within 300 ms and not cancelled;
				// after a cancel pressTime is 0, so the elapsed time is far above 300.
				if(SystemClock.uptimeMillis() - pressTime <= 300) {
					// short touch
					if(clickListeners.size() > 0) {
						for(OnSurfaceClickListener listener : clickListeners) {
							listener.onClick(toCoordinate(event.getX(), event.getY()));
						}
						consumed = true;
					}
				}
				pressTime = 0;
				// Returning true only when a listener got the click lets other touches reach
				// onTouchEvent.
				return consumed;
			}
			return false;
		}
		
	}
	
	private Coordinate toCoordinate(float screenX, float screenY) {
		Coordinate result;
		synchronized(surfaceState) {

			// Converts the screen point to millimetres: with screenX 500, mapX 100, zoom 2 and 10
			// mm per pixel, x is 400 / 2 * 10 = 2000.
			float x = (screenX - surfaceState.getMapX()) / surfaceState.mapZoomFactor * (float) surfaceState.currentTiles.getMmPerPixel();
			float y = (screenY - surfaceState.getMapY()) / surfaceState.mapZoomFactor * (float) surfaceState.currentTiles.getMmPerPixel();

			// The result takes the level of the current floor and drops any fractional
			// millimetres.
			result = new Coordinate((int)x, (int)y, surfaceState.currentFloor.getLevel());

		}
		return result;
	}
	
	public void checkUserPositionVisible() {
		int touchBorder = 0;
		// Float.MAX_VALUE marks an unknown user position, and nothing moves while the user views a
		// floor other than the last one the library selected.
		if(	surfaceState.userPositionX == Float.MAX_VALUE || surfaceState.userPositionY == Float.MAX_VALUE ||
			surfaceState.currentTiles == null ||
			surfaceState.overviewMode ||
			surfaceState.lastFloorLevelSelectedByLibrary != surfaceState.currentFloor.getLevel())
			return;
		// Converts the user position from millimetres to screen pixels, the reverse of
		// toCoordinate.
		float screenX = (float) (surfaceState.userPositionX / (surfaceState.currentTiles.getMmPerPixel()
				/ surfaceState.mapZoomFactor) + surfaceState.getMapX());
		float screenY = (float) (surfaceState.userPositionY / (surfaceState.currentTiles.getMmPerPixel()
				/ surfaceState.mapZoomFactor) + surfaceState.getMapY());
		boolean moveX = false, moveY = false;
		// Only an axis on which the user is off screen is recentred: with width 800 and screenX
		// 900, mapX shifts by 400 - 900 = -500.
		if(screenX > getWidth() - touchBorder || screenX < 0)
			moveX = true;
		if(screenY > getHeight() - touchBorder || screenY < 0)
			moveY = true;
		if(moveX || moveY)
			scrollToPositionAnimated(moveX ? surfaceState.getMapX() + (getWidth()/2 - screenX) : surfaceState.getMapX(), 
					moveY ? surfaceState.getMapY() + (getHeight()/2 - screenY) : surfaceState.getMapY());
	}
	
	public void scrollToPositionAnimated(final float targetX, final float targetY) {
		final int startX = (int) surfaceState.getMapX();
		final int startY = (int) surfaceState.getMapY();
		if(scroller != null) {
			// Stops the scroller's current run so the new scroll starts from where the map is now.
			scroller.forceFinished(true);
		}
		scrollThread = new Thread("SurfaceScrollThread") {
			
			@Override
			public void run() {
				// No pause between frames; each step just follows the scroller's elapsed time over
				// 200 ms.
				final int frameDelay = 0;
				final int duration = 200;
				synchronized(scroller) {
					scroller.startScroll(startX, startY, (int)(targetX - startX), (int)(targetY - startY), duration);
					boolean scrollX = true, scrollY = true;
					while(scroller.computeScrollOffset()) {
						// Once an axis goes past the boundaries it stops following the scroller
						// for the rest of the scroll, and the loop ends when both have stopped.
						if(surfaceState.isOutOfBoundariesX()) {
							scrollX = false;
							surfaceState.adjustMapPosition();
						}
						if(surfaceState.isOutOfBoundariesY()) {
							scrollY = false;
							surfaceState.adjustMapPosition();
						}
						if(!scrollX && !scrollY)
							break;
						surfaceState.setMapXY(
								scrollX ? scroller.getCurrX() : surfaceState.getMapX(), 
								scrollY ? scroller.getCurrY() : surfaceState.getMapY());
						updatePainter();
						try {
							Thread.sleep(frameDelay);
						} catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
							break;
						}
					}
					// Checks once more at the end, because the user may have moved during the
					// scroll.
					if(surfaceState.lockOnUserPosition)
						checkUserPositionVisible();
				}
			}
		};
		scrollThread.start();
	}
	
	public void moveTo(int x, int y, boolean animate) {
		// Converts the target from metres to pixels and works out the offset that puts it at the
		// centre of the surface.
		MapOffset o = offsetForCenter(toMapUnits(x), toMapUnits(y));
		if (animate)
			scrollToPositionAnimated(o.offsetX, o.offsetY);
		else
			surfaceState.adjustMapPosition((int) o.offsetX, (int) o.offsetY);
	}
	
	private MapOffset offsetForCenter(int p1, int p2) {
		// The centre comes from the size stored in surfaceState, not from the view's own width and
		// height.
		int centerX = surfaceState.surfaceWidth / 2; 
		int centerY = surfaceState.surfaceHeight / 2;
		int dx = centerX - p1;
		int dy = centerY - p2;
		MapOffset o = new MapOffset();
		o.offsetX = dx;
		o.offsetY = dy;
		return o;
	}

	private class MapOffset {
		public float offsetX;
		public float offsetY;
	}
	
	public void moveBy(int x, int y, boolean animate) {
		// Shifts the current offset by the distance given in metres.
		if (animate)
			scrollToPositionAnimated(toMapUnits(x) + surfaceState.mapX, toMapUnits(y) + surfaceState.mapY);
		else
			surfaceState.adjustMapPosition((int) (surfaceState.mapX + toMapUnits(x)), (int) surfaceState.mapY + toMapUnits(y));
	}
	
	private int toMapUnits(int distanceInMeters) {
		// Metres become millimetres, then pixels at the current zoom: 5 m at 50 mm per pixel and
		// zoom 2 gives 5000 / 50 * 2 = 200.
		return (int) (distanceInMeters * 1000 / surfaceState.currentTiles.getMmPerPixel() * surfaceState.mapZoomFactor);
	}

	public OverlayPainter getSurfacePainter() {
		return surfacePainter;
	}
	
	public void scrollToZone(Zone z) {
		// Turns off automatic floor selection so it does not switch away from the zone's floor.
		surfaceState.autoSelect = false;
		surfaceState.setFloor(surfaceState.building.getFloorById(z.getFloorId()));
		Point p = zoneCenter(z);
		scrollToPositionAnimated(surfaceState.getMapX() + (getWidth()/2 - p.x), surfaceState.getMapY() + (getHeight()/2 - p.y));
	}
	
	private Point zoneCenter(Zone z) {
		List<Coordinate> coords = z.getZonePoints();
		float pX = 0.0f;
		float pY = 0.0f;
		// Each zone point is converted to screen pixels and then averaged, giving the centroid of
		// the vertices on screen.
		for(int i = 0; i < coords.size(); i++) {
			float xCoord = (float) (coords.get(i).x / (surfaceState.currentTiles.getMmPerPixel()
					/ surfaceState.mapZoomFactor) + surfaceState.getMapX());
			float yCoord = (float) (coords.get(i).y / (surfaceState.currentTiles.getMmPerPixel()
					/ surfaceState.mapZoomFactor) + surfaceState.getMapY());
			pX += xCoord;
			pY += yCoord;
		}
		// With no points the float division gives NaN, and casting NaN to int gives 0.
		pX /= coords.size();
		pY /= coords.size();
		return new Point((int) pX, (int) pY);
	}

}
