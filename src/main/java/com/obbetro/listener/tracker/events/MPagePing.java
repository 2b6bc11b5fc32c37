package com.obbetro.listener.tracker.events;

import com.obbetro.listener.tracker.MTracker;

public class MPagePing extends MEvent {

    protected final static String TAG = MTracker.class.getSimpleName();

    protected MPagePing() {
        super();
    }

    protected String getEvent() {
        return "pp";
    }

    public static final class Builder extends MEvent.Builder<MPagePing, Builder> {

        @Override
        protected MPagePing getObject() {
            return new MPagePing();
        }

        @Override
        protected Builder thisObject() {
            return this;
        }

        /**
         * Page Ping Event (PPEV): sent as "TOUCH" followed by the given count.
         *
         * @param event the touch count
         */
        public Builder touchEvent(Integer event) {
            payload.add("pp_ev", "TOUCH" + event.toString());
            return this;
        }
    }
}
