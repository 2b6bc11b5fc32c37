package com.obbetro.listener.tracker.events;

import android.text.TextUtils;

import com.obbetro.listener.tracker.MLogger;
import com.obbetro.listener.tracker.MPayload;
import com.obbetro.listener.tracker.MTracker;
import com.obbetro.listener.tracker.MUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class MEvent {

    protected MPayload payload = null;

    protected MEvent() {
    }

    public MPayload getPayload()
    {
        payload.add("e", getEvent());
        return payload;
    }

    protected abstract String getEvent();

    public static abstract class Builder <T extends MEvent, B extends Builder<T, B>>
    {
        protected final static String TAG = MTracker.class.getSimpleName();

        protected final MPayload payload = new MPayload();
        protected T object;
        protected B thisObject;

        protected Builder()
        {
            object = getObject();
            thisObject = thisObject();
        }

        /**
         * Page URL: currently viewed page.
         *
         * @param pageUrl the URL
         */
        public B pageUrl(String pageUrl) {
            payload.add("url", pageUrl);
            return thisObject;
        }

        /**
         * Page Title: Title of the page. Usually found in the HTML `title` tag.
         *
         * @param pageTitle the title
         */
        public B pageTitle(String pageTitle) {
            payload.add("page", pageTitle);
            return thisObject;
        }

        /**
         * Referrer: URL of the previous page.
         *
         * @param referrer the referrer
         */
        public B referrer(String referrer) {
            payload.add("refr", referrer);
            return thisObject;
        }

        /**
         * User ID: Used to set a custom user id (e.g. database user id). More info https://github.com/snowplow/snowplow/wiki/Setting-a-user-ID
         *
         * @param userId the user iD
         */
        public B userId(String userId) {
            payload.add("uid", userId);
            return thisObject;
        }

        /**
         * Page Section: Used for regrouping articles by section, e.g. use "foot" for football-related contents, "basket" for basketball, "us" for US news, etc.
         *
         * @param section the section
         */
        public B section(String section) {
            payload.add("sec", section);
            return thisObject;
        }

        /**
         * Article Authors: List of authors' names, sent separated by "|".
         *
         * @param author the author, with or without a leading "By", names separated by "and" or the separator.
         * @param separator the separator regex; if null, " and " or "," is used.
         */
        public B author(String author, String separator) {
            author = author.replaceAll("(?i)^BY ", "");
            if (separator == null) {
                if (author.matches("(?i).* and .*"))
                    separator = "(?i) and ";
                else
                    separator = ",";
            }
            String[] arr = author.split(separator);
            for(Integer i = 0; i < arr.length; i++)
                arr[i] = arr[i].trim();
            payload.add("auth", TextUtils.join("|", arr));
            return thisObject;
        }

        public B author(String author) {
            return author(author, null);
        }

        /**
         * Page Type: Used for regrouping "like" pages together, e.g. 'home' for home pages, 'sport' for sports pages, 'article' for articles, 'gallery' for galleries, etc.
         *
         * @param pageType the page type
         */
        public B pageType(String pageType) {
            payload.add("ptype", pageType);
            return thisObject;
        }

        /**
         * Whether the user has a premium subscription to the website.
         *
         * @param premium whether the user has a premium subscription or not
         */
        public B premium(boolean premium) {
            payload.add("prem", premium ? "1" : "0");
            return thisObject;
        }

        /**
         * Article publish time: timestamp (UTC) of when the article was published, in seconds.
         *
         * @param articlePublishTime the article publish time
         */
        public B articlePublishTime(Date articlePublishTime) {
            payload.add("artpubt", Long.toString(articlePublishTime.getTime() / 1000));
            return thisObject;
        }

        /**
         * Article publish time: timestamp (UTC) of when the article was published in seconds.
         *
         * @param articlePublishTime the article publish time
         * @param timeZone the timezone the date string was originally generated from. If null, timezone must be encoded in string.
         * @param format the date format
         */
        public B articlePublishTime(String articlePublishTime, String timeZone, String format) {
            B r;
            if (format == null || format.length() == 0)
                format = "yyyy-MM-dd'T'HH:mm:ss";
            try {
                DateFormat f = new SimpleDateFormat(format);
                if (timeZone != null && timeZone.length() != 0)
                    f.setTimeZone(TimeZone.getTimeZone(timeZone));
                r = articlePublishTime(f.parse(articlePublishTime));
            } catch(ParseException ignored) {
                MLogger.d(TAG, "Invalid date format: %s", articlePublishTime);
                r = thisObject;
            }
            return r;
        }

        /**
         * Contexts: used to inject additional Snowplow data into the request. Also use Snowplow's custom event share module for tracking share events (https://github.com/snowplow/snowplow-javascript-tracker/blob/master/docs/TRACKING-SHARES.md).
         *
         * @param context the additional JSON data in the payload
         */
        public B context(Map<String, Object> context) {
            payload.addMap(context, true, "cx", "co");
            return thisObject;
        }
        public B context(String context) {
            try {
                Object json = new JSONTokener(context).nextValue();
                context(MUtil.toMap((JSONObject) json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return thisObject;
        }

        /**
         * Create the event object
         */
        public T build() {
            object.payload = thisObject.payload;
            return object;
        }

        protected abstract B thisObject();
        protected abstract T getObject();
    }
}
