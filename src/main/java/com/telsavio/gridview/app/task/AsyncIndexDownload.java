/*
 * Refreshes the app's index plist and turns it into settings and navigation data. With network,
 * doInBackground clears cached banner and index images and downloads index.xml for the current
 * layout style and sub-style. It then parses whichever index.xml is on disk. parserPlist walks the
 * dictionary, writing scalar values into the "enter2" preferences and building
 * SharedVariables.indexItems and tutorialImages from the Index and Resources arrays. onPostExecute
 * then derives the template style from the forceLayout resource, copies the paywall and delivery
 * server settings into SharedVariables, and notifies the listener.
 */
package com.telsavio.gridview.app.task;

import android.content.Context;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.library.listener.OnDownloadFinishListener;
import com.telsavio.gridview.library.plist.PListArray;
import com.telsavio.gridview.library.plist.PListDict;
import com.telsavio.gridview.library.plist.PListException;
import com.telsavio.gridview.library.plist.PListObject;
import com.telsavio.gridview.library.plist.PListParser;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.task.BaseAsyncTask;
import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AsyncIndexDownload extends BaseAsyncTask {

    private Context context;

    public AsyncIndexDownload(OnDownloadFinishListener listener, String key, Context context) {
        super(listener, key, true);
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (Utils.isNetworkAvailable(context)) {
            // Cached images are removed only when a new download follows, so offline runs keep the
            // old files.
            FileUtils.deleteFile(context.getFilesDir() + "/WebImage.png");
            FileUtils.deleteFile(context.getFilesDir() + "/bannerTop.png");
            FileUtils.deleteFile(context.getFilesDir() + context.getString(R.string.bottom_banner_png));
            FileUtils.deleteFile(context.getFilesDir() + "/index.png");

            // For example, layoutStyle A and layoutSubStyle B give
            // server/eeLayout/A/B/app-rss-index/index.xml, and addProtocolDefault supplies the
            // protocol.
            String indexUrl = SharedFunctions.getServerName(context) + "/eeLayout/" + PSetup.getInstance().get("layoutStyle") +
                    "/" + PSetup.getInstance().get("layoutSubStyle") + "/app-rss-index/index.xml";
            FileUtils.downloadFile(context.getFilesDir() + "/index.xml", StringUtils.addProtocolDefault(indexUrl), false);
        }
        // Parsing runs even without network, so an index.xml saved by an earlier run still yields
        // true; only a missing or unparsable file gives false.
        File checkXML = new File(context.getFilesDir() + "/index.xml");
        if (checkXML.exists()) {
            try (InputStream is = new java.io.FileInputStream(checkXML)) {
                PListObject root = PListParser.parse(is);
                parserPlist((PListDict) root);
                return true;
            } catch (PListException | java.io.IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean finish) {
        // Save the template style according to forceLayout
        if (SharedPreferencesUtils.contains(context, "enter2", "app_template_style")) {
            // When a style is already stored, only consenda, two and one replace it; any other
            // forceLayout value keeps the stored style.
            if (context.getString(R.string.forceLayout).equals("consenda"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "2.0_consenda");
            else if (context.getString(R.string.forceLayout).equals("two"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "2.0");
            else if (context.getString(R.string.forceLayout).equals("one"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "1.0");
        } else {
            // With no stored style, one is always written. none and one map to 1.0, two maps to
            // 2.0 and consenda maps to 2.0_consenda, and any other value is stored unchanged.
            if (context.getString(R.string.forceLayout).equals("none"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "1.0");
            else if (context.getString(R.string.forceLayout).equals("consenda"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "2.0_consenda");
            else if (context.getString(R.string.forceLayout).equals("two"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "2.0");
            else if (context.getString(R.string.forceLayout).equals("one"))
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", "1.0");
            else
                SharedPreferencesUtils.setString(context, "enter2", "app_template_style", context.getString(R.string.forceLayout));
        }

        // The flag is only ever set to true here; a stored 0 leaves whatever value SharedVariables
        // already had.
        if ("1".equals(SharedPreferencesUtils.getString(context, "enter2", "paywallEnabled", "0"))) {
            SharedVariables.isPaywallEnabled = true;
        }

        // store deliveryServer URL
        if (SharedPreferencesUtils.contains(context, "enter2", "delivery_server")) {
            SharedVariables.deliveryServer = SharedPreferencesUtils.getString(context, "enter2", "delivery_server");
        }

        if (listener != null) {
            listener.onDownloadFinished(finish, key);
        }
    }

    /**
     * Walks a plist dictionary recursively. Nested dictionaries are flattened into the same
     * preferences file, so a key repeated at a deeper level overwrites the earlier value. Arrays
     * other than Index and Resources are ignored.
     */
    private void parserPlist(PListDict root) throws PListException {

        try {
            Set<String> keys = root.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Each type check picks the matching preference setter, so a string, boolean or
                // integer is stored with its own type under its own key.
                if (root.get(key).isString())
                    SharedPreferencesUtils.setString(context, "enter2", key, root.getString(key));
                else if (root.get(key).isBool())
                    SharedPreferencesUtils.setBoolean(context, "enter2", key, root.getBool(key));
                else if (root.get(key).isInt())
                    SharedPreferencesUtils.setInteger(context, "enter2", key, root.getInt(key));
                else if (root.get(key).isArray()) {
                    if ("Index".equalsIgnoreCase(key)) {
                        PListArray array = root.getPListArray("Index");
                        SharedVariables.indexItems = getIndexItemFromPList(array);
                    } else if ("Resources".equalsIgnoreCase(key)) {
                        PListArray array = root.getPListArray("Resources");
                        // The device type decides which tutorial section is used: ipad on tablets,
                        // iphone otherwise.
                        SharedVariables.tutorialImages = getTutorialItemFromPList(array, null, Utils.isTablet(context) ? "ipad" : "iphone");
                    }
                } else if (root.get(key).isDict()) {
                    parserPlist(root.getPListDict(key));
                }
            }
        } catch (PListException e) {
            // The caught exception is rethrown as a new PListException built from its message
            // only.
            throw new PListException(e.getMessage());
        }
    }

    /**
     * Builds one DrawerItem for each dictionary in the array. Only fields whose keys are present
     * are set, and the method recurses into elements to build the children.
     */
    private List<DrawerItem> getIndexItemFromPList(PListArray plArray) {
        List<DrawerItem> items = new ArrayList<>();
        for (int i = 0; i < plArray.size(); i++) {
            try {
                DrawerItem tmpItem = new DrawerItem();
                PListDict tmpDict = plArray.getPListDict(i);
                Set<String> keys = tmpDict.keySet();

                if (keys.contains("displayName"))
                    tmpItem.setName(tmpDict.getString("displayName"));
                if (keys.contains("type"))
                    tmpItem.setType(tmpDict.getString("type"));
                if (keys.contains("action"))
                    tmpItem.setAction(tmpDict.getString("action"));
                // Only the first string of the params array is kept.
                if (keys.contains("params"))
                    tmpItem.setParams(tmpDict.getPListArray("params").getString(0));
                if (keys.contains("textAlign"))
                    tmpItem.setAlignment(tmpDict.getString("textAlign"));
                if (keys.contains("populateHome"))
                    tmpItem.setPopulateHome(tmpDict.getString("populateHome"));

                if (keys.contains("feedUrl"))
                    tmpItem.setFeedUrl(tmpDict.getString("feedUrl"));
                // Flags like this are true only for the exact string 1; any other value, such as
                // true, gives false.
                if (keys.contains("shouldUseFullscreenLayout"))
                    tmpItem.setShouldUseFullscreenLayout("1".equals(tmpDict.getString("shouldUseFullscreenLayout")));
                if (keys.contains("hideCategoryLabelInBox"))
                    tmpItem.setHideCategoryLabelInBox("1".equals(tmpDict.getString("hideCategoryLabelInBox")));
                if (keys.contains("adUnitId")) {
                    tmpItem.setAdJson(tmpDict.getString("adUnitId"));
                }

                if (keys.contains("adsPattern")) {
                    tmpItem.setAdsPattern(tmpDict.getString("adsPattern"));
                }

                // Every value in extra is read as a string into a fresh map.
                if (keys.contains("extra")) {
                    PListDict extPlistDict = tmpDict.getPListDict("extra");
                    Set<String> extrasKeys = extPlistDict.keySet();
                    HashMap<String, String> extras = new HashMap<>();
                    for (String item : extrasKeys) {
                        extras.put(item, extPlistDict.getString(item));
                    }
                    tmpItem.setExtras(extras);
                }

                if (keys.contains("autoCollapse"))
                    tmpItem.setStartCollapsed("1".equals(tmpDict.getString("autoCollapse")));

                if (keys.contains("elements"))
                    tmpItem.setChildren(getIndexItemFromPList(tmpDict.getPListArray("elements")));
                // The item is added last, so a PListException from any of its keys drops that
                // whole entry while the loop moves on to the next one.
                items.add(tmpItem);

            } catch (PListException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Returns full image paths for one device section, or an empty list when its displayName does
     * not match the device or it has no elements. For example, base path res, section path ipad
     * and element path 1.png give res/ipad/1.png. A missing section path leaves an empty segment,
     * giving res//1.png.
     */
    private ArrayList<String> getTutorialPathDeviceSection(String basePath, PListDict tutorialDeviceSection, String ipadOrIphone) {
        String displayName = "";
        String path = "";
        PListArray elements = null;
        ArrayList<String> tutorialItems = new ArrayList<>();

        try {
            if (tutorialDeviceSection.has("displayName"))
                displayName = tutorialDeviceSection.getString("displayName");
            if (tutorialDeviceSection.has("path"))
                path = tutorialDeviceSection.getString("path");
            if (tutorialDeviceSection.has("elements"))
                elements = tutorialDeviceSection.getPListArray("elements");
            if (elements != null && elements.size() > 0 && displayName.equalsIgnoreCase(ipadOrIphone)) {
                for (int i = 0; i < elements.size(); i++) {
                    // Elements without a path are skipped.
                    if (elements.getPListDict(i).has("path")) {
                        tutorialItems.add(basePath + "/" + path + "/" + elements.getPListDict(i).getString("path"));
                    }
                }
            }
        } catch (PListException e) {
            e.printStackTrace();
        }

        return tutorialItems;
    }

    /**
     * Finds the resource entry with displayName tutorial and type path, and gathers the
     * device-section paths from each of its elements into the given list. The list is created here
     * when null. Only the first matching entry is used, because the method returns right after it.
     */
    private ArrayList<String> getTutorialItemFromPList(PListArray array, ArrayList<String> existentTutorialItems, String ipadOrIphone) {

        if (existentTutorialItems == null) {
            existentTutorialItems = new ArrayList<>();
        }

        for (int i = 0; i < array.size(); i++) {
            try {
                String displayName = "";
                String type = "";
                String path = "";
                PListArray elements = null;

                PListDict resourceDictElement = array.getPListDict(i);

                if (resourceDictElement.has("displayName"))
                    displayName = resourceDictElement.getString("displayName");
                if (resourceDictElement.has("type"))
                    type = resourceDictElement.getString("type");
                if (resourceDictElement.has("path"))
                    path = resourceDictElement.getString("path");
                if (resourceDictElement.has("elements"))
                    elements = resourceDictElement.getPListArray("elements");

                // Entries without elements are skipped even when their name and type match.
                if (elements != null) {
                    if ("tutorial".equalsIgnoreCase(displayName) && "path".equalsIgnoreCase(type)) {
                        for (int j = 0; j < elements.size(); j++) {
                            existentTutorialItems.addAll(getTutorialPathDeviceSection(path, elements.getPListDict(j), ipadOrIphone));
                        }
                        return existentTutorialItems;
                    }
                }

            } catch (PListException e) {
                e.printStackTrace();
            }
        }
        return existentTutorialItems;
    }
}
