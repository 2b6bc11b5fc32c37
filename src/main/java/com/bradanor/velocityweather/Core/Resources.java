package com.bradanor.velocityweather.Core;

import android.content.Context;

import com.telsavio.gridview.app.R;

/**
 * Drawable ids of the SDK's images. Condition icons share the app's icon names (e.g. "rain",
 * "clear_day"); tropical icons are named "vw_tropical_base_TYPE" / "vw_tropical_fan_TYPE" per storm
 * type (td, ts, hu, mh, ...), falling back to the "td" images.
 */
public class Resources {
    private static final String DRAWABLE = "drawable";

    /**
     * The icon of a weather code (a number as text); a null daylight counts as day. The "na" icon
     * stands for unknown codes; 0 when no icon exists.
     */
    public static int getConditionImageId(Context context, String weatherCode, Boolean daylight) {
        boolean day = daylight == null || daylight;
        String name;
        int code;
        try {
            code = Integer.parseInt(weatherCode == null ? "" : weatherCode.trim());
        } catch (NumberFormatException e) {
            code = -1;
        }
        // Codes 2000-2099 are the same conditions as 0-99.
        if (code >= 2000 && code < 2100) {
            code -= 2000;
        }
        switch (code) {
            case 2: case 3: name = "fog"; break;
            case 4: case 5: name = "smoky"; break;
            case 6: case 9000: case 9001: case 9101: case 9102: case 9103: case 9104: case 9105: case 9106: case 9107:
                name = day ? "clear_day" : "clear_night"; break;
            case 11: name = "hail"; break;
            case 12: name = "flurries"; break;
            case 13: name = "scattered_showers"; break;
            case 14: name = "rain"; break;
            case 16: case 17: name = "snow"; break;
            case 18: case 28: case 29: case 30: name = "sleet"; break;
            case 19: case 20: name = "freezing_rain"; break;
            case 21: case 9201: name = "thunderstorm"; break;
            case 22: case 23: name = "thundershowers"; break;
            case 24: case 25: case 27: case 9200: name = "snow_rain_mix"; break;
            case 26: name = "sleet_mix"; break;
            case 9002: case 9003: case 9004: name = day ? "partly_cloudy_day" : "partly_cloudy_night"; break;
            case 9005: name = "cloudy"; break;
            case 9100: name = "windy"; break;
            default: name = "na"; break;
        }
        int id = identifier(context, name);
        return id != 0 ? id : identifier(context, "na");
    }

    public static int getCompassImageId() {
        return R.drawable.vw_compass;
    }

    public static int getHunterAirplaneImageId() {
        return R.drawable.vw_hunter_airplane;
    }

    public static int getHunterCirclesImageId() {
        return R.drawable.vw_hunter_circles;
    }

    public static int getPositiveLightningStrikeImageId() {
        return R.drawable.vw_lightning_positive;
    }

    public static int getNegativeLightningStrikeImageId() {
        return R.drawable.vw_lightning_negative;
    }

    /**
     * The marker of a storm's current position for its type.
     */
    public static int getTropicalBaseImageId(Context context, String type) {
        int id = type == null ? 0 : identifier(context, "vw_tropical_base_" + type.toLowerCase(java.util.Locale.US));
        return id != 0 ? id : R.drawable.vw_tropical_base_td;
    }

    /**
     * The rotating "fan" drawn around a storm's position for its type.
     */
    public static int getTropicalFanImageId(Context context, String type) {
        int id = type == null ? 0 : identifier(context, "vw_tropical_fan_" + type.toLowerCase(java.util.Locale.US));
        return id != 0 ? id : R.drawable.vw_tropical_fan_td;
    }

    private static int identifier(Context context, String name) {
        return context.getResources().getIdentifier(name, DRAWABLE, context.getPackageName());
    }
}
