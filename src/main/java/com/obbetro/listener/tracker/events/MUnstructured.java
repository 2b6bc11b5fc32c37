/*
 * Unstructured event tagged "ue". Its Builder adds an event name under "ue_na" and custom JSON
 * data under "ue_px"/"ue_pr" to the common page fields inherited from MEvent.Builder.
 */
package com.obbetro.listener.tracker.events;

import com.obbetro.listener.tracker.MTracker;
import com.obbetro.listener.tracker.MUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MUnstructured extends MEvent {

    protected final static String TAG = MTracker.class.getSimpleName();

    protected MUnstructured() {
        super();
    }

    protected String getEvent() {
        return "ue";
    }

    public static final class Builder extends MEvent.Builder<MUnstructured, Builder> {

        @Override
        protected MUnstructured getObject() {
            return new MUnstructured();
        }

        @Override
        protected Builder thisObject() {
            return this;
        }

        /**
         * Uses the same addMap call as MEvent.Builder.context, only with the event-specific key
         * pair.
         */
        public Builder unstructuredContext(Map<String, Object> context) {
            payload.addMap(context, true, "ue_px", "ue_pr");
            return thisObject;
        }

        /**
         * The string must parse to a JSON object, since it is cast to JSONObject. On a
         * JSONException the error is printed and the builder is returned without the context.
         */
        public Builder unstructuredContext(String context) {
            try {
                Object json = new JSONTokener(context).nextValue();
                unstructuredContext(MUtil.toMap((JSONObject) json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return thisObject;
        }

        /**
         * Unstructured event name.
         *
         * @param name the event name
         */
        public Builder unstructuredName(String name) {
            payload.add("ue_na", name);
            return this;
        }
    }
}
