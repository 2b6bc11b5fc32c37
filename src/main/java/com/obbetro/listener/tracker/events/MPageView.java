/*
 * Page-view event: getEvent returns "pv", which MEvent.getPayload adds under key "e". The Builder
 * adds no setters and supplies only a new MPageView and itself to the inherited generic builder.
 */
package com.obbetro.listener.tracker.events;

import com.obbetro.listener.tracker.MTracker;

public class MPageView extends MEvent {

    protected final static String TAG = MTracker.class.getSimpleName();

    protected MPageView() {
        super();
    }

    protected String getEvent() {
        return "pv";
    }

    public static final class Builder extends MEvent.Builder<MPageView, Builder> {

        @Override
        protected MPageView getObject() {
            return new MPageView();
        }

        @Override
        protected Builder thisObject() {
            return this;
        }
    }
}
