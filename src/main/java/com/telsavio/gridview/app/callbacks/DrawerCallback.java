package com.telsavio.gridview.app.callbacks;

import com.telsavio.gridview.app.model.DrawerItem;

/**
 * This interface provide the notification of when the user click in some Item
 */

public interface DrawerCallback {
    /**
     * Called for a child click, or for a group click when the group's type is not "section".
     */
    void onDrawerItemClickListener(DrawerItem item);
}
