package com.brasavia.android.extra;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryMediaRepositoryFactory
{

    /**
     * Overwritten by every createOn call, so it always holds the most recent gallery's media
     * array.
     */
    private static JSONArray mediaList;

    /***
     * Tries to parse out the galleryJson array and return a bona fide GalleryMediaRepository object
     * or simply null if the gallery JSON cannot be properly parsed.
     * 
     * @param galleryJson  A JSON array of the gallery
     * @param anAbsolutePath An absolute path directory of where the media files are to be located
     * @return GalleryMediaRepository object or null
     */
    public static GalleryMediaRepository createOn(JSONArray galleryJson, String anAbsolutePath)
    {

        GalleryMediaRepository galleryMediaRepo = null;

        try
        {
            // Only the first element is read, and any others are ignored; an empty array throws
            // here and the result is null.
            JSONObject mediaObject = galleryJson.getJSONObject(0);

            // title
            String galleryTitle;
            // A missing title is tolerated and the gallery gets an empty name.
            try
            {
                galleryTitle = mediaObject.getString("title");
            }
            catch (JSONException e) 
            {
                galleryTitle = "";
                e.printStackTrace();
            }

            // "media" is required: without it the whole gallery is rejected and null is returned.
            mediaList = mediaObject.getJSONArray("media");

            Log.d("D", "mediaDebug in" + " GalleryMediaRepo with mediaList.toString = " + mediaList.toString());
            galleryMediaRepo = new GalleryMediaRepository(mediaList, anAbsolutePath, galleryTitle);

        } catch (JSONException e)
        {
            // Malformed gallery JSON: fall through and return null
        }

        return galleryMediaRepo;
    }

}
