package com.bradanor.velocityweather.Map;

/**
 * Settings a {@link Layer} is loaded with: its z-index (layers and their map objects with a higher
 * z-index are drawn above lower ones) and its opacity (0 transparent to 1 opaque).
 */
public class LayerOptions {

    private float zIndex = 0f;
    private float opacity = 1f;

    public LayerOptions() {
    }

    public LayerOptions setZIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    public LayerOptions setOpacity(float opacity) {
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        return this;
    }

    public float getOpacity() {
        return opacity;
    }
}
