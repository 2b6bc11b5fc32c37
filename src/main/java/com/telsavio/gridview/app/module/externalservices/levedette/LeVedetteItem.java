/*
 * Item type that adds nothing to BaseItem. It serves as this module's generic type argument.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

public class LeVedetteItem extends BaseItem{
}
