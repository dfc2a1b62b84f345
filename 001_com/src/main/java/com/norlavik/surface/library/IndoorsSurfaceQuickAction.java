/*
 * Shows a labelled button over a point the user clicks on the map and calls a listener when the
 * button is pressed. initialize must run first: it inflates the view, adds it hidden to the
 * fragment's root layout and registers this object for either clicks or long clicks. Such a click,
 * when no quick action is active, calls setQuickActionOnClickListener. That method attaches
 * map-position, floor-change and surface-click handlers, which keep the button placed and visible
 * only on the right floor. Pressing the button, or a dismissing click, calls
 * removeQuickActionListener, which hides the view and detaches those handlers.
 */
package com.norlavik.surface.library;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norlavik.shared.Coordinate;

/**
 * Quick action helps the user to immediately trigger a callback after clicking a point on the map.
 * Therefore it adds a customizable button near the point and displays its label.
 * Only one quick action listener can be active at a time, otherwise
 * an {@link AssertionError} is thrown - see at {@link #setQuickActionOnClickListener(String, IndoorsSurfaceQuickAction.QuickActionOnClickListener, Coordinate)}
 */
public class IndoorsSurfaceQuickAction implements IndoorsSurface.OnSurfaceClickListener, IndoorsSurface.OnSurfaceLongClickListener {
	/**
	 * Listener interface for the quick action. Its method is called after clicking the button defined
	 * while instantiating. If initialized with a click action and a click is triggered somewhere else
	 * on the surface the quick action will be aborted.
	 */
	public interface QuickActionOnClickListener {
		/**
		 * Callback telling the user clicked the button of the quick action.
		 * @param position May be null if no position is available
		 */
		public void onClick(Coordinate position);
	}

	private Context context;
	private IndoorsSurfaceFragment fragment;
	private IndoorsSurface surface;
	private SurfaceState surfaceState;

	private Button actionButton;
	private ViewGroup parentLayout;
	private ViewGroup actionView;

	private SurfaceClickHandler clickHandler = new SurfaceClickHandler();
	private MapPositionHandler mapPositionHandler = new MapPositionHandler();
	private FloorChangeHandler floorChangeHandler = new FloorChangeHandler();

	/**
	 * Point the button marks. hasTarget is true when that point came with activation, so the next
	 * surface click dismisses the button instead of moving it.
	 */
	private Coordinate targetCoordinate;
	private boolean hasTarget;

	private QuickActionOnClickListener activeListener;
	private QuickActionOnClickListener configuredListener;
	private String label;
	private boolean longClick;

	public IndoorsSurfaceQuickAction(Context context, IndoorsSurfaceFragment hostFragment) {
		super();
		this.context = context;
		fragment = hostFragment;
		surfaceState = fragment.getSurfaceState();
		surface = fragment.getIndoorsSurface();
	}

	public void initialize(String label, QuickActionOnClickListener listener, int layoutId, int buttonId, boolean longClick) {
		this.label = label;
		this.configuredListener = listener;
		this.longClick = longClick;
		parentLayout = fragment.getRootLayout();
		actionView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
		actionButton = (Button) actionView.findViewById(buttonId);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener gets whatever point is set, possibly null, and the quick action
				// ends after every press.
				if(activeListener != null) {
					activeListener.onClick(targetCoordinate);
				}
				removeQuickActionListener();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		parentLayout.addView(actionView, params);
		actionView.setVisibility(View.INVISIBLE);
		// Only the kind of click chosen here starts a quick action, and remove relies on the same
		// flag to unregister.
		if(longClick) {
			surface.registerOnSurfaceLongClickListener(this);
		} else {
			surface.registerOnSurfaceClickListener(this);
		}
	}

	public void remove() {
		if(isQuickActionActive()) {
			removeQuickActionListener();
		}
		if(actionView != null) {
			parentLayout.removeView(actionView);
		}
		if(longClick) {
			surface.removeOnSurfaceLongClickListener(this);
		} else {
			surface.removeOnSurfaceClickListener(this);
		}
	}

	@Override
	public void onLongClick(Coordinate position) {
		if(longClick && !isQuickActionActive()) {
			setQuickActionOnClickListener(label, configuredListener, position);
		}
	}

	@Override
	public void onClick(Coordinate coordinate) {
		if(!longClick && !isQuickActionActive()) {
			setQuickActionOnClickListener(label, configuredListener, coordinate);
		}
	}

	public void setQuickActionOnClickListener(String label, QuickActionOnClickListener listener, Coordinate targetCoordinate) {
		// Only one session may run at a time. The click entry points check isQuickActionActive
		// first, so only direct callers can reach this throw.
		if (activeListener != null) {
			throw new AssertionError(
					"only one quick action listener may be registered at a time");
		}
		actionView.setVisibility(View.INVISIBLE);
		this.targetCoordinate = null;
		this.activeListener = listener;
		actionButton.setText(label);
		surfaceState.registerMapPositionListener(mapPositionHandler);
		surfaceState.registerFloorChangeListener(floorChangeHandler);
		surface.registerOnSurfaceClickListener(clickHandler);
		// hasTarget is set only after the handler call, because the handler would otherwise treat
		// this first placement as a dismissing click. With no target, the next surface click
		// places the button and later clicks keep moving it.
		if(targetCoordinate != null) {
			clickHandler.onClick(targetCoordinate);
			hasTarget = true;
		} else {
			hasTarget = false;
		}
	}

	public boolean isQuickActionActive() {
		return activeListener != null;
	}

	public void removeQuickActionListener() {
		actionView.setVisibility(View.INVISIBLE);
		targetCoordinate = null;
		activeListener = null;
		hasTarget = false;
		surfaceState.removeMapPositionListener(mapPositionHandler);
		surfaceState.removeFloorChangeListener(floorChangeHandler);
		surface.removeOnSurfaceClickListener(clickHandler);
	}

	private class SurfaceClickHandler implements IndoorsSurface.OnSurfaceClickListener {
		@Override
		public void onClick(Coordinate coordinate) {
			// With a given target, any click elsewhere ends the quick action; otherwise the
			// clicked point becomes the target and the button moves there.
			if(hasTarget) {
				removeQuickActionListener();
			} else {
				targetCoordinate = coordinate;
				updateActionPosition(surfaceState);
				actionView.setVisibility(View.VISIBLE);
			}
		}

	}

	private class MapPositionHandler implements SurfaceState.MapPositionListener {
		@Override
		public void positionUpdate(final SurfaceState state) {
			// Map updates may arrive on another thread, and views must be changed on the main
			// thread, so the update is posted to the surface's queue.
			if(Looper.myLooper() != Looper.getMainLooper()) {
				fragment.getIndoorsSurface().post(new Runnable() {
					@Override
					public void run() {
						updateActionPosition(state);
					}
				});
			} else {
				updateActionPosition(state);
			}
		}
	}

	private class FloorChangeHandler implements SurfaceState.FloorChangeListener {
		@Override
		public void floorChanged(final SurfaceState state) {
			// The button shows only while the displayed floor matches the target's level, held in
			// its z.
			if(targetCoordinate != null && targetCoordinate.z == state.currentFloor.getLevel()) {
				actionView.setVisibility(View.VISIBLE);
			} else {
				actionView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateActionPosition(SurfaceState state) {
		if(targetCoordinate == null) {
			return;
		}
		// At density 2.0 the scale is 2.0, giving a 300 by 140 px box.
		final float scale = context.getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (scale * 150.0f), (int) (scale * 70.0f));
		// Reads the map offset, zoom and tiles under the state's lock so they belong to one
		// update; without tiles the previous layout is kept. Example: mapX 10, x 2000 mm, zoom 1
		// and 20 mm per pixel give 10 + 100 = 110.
		synchronized(state) {
			if(state.currentTiles == null) return;
			params.leftMargin = (int) (state.getMapX() + ((float)targetCoordinate.x * state.mapZoomFactor) / (float)state.currentTiles.getMmPerPixel());
			params.topMargin = (int) (state.getMapY() + ((float)targetCoordinate.y * state.mapZoomFactor) / (float)state.currentTiles.getMmPerPixel());

		}
		int buttonWidth = actionButton.getWidth();
		int buttonHeight = actionButton.getHeight();
		// Shifting left by half the width and up by the full height puts the button's bottom
		// centre on the point: an 80 px wide button at 110 starts at 70.
		buttonWidth /= 2;
		params.leftMargin -= buttonWidth;
		params.topMargin -= buttonHeight;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		actionView.setLayoutParams(params);
	}
}
