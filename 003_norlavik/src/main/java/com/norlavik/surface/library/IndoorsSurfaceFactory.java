/*
 * Assembles an IndoorsSurfaceFragment from an IndoorsFactory.Builder, an optional SurfaceState and
 * an optional painter configuration, filling in defaults for the last two. build creates the
 * surface view, registers a UserLocationController as the surface listener, adds a default
 * interaction listener if none is set and then builds the indoors library. After build, every
 * setter throws.
 */
package com.norlavik.surface.library;

import android.content.Context;

import com.norlavik.library.IndoorsFactory;
import com.norlavik.surface.UserLocationController;

public class IndoorsSurfaceFactory {

	public static class Builder {
		
		private IndoorsFactory.Builder indoorsBuilder;
		private SurfaceState surfaceState;
		private SurfacePainterConfiguration painterConfiguration;
		private boolean built;
		
		/**
		 * The surface state and painter configuration must be in place before the surface is
		 * created, since its constructor takes both.
		 */
		public IndoorsSurfaceFragment build() {
			
			// set surface state
			
			if(surfaceState == null) {
				surfaceState = new SurfaceState();
				surfaceState.orientedNaviArrow = true;
				surfaceState.autoSelect = true;
			}
			
			// set painter configuration
			
			if(painterConfiguration == null) {
				painterConfiguration = DefaultSurfacePainterConfiguration.getConfiguration();
			}
			
			// get indoors builder
			
			if(indoorsBuilder == null) {
				// The indoors builder is required because it supplies the Context and receives the
				// listeners.
				throw new IllegalStateException("no indoorsBuilder set");
			}
			Context context = indoorsBuilder.getContext();
			
			// create surface
			
			IndoorsSurface indoorsSurface = new IndoorsSurface(context, surfaceState, painterConfiguration);
			indoorsSurface.setKeepScreenOn(true);
			IndoorsSurfaceFragment indoorsSurfaceFragment = new IndoorsSurfaceFragment(indoorsBuilder, this, indoorsSurface);
			// The controller gets the surface and its state so location updates from the library
			// can drive the map.
			indoorsBuilder.setSurfaceListener(new UserLocationController(context, indoorsSurface, surfaceState));
			if(indoorsBuilder.getUserInteractionListener() == null) {
				indoorsBuilder.setUserInteractionListener(new UserInteractionListenerImpl(context));
			}
			
			// build indoors
			indoorsBuilder.build();
			
			// Only the setters check this flag, so build itself is not blocked from running a
			// second time.
			built = true;
			return indoorsSurfaceFragment;
			
		}
	
		private void checkNotBuilt() {
			// Called first by each setter, so configuration cannot change after build.
			if(built) {
				throw new IllegalStateException("ExampleNav has already been built! Do not attempt to change the Builder after calling build()");
			}
		}
		
		public Builder setSurfaceState(SurfaceState surfaceState) {
			checkNotBuilt();
			this.surfaceState = surfaceState;
			return this;
		}
		
		public SurfaceState getSurfaceState() {
			return surfaceState;
		}
		
		public Builder setSurfacePainterConfiguration(SurfacePainterConfiguration painterConfiguration) {
			checkNotBuilt();
			this.painterConfiguration = painterConfiguration;
			return this;
		}
		
		public SurfacePainterConfiguration getSurfacePainterConfiguration() {
			return painterConfiguration;
		}
		
		public IndoorsFactory.Builder getIndoorsBuilder() {
			return indoorsBuilder;
		}
		
		public Builder setIndoorsBuilder(IndoorsFactory.Builder indoorsBuilder) {
			checkNotBuilt();
			this.indoorsBuilder = indoorsBuilder;
			return this;
		}
		
	}

}
