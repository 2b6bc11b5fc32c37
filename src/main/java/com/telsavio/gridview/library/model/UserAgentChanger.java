/*
 * Rewrites a user-agent string by running up to four regex replacements in a fixed order. Each
 * replacement takes its text from the element at the same index in toReplaceElements. With
 * enableReFormat false the list stays empty and the string comes back unchanged.
 */
package com.telsavio.gridview.library.model;

import java.util.ArrayList;
import java.util.List;

public class UserAgentChanger {

    private String userAgent;
    private String toReplace[];
    private List<UserAgentItem> list;

    public UserAgentChanger(String userAgent, boolean enableReFormat, String... toReplaceElements) {
        this.userAgent = userAgent;
        this.toReplace = toReplaceElements;
        list = new ArrayList<>();
        if (enableReFormat)
            initList();
    }

    private void initList() {
        // Example: passing two elements fills items 0 and 1; items 2 and 3 get null and leave the
        // string untouched.
        list.add(new UserAgentItem(0, toReplace, REG_EX_USER_AGENT_DEVICE));
        list.add(new UserAgentItem(1, toReplace, REG_EX_USER_AGENT_VERSION));
        list.add(new UserAgentItem(2, toReplace, REG_EX_USER_AGENT_CHROME_VERSION));
        list.add(new UserAgentItem(3, toReplace, REG_EX_USER_AGENT_SAFARI_VERSION));
    }

    public String getUserAgent() {
        for (UserAgentItem item : list) {
            // The result is stored back in the field, so a later call starts from the already
            // rewritten string.
            userAgent = item.getReplacedValue(userAgent);
        }
        return userAgent;
    }

    private static final String REG_EX_USER_AGENT_DEVICE = "\\(.*Android.*?\\)";
    private static final String REG_EX_USER_AGENT_VERSION = "Version[\\/0-9\\.0-9]+|Mobile";
    private static final String REG_EX_USER_AGENT_CHROME_VERSION = "Chrome\\/[0-9\\.]*";
    private static final String REG_EX_USER_AGENT_SAFARI_VERSION = "Safari\\/[0-9\\.]*";

}
