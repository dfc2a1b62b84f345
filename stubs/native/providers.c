/* Stand-in for the absent native positioning engine libIndoorsLocator: the native side of the Java
 * providers (directors) that the engine's InputManager drives: bluetooth.RadioProviderImpl (IRadioProvider),
 * sensor.AndroidSensorProvider (ISensorProvider), location.AndroidLocationProvider (ILocationProvider). */
#include "indoors.h"

DIRECTOR_NATIVES(IRadioProvider, director)
DIRECTOR_NATIVES(ISensorProvider, director)
DIRECTOR_NATIVES(ILocationProvider, director)
