/*
 * Turns a listing's JSON, as text or as a parsed object, into a VerticalListing or PropertyListing
 * whose fields feed the grid's views. The two string-based builders follow the same path. They
 * parse the text and copy each optional key through its setter only when the key is present. They
 * then rewrite image URLs, format the price, take mileage from a top-level field or an Attributes
 * entry, and store the whole JSON back on the object. The vertical builder stores "0" when a
 * coordinate can't be read as a number and widens thumbnails to 800, while the property builder
 * lets that failure throw and widens to 400. createFairListings maps a smaller set of keys and
 * defaults each to an empty string.
 */
package com.telsavio.gridview.app.module.verticals.util;

import android.content.Context;
import android.util.Log;

import com.telsavio.gridview.app.module.verticals.objects.PropertyListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectFactory {

    /**
     * Throws JSONException if the text is not a JSON object or if a present key holds a value of
     * the wrong type. Latitude and longitude are the exception, since they are guarded. An absent
     * key leaves that field at the listing's default.
     */
    public static VerticalListing createVerticalListingFromJSON(String objectJSON) throws JSONException {

        Log.d("D","createVerticalListingFromJSON string JSON = " +objectJSON);



           JSONObject currentJsonObject = new JSONObject(objectJSON);
            VerticalListing toReturn = new VerticalListing();

            if (currentJsonObject.has("heading")) {
                toReturn.setmTitle(currentJsonObject.getString("heading"));
            }
            try {

                // getDouble accepts a number or a numeric string and throws on anything else; the
                // catch stores "0" so one bad coordinate does not discard the whole listing.
                // Example: 12.5 is stored as "12.5", while "abc" is stored as "0".
                if (currentJsonObject.has("latitude")) {
                    toReturn.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
                }
            } catch (Exception e) {

                toReturn.setmLatitude("0");
            }

            try {
                if (currentJsonObject.has("longitude")) {
                    toReturn.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
                }
            } catch (Exception e) {

                toReturn.setmLongitude("0");
            }



            if (currentJsonObject.has("dateentered")) {
                toReturn.setmDate(currentJsonObject.getString("dateentered"));
            }


            if (currentJsonObject.has("description")) {
                toReturn.setmDescription(currentJsonObject.getString("description"));
            }

           // getInt needs a numeric value; an id of 42 is stored as the string "42".
           if (currentJsonObject.has("id")) {
                toReturn.setmId(String.valueOf(currentJsonObject.getInt("id")));
           }

            if (currentJsonObject.has("url")) {
                toReturn.setmUrl(currentJsonObject.getString("url"));
            }

            //holds a array of imageurls
            if (currentJsonObject.has("images")) {
                // The cast throws ClassCastException rather than JSONException when images holds
                // something other than an array.
                JSONArray images = (JSONArray) currentJsonObject.get("images");
                ArrayList<String> imageArray = new ArrayList<>();

                for (int j=0; j<images.length(); j++) {
                    String currentImage = images.getString(j);

                    // Thumbnail URLs asking for width 200 are rewritten to width 800, so
                    // "...&w=200&h=150" becomes "...&w=800&h=150"; other URLs pass through
                    // unchanged.
                    if (currentImage.contains("&w=200")) {
                        currentImage = currentImage.replace("&w=200", "&w=800");
                    }

                    //Prefix the scheme when it is missing
                    if (!currentImage.startsWith("http")) {
                        imageArray.add("http://"+currentImage);
                    } else {
                        imageArray.add(currentImage);
                    }
                }

                toReturn.setmImage(imageArray);
            }

            //Set the top left view, typically the city
            if (currentJsonObject.has("city")) {
                toReturn.setmTextTopLeft(currentJsonObject.getString("city"));
            }

            //Set the lower left view, typically the address
            if (currentJsonObject.has("address1")) {
                toReturn.setmTextBottomLeft(currentJsonObject.getString("address1"));
            }
            else if (currentJsonObject.has("make")) {
                toReturn.setmTextBottomLeft(currentJsonObject.getString("make"));
            }

            //Set the lower right view, typically the price
            if (currentJsonObject.has("price") ) {
                // "%,d" groups thousands using the default locale's separator, so a price of
                // 250000 shows as "$250,000" in an English locale. A non-numeric price throws.
                toReturn.setmTextBottomRight("$" + String.format("%,d", currentJsonObject.getInt("price")));
            }

            if (currentJsonObject.has("mileage")) {
                toReturn.setMileage(currentJsonObject.getString("mileage"));
            }

            // A top-level mileage wins, because the Attributes value is written only while mileage
            // is still empty. When several entries have displayas "Mileage", the last one's value
            // is kept.
            if (currentJsonObject.has("Attributes")) {
                //attributes are displayas/value pairs, pick out the mileage


                String mileage = "";
                try {
                    // opt(1) yields null instead of throwing when Attributes has fewer than two
                    // entries.
                    Log.d("D","ObjectFactory Debug Attributes JSONArray = " + currentJsonObject.getJSONArray("Attributes").opt(1));
                    JSONArray list = currentJsonObject.getJSONArray("Attributes");


                    for (int i = 0; i < list.length(); i++) {
                        JSONObject temp = list.getJSONObject(i);

                        if (temp.has("displayas") && temp.has("value") && temp.getString("displayas").equals("Mileage")) {
                            mileage = temp.getString("value");
                        }
                    }

                } catch (Exception e) {
                    // A malformed Attributes value, such as a non-array or an entry that is not an
                    // object, is printed and otherwise ignored. Mileage keeps whatever was found
                    // before the failure, or empty if nothing was.
                    e.printStackTrace();
                }

                if (toReturn.getMileage().equals("")) {
                    toReturn.setMileage(mileage);
                }
            }

            //Set the top right view, typically the categoryname
            if (currentJsonObject.has("categoryname")) {
                // categoryname fills both the top-right text and the listing type.
                toReturn.setmTextTopRight(currentJsonObject.getString("categoryname"));
                toReturn.setmType(currentJsonObject.getString("categoryname"));
            }



        // The parsed object is serialized again, so key order and spacing can differ from the
        // input string.
        toReturn.setmObjectJSON(currentJsonObject.toString());
        return toReturn;

    }


    /**
     * Follows the same mapping as the vertical builder but yields a PropertyListing. Here an
     * unreadable latitude or longitude propagates as JSONException instead of falling back to "0".
     */
    public static PropertyListing createPropertyListingsFromJSON(String json, Context context) throws JSONException {

        JSONObject currentJsonObject = new JSONObject(json);

        PropertyListing toAdd = new PropertyListing();

        if (currentJsonObject.has("heading")) {
            toAdd.setmTitle(currentJsonObject.getString("heading"));
        }

        if (currentJsonObject.has("latitude")) {
            toAdd.setmLatitude(String.valueOf(currentJsonObject.getDouble("latitude")));
        }

        if (currentJsonObject.has("longitude")) {
            toAdd.setmLongitude(String.valueOf(currentJsonObject.getDouble("longitude")));
        }


        if (currentJsonObject.has("dateentered")) {
            toAdd.setmDate(currentJsonObject.getString("dateentered"));
        }


        if (currentJsonObject.has("description")) {
            toAdd.setmDescription(currentJsonObject.getString("description"));
        }

        if (currentJsonObject.has("id")) {
            toAdd.setmId(String.valueOf(currentJsonObject.getInt("id")));
        }

        //holds a array of imageurls
        if (currentJsonObject.has("images")) {
            JSONArray images = (JSONArray) currentJsonObject.get("images");
            ArrayList<String> imageArray = new ArrayList<>();

            for (int j=0; j<images.length(); j++) {
                String currentImage = images.getString(j);

                if (currentImage.contains("&w=200")) {
                    // Property thumbnails are widened to 400 rather than 800; Utils.cacheImages
                    // later turns "&w=400" into "&w=800" when it caches images.
                    currentImage = currentImage.replace("&w=200", "&w=400");
                }

                //Prefix the scheme when it is missing
                if (!currentImage.startsWith("http")) {
                    imageArray.add("http://"+currentImage);
                } else {
                    imageArray.add(currentImage);
                }
            }

            toAdd.setmImage(imageArray);
        }

        //Set the top left view, typically the city
        if (currentJsonObject.has("city")) {
            toAdd.setmTextTopLeft(currentJsonObject.getString("city"));
        }

        //Set the lower left view, typically the address
        if (currentJsonObject.has("address1")) {
            toAdd.setmTextBottomLeft(currentJsonObject.getString("address1"));
        }
        else if (currentJsonObject.has("make")) {
            toAdd.setmTextBottomLeft(currentJsonObject.getString("make"));
        }

        //Set the lower right view, typically the price
        if (currentJsonObject.has("price") ) {
            toAdd.setmTextBottomRight("$" + String.format("%,d", currentJsonObject.getInt("price")));
        }

        if (currentJsonObject.has("mileage")) {
            toAdd.setMileage(currentJsonObject.getString("mileage"));
        }

        if (currentJsonObject.has("Attributes")) {
            //attributes are displayas/value pairs, pick out the mileage


            String mileage = "";
            try {
                    Log.d("D","ObjectFactory Debug Attributes JSONArray = " + currentJsonObject.getJSONArray("Attributes").opt(1));
                    JSONArray list = currentJsonObject.getJSONArray("Attributes");


                for (int i = 0; i < list.length(); i++) {
                    JSONObject temp = list.getJSONObject(i);

                    if (temp.has("displayas") && temp.has("value") && temp.getString("displayas").equals("Mileage")) {
                        mileage = temp.getString("value");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (toAdd.getMileage().equals("")) {
                toAdd.setMileage(mileage);
            }
        }

        //Set the top right view, typically the categoryname
        if (currentJsonObject.has("categoryname")) {
            toAdd.setmTextTopRight(currentJsonObject.getString("categoryname"));
            toAdd.setmType(currentJsonObject.getString("categoryname"));
        }

        toAdd.setmObjectJSON(currentJsonObject.toString());



        return toAdd;
    }

    /**
     * Builds a listing from an already parsed object, reading every field with getString and
     * defaulting to an empty string. Numeric ids and coordinates therefore arrive in string form,
     * so 42 becomes "42". description fills both the title and the top-left text, and subcategory
     * fills the bottom-right text.
     */
    public static VerticalListing createFairListings(JSONObject json, Context mContext) throws JSONException {

        JSONObject currentJsonObject = json;

        VerticalListing toAdd = new VerticalListing();
        toAdd.setmTitle((currentJsonObject.has("description") ? currentJsonObject.getString("description") : ""));
        toAdd.setmTextTopLeft((currentJsonObject.has("description") ? currentJsonObject.getString("description") : ""));
        toAdd.setmTextTopRight((currentJsonObject.has("categoryname") ? currentJsonObject.getString("categoryname") : ""));
        toAdd.setmTextBottomRight((currentJsonObject.has("subcategory") ? currentJsonObject.getString("subcategory") : ""));
        toAdd.setmId((currentJsonObject.has("id") ? currentJsonObject.getString("id") : ""));
        toAdd.setmLatitude((currentJsonObject.has("latitude") ? currentJsonObject.getString("latitude") : ""));
        toAdd.setmLongitude((currentJsonObject.has("longitude") ? currentJsonObject.getString("longitude") : ""));
        // image_high becomes a one-element list, or an empty list when absent. The copy into a new
        // ArrayList makes the list resizable, since Arrays.asList alone is fixed-size.
        toAdd.setmImage(new ArrayList<String>(currentJsonObject.has("image_high") ? Arrays.asList(currentJsonObject.getString("image_high")) : new ArrayList<String>()));
        toAdd.setmObjectJSON(currentJsonObject.toString());

        return toAdd;
    }

}
