package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour scale of a product: the colours from low to high and the labelled steps.
 */
public class Legend {
    int[] colors = new int[0];
    List<LegendItem> items = new ArrayList<>();

    public static class LegendItem {
        public final String value;
        public final int color;

        public LegendItem(String value, int color) {
            this.value = value;
            this.color = color;
        }
    }

    /**
     * ARGB colours, low to high.
     */
    public int[] getColors() {
        return colors.clone();
    }

    public List<LegendItem> getItems() {
        return new ArrayList<>(items);
    }
}
