/*
 * A retained Android fragment that hosts the indoor map surface view and ties it to the
 * positioning service. The constructor puts the fragment in place as the builder's passive service
 * callback, so connected() and onError() reach it first and are then passed on to whatever
 * callback was set before. After connected() has fired, onStart and onStop attach and detach the
 * surface listener and the user interaction listener, and onDestroy tears down the surface and
 * releases the service instance. Most public methods write flags into the shared SurfaceState and
 * then ask the surface to repaint.
 */
package com.norlavik.surface.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.IndoorsCoordinateUtil;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.SurfaceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ValidFragment")
public class IndoorsSurfaceFragment extends Fragment implements IndoorsServiceCallback {

  /**
   * The anonymous subclass's enclosing class resolves to this fragment, so the logger is named
   * after it without writing the class literal.
   */
  private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

  /**
   * Built once in onCreateView and reused each time the view is recreated, because the retained
   * instance outlives its views.
   */
  private FrameLayout rootLayout;
  
  private IndoorsFactory.Builder indoorsBuilder;
  private IndoorsSurfaceFactory.Builder surfaceBuilder;
  
  private IndoorsSurface surface;
  
  /**
   * Obtained from the surface builder, so view mode and settings changes made here land in the
   * same state object.
   */
  private SurfaceState surfaceState;
  
  /**
   * The callback the caller had set on the builder before this fragment took its place; may be
   * null, which is why every forward checks it.
   */
  private IndoorsServiceCallback passiveCallback; 
  
  private Indoors indoors;
  
  /**
   * Becomes true only in connected() and false in onDestroy; it guards every call on indoors,
   * which stays null until then.
   */
  private boolean connected;
  
  @SuppressLint("ValidFragment")
  public IndoorsSurfaceFragment(IndoorsFactory.Builder indoorsBuilder, IndoorsSurfaceFactory.Builder surfaceBuilder, IndoorsSurface surface) {
    this.indoorsBuilder = indoorsBuilder;
    this.surfaceBuilder = surfaceBuilder;
    this.surface = surface;
    surfaceState = surfaceBuilder.getSurfaceState();
    // Must be read before the next line overwrites it; in the other order passiveCallback would
    // point at this fragment and onError would call itself endlessly.
    passiveCallback = indoorsBuilder.getPassiveServiceCallback();
    indoorsBuilder.setPassiveServiceCallback(this); // replace callback with ours and hand it back to the library, to forward all callbacks to us.
    // Keeps the fragment, with its surface, state and connection, alive across activity
    // recreation, which is why onAttach has to swap in the new activity as listener.
    setRetainInstance(true);
  }
  
  /**
   * On reattach after recreation, the new activity is a different object of the same class, so it
   * replaces the stale user interaction listener; the cast requires the activity to implement
   * IndoorsLocationListener.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);    
    // if activity == new activity or old activity
    if (activity == indoorsBuilder.getUserInteractionListener()) {
      // listener is already set up -> do nothing, i.e. when fragment isn't destroyed.
      return;
    }
    // if type is still the same, activity is just recreated
    if (activity.getClass().equals(indoorsBuilder.getUserInteractionListener().getClass())) {
      // then set new/current activity as new UserInteractionListener
      indoorsBuilder.setUserInteractionListener((IndoorsLocationListener) activity);
    } else {
      // fragment is attached to a completely different activity type, which we can't do anything about here (something is probably wrong).
      logger.warn("activity (re-)attached which is not the same as the UserInteractionListener. if the activity is recreated callbacks probably won't trigger anymore!");
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();

    // Registration is paired with removal in onStop, so listeners receive positions only while the
    // fragment is started and only once the service has connected.
    if (connected) {
      indoors.registerLocationListener(indoorsBuilder.getSurfaceListener());
      indoors.registerLocationListener(indoorsBuilder.getUserInteractionListener());
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // On later calls the existing wrapper is returned; onDestroyView has already detached it from
    // its old container, so it can be added to the new one.
    if (rootLayout == null) {
      rootLayout = new FrameLayout(getActivity());
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      rootLayout.addView(surface, layoutParams);
    }
    return rootLayout;
  }
  
  @Override
  public void onStop() {
    super.onStop();

    if (connected) {
      indoors.removeLocationListener(indoorsBuilder.getSurfaceListener());
      indoors.removeLocationListener(indoorsBuilder.getUserInteractionListener());
    }
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A view can have only one parent, so the layout is detached here; otherwise adding it again
    // in the next onCreateView would throw an IllegalStateException.
    if (surface != null) {
      ViewGroup parent = (ViewGroup) rootLayout.getParent();
      if (parent != null) {
        parent.removeView(rootLayout);
      }
    }
  }
  
  @Override
  public void onDestroy() {
    // Teardown order: surface listener, then surface, then the service calls that need a live
    // connection, then release of the factory instance keyed by the service callback.
    super.onDestroy();
    
    ((SurfaceListener) indoorsBuilder.getSurfaceListener()).destroy();
    surface.destroySurface();
    
    if (connected) {
      indoors.disableEvaluationMode();
      indoors.stopDirectNet();
    }
    
    connected = false;
    // Runs even if connected() never fired, so the factory instance is released in either case.
    IndoorsFactory.releaseInstance(indoorsBuilder.getServiceCallback());
  }
  
  
  // ================== //
  // === Public API === //
  // ================== //
  
  public void updateSurface() {
    surface.updatePainter();
  }

  public void setAutoSelectFloor(boolean autoSelectFloor) {
    surfaceState.autoSelect = autoSelectFloor;
  }

  /**
   * Modes add to each other rather than replace one another; only DEFAULT clears the others, and
   * it does not restore the zoom limits widened by DEBUG. Every branch ends in a repaint.
   */
  public void setViewMode(ViewMode viewMode) {
    switch (viewMode) {
    case DEFAULT:
      applyDefaultViewMode();
      break;
    case DEBUG:
      surfaceState.debugEnabled = true;
      surfaceState.mapZoomFactorMinimum = 0f;
      surfaceState.mapZoomFactorMaximum = Float.MAX_VALUE;
      break;
    case OVERVIEW:
      surfaceState.setMapOverView(true);
      surfaceState.selectFittingBackground();
      surfaceState.adjustMapPosition();
      break;
    // centerUserPosition also turns auto-select on, and it returns false without moving the map if
    // no floor level is known yet.
    case LOCK_ON_ME:
      surfaceState.lockOnUserPosition = true;
      surfaceState.selectFittingBackground();
      surfaceState.adjustMapPosition();

      centerUserPosition();
      setAutoSelectFloor(true);
      break;
    case HIDE_USER_POSITION:
      setUserPositionHidden(true);
      break;
    case HIGHLIGHT_CURRENT_ZONE:
      highlightCurrentZone(true);
      break;
    case HIGHLIGHT_ALL_ZONES:
      surfaceState.paintAllZones = true;
      break;
    }
    updateSurface();
  }

  private void highlightCurrentZone(boolean enable) {
    IndoorsLocationListener indoorsSurfaceLocationListener = indoorsBuilder.getSurfaceListener();
    // The highlight and hide flags exist only on SurfaceListener; with any other listener type,
    // the call is silently ignored.
    if (indoorsSurfaceLocationListener instanceof SurfaceListener)
      ((SurfaceListener) indoorsSurfaceLocationListener).setHighlightCurrentZone(enable);
  }

  private void setUserPositionHidden(boolean enable) {
    IndoorsLocationListener indoorsSurfaceLocationListener = indoorsBuilder.getSurfaceListener();
    if (indoorsSurfaceLocationListener instanceof SurfaceListener)
      ((SurfaceListener) indoorsSurfaceLocationListener).setHideUserPosition(enable);
  }

  private void applyDefaultViewMode() {
    surfaceState.debugEnabled = false;
    surfaceState.setMapOverView(false);
    surfaceState.lockOnUserPosition = false;
    surfaceState.paintAllZones = false;

    highlightCurrentZone(false);
    setUserPositionHidden(false);

    surfaceState.selectFittingBackground();
    surfaceState.adjustMapPosition();
  }

  /**
   * Integer.MIN_VALUE and Integer.MAX_VALUE in lastFloorLevelSelectedByLibrary both mean no known
   * floor. The method returns true only when a level is known and a building is loaded, though
   * auto-select stays on in every case.
   */
  public boolean centerUserPosition() {
    surfaceState.autoSelect = true; // centering the position requires auto select
    if (surfaceState.lastFloorLevelSelectedByLibrary != Integer.MIN_VALUE
        && surfaceState.lastFloorLevelSelectedByLibrary != Integer.MAX_VALUE) {
      if (surfaceState.building != null) {
        surfaceState.setFloor(surfaceState.building.getFloorByLevel(surfaceState.lastFloorLevelSelectedByLibrary));
        surface.checkUserPositionVisible();
        return true;
      }

    } else { // there is no position known (yet)
      logger.debug("no position known");
    }

    return false;
  }

  // settings
  public void setMaximumZoomFactor(float zoomFactor) {
    surfaceState.mapZoomFactorMaximum = zoomFactor;
  }

  public void setMinimumZoomFactor(float zoomFactor) {
    surfaceState.mapZoomFactorMinimum = zoomFactor;
  }

  public void setShowAllZones(boolean showAll) {
    surfaceState.paintAllZones = showAll;
    updateSurface();
  }

  public void setFloor(int level) {
    // Turns auto-select off so that a floor the user picks is kept; centerUserPosition and
    // LOCK_ON_ME are what turn it back on.
    surfaceState.autoSelect = false;
    surfaceState.setFloor(surfaceState.building.getFloorByLevel(level));
    updateSurface();
  }

  public List<Floor> getFloors() {
    return surfaceState.building.getFloors();
  }

  public Floor getCurrentFloor() {
    return surfaceState.currentFloor;
  }

  public Building getBuilding() {
    return surfaceState.building;
  }

  public List<Zone> getZones() {
    return surfaceState.zones;
  }

  public List<Zone> getCurrentZones() {
    // A read-only view: callers cannot change the list, but they do see later changes that the
    // surface makes to it.
    return Collections.unmodifiableList(surfaceState.tempHighlightedZones);
  }

  // == position stuff
  public Coordinate getCurrentUserPosition() {

    // The casts truncate toward zero, so an x of 1234.9 becomes 1234; the z value is the floor
    // level last selected by the library.
    Coordinate result = new Coordinate(
        (int) surfaceState.userPositionX, 
        (int) surfaceState.userPositionY, 
        surfaceState.lastFloorLevelSelectedByLibrary);
    
    if (isValidCoordinate(result)) {
      return result;
    }
    return null;
  }
  
  private boolean isValidCoordinate(Coordinate coordinate) {
    // MAX_VALUE in any axis, or MIN_VALUE in z, marks an unknown position; for example, z =
    // Integer.MIN_VALUE makes getCurrentUserPosition return null.
    if(coordinate.x == Integer.MAX_VALUE || coordinate.y == Integer.MAX_VALUE || coordinate.z == Integer.MAX_VALUE || coordinate.z == Integer.MIN_VALUE) {
      return false;
    }
    return true;
  }

  public GeoCoordinate getCurrentUserGpsPosition() {
    // The position passed in may be null when no position is known; a null Location leads to a
    // null result.
    Location location = IndoorsCoordinateUtil.toGeoLocation(getCurrentUserPosition(), getBuilding());
    if (location != null) {
      // Starts from zeros and then copies latitude, longitude and altitude from the converted
      // Location.
      GeoCoordinate geoCoordinate = new GeoCoordinate(0, 0, 0d);
      geoCoordinate.setLatitude(location.getLatitude());
      geoCoordinate.setLongitude(location.getLongitude());
      geoCoordinate.setAltitude(location.getAltitude());
      return geoCoordinate;
    }
    return null;
  }

  public void routeTo(Coordinate coordinate, final boolean clearExistingPaths) {
    Coordinate userPosition = getCurrentUserPosition();
    // Does nothing when no user position is known or the target is null; no error is reported in
    // those cases.
    if (userPosition != null && coordinate != null) {
      indoors.getRouteAToB(userPosition, coordinate, new RoutingCallback() {

        public void setRoute(ArrayList<Coordinate> routePoints) {
          // clearExistingPaths decides whether this route replaces the stored paths or is added to
          // them, and the repaint then shows the result.
          surfaceState.setRoutingPath(routePoints, clearExistingPaths);
          surface.updatePainter();
        }

        public void onError(IndoorsException error) {
         // Routing errors go to the user interaction listener, if one is set, not to the passive
         // callback.
         if (indoorsBuilder.getUserInteractionListener() != null) {
           indoorsBuilder.getUserInteractionListener().onError(error);
         }
        }
      });
    }

  }
  
  public void zoomIn() {
    surface.zoomIn();
  }
  
  public void zoomOut() {
    surface.zoomOut();
  }

  // ==================================== //
  // === listeners for extra callbacks === //
  // ==================================== //
  
  public void registerOnSurfaceClickListener(
      IndoorsSurface.OnSurfaceClickListener onSurfaceClickListener) {
    surface.registerOnSurfaceClickListener(onSurfaceClickListener);
  }
  
  public void removeOnSurfaceClickListener(
      IndoorsSurface.OnSurfaceClickListener onSurfaceClickListener) {
    surface.removeOnSurfaceClickListener(onSurfaceClickListener);
  }
  
  public void registerOnSurfaceLongClickListener(IndoorsSurface.OnSurfaceLongClickListener onSurfaceLongClickListener) { 
    surface.registerOnSurfaceLongClickListener(onSurfaceLongClickListener);
  }
  
  public void removeOnSurfaceLongClickListener(IndoorsSurface.OnSurfaceLongClickListener onSurfaceLongClickListener) {
    surface.removeOnSurfaceLongClickListener(onSurfaceLongClickListener);
  }
  
  public boolean addOverlay(IndoorsSurfaceOverlay overlay) {
    return surface.addOverlay(overlay);
  }
  
  public boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
    return surface.removeOverlay(overlay);
  }
  
  // ============================= //
  // === passive service callback //
  // ============================= //
  
  public void onError(IndoorsException error) {
    // Errors are passed on to the callback the caller had originally set on the builder.
    if (passiveCallback != null) {
      passiveCallback.onError(error);      
    }
  }

  public void connected() {
    connected = true;
    // The service instance comes from the factory only now, so getIndoors() returns null before
    // connection.
    indoors = IndoorsFactory.getInstance();

    if (passiveCallback != null) {
      passiveCallback.connected();      
    }
  }
  
  // =============== //
  // === getters === //
  // =============== //
  
  public FrameLayout getRootLayout() {
    return rootLayout;
  }
  
  /**
   * Null until connected() has run.
   */
  public Indoors getIndoors() {
    return indoors;
  }
  
  @Deprecated
  public IndoorsSurface getIndoorsSurface() {
    return surface;
  }
  
  @Deprecated
  public SurfaceState getSurfaceState() {
    return surfaceState;
  }

}
