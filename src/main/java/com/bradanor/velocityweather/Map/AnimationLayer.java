package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.ProductInstance;

import java.util.List;

/**
 * A layer whose data comes in time steps ({@link ProductInstance}s). An animated layer takes part
 * in the map's animation loop: the map builds its timeline from such a layer's time steps.
 */
public abstract class AnimationLayer extends Layer {

    /**
     * RADAR products are observations (every time step is in the past), FORECAST products are
     * predictions (only future time steps are kept).
     */
    public enum AnimationLayerType {
        RADAR,
        FORECAST
    }

    /**
     * The layer's time steps, a new list each call; index 0 is the one the map shows when not
     * animating (the newest observation, or the soonest forecast).
     */
    public abstract List<ProductInstance> getProductInstances();

    /**
     * Whether the layer follows the animation loop.
     */
    public abstract boolean isAnimated();

    /**
     * Minutes between time steps.
     */
    public abstract float getTimestep();
}
