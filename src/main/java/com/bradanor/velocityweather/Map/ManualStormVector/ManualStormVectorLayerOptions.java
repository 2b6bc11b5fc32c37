package com.bradanor.velocityweather.Map.ManualStormVector;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a {@link ManualStormVectorLayer}: drawn above the map products, below the pin.
 */
public class ManualStormVectorLayerOptions extends LayerOptions {

    public ManualStormVectorLayerOptions() {
        setZIndex(900);
    }
}
