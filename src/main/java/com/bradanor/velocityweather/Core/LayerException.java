package com.bradanor.velocityweather.Core;

/**
 * Thrown by a map layer's services (markers, polylines, projection, camera) when the layer is
 * not attached to a loaded map.
 */
public class LayerException extends Exception {
    public LayerException(String message) {
        super(message);
    }
}
