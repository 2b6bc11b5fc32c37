/*
 * Each method checks the shared level before formatting, so a message the level filters out costs
 * no String.format call. A higher setting includes every lower one.
 */
package com.obbetro.listener.tracker;

import android.util.Log;

/**
 * Tracker logging with a level: messages are String.format patterns, written with android.util.Log
 * when the level allows them.
 */
public class MLogger {

    /**
     * Declaration order is the verbosity order: compareTo ranks OFF lowest, so e logs at ERROR,
     * DEBUG and VERBOSE, and nothing logs at OFF.
     */
    public enum LogLevel {
        OFF, ERROR, DEBUG, VERBOSE
    }

    /**
     * Volatile so a level set on one thread is seen by logging calls on the others.
     */
    private static volatile LogLevel level = LogLevel.OFF;

    public static void updateLogLevel(LogLevel newLevel) {
        // A null level falls back to OFF, so the compareTo calls never run on null.
        level = newLevel != null ? newLevel : LogLevel.OFF;
    }

    public static void e(String tag, String message, Object... args) {
        if (level.compareTo(LogLevel.ERROR) >= 0) {
            Log.e(tag, format(message, args));
        }
    }

    public static void d(String tag, String message, Object... args) {
        if (level.compareTo(LogLevel.DEBUG) >= 0) {
            Log.d(tag, format(message, args));
        }
    }

    public static void v(String tag, String message, Object... args) {
        if (level.compareTo(LogLevel.VERBOSE) >= 0) {
            Log.v(tag, format(message, args));
        }
    }

    private static String format(String message, Object... args) {
        // With no args the message is returned as is, so a literal percent sign is not read as a
        // format specifier: e(tag, "50%") logs 50% instead of making String.format throw.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
