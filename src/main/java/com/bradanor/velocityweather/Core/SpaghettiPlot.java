package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast tracks of active tropical storms, one {@link SpaghettiPlotModel} per model run.
 */
public class SpaghettiPlot {
    private final List<SpaghettiPlotModel> models = new ArrayList<>();

    public List<SpaghettiPlotModel> getModels() {
        return new ArrayList<>(models);
    }

    void addModel(SpaghettiPlotModel model) {
        models.add(model);
    }
}
