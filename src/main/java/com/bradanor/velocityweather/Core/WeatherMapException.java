package com.bradanor.velocityweather.Core;

/**
 * Thrown by the weather map when a layer cannot be created or added.
 */
public class WeatherMapException extends Exception {
    public WeatherMapException(String message) {
        super(message);
    }

    public WeatherMapException(String message, Throwable cause) {
        super(message, cause);
    }
}
