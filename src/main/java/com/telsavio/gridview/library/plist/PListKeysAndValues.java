/*
 * String constants for key and value names, grouped by blank lines, with no behaviour of their
 * own.
 */
package com.telsavio.gridview.library.plist;

public class PListKeysAndValues {

  /**
   * KEY_PATH and VALUE_PATH hold the same text, so either constant matches the same entry.
   */
  public final static String
  KEY_RESOURCES = "Resources",
  KEY_ELEMENTS = "elements",
  KEY_PATH = "path",

  KEY_FEED_URL = "feedUrl",
  KEY_TEXT_ALIGN = "textAlign",
  KEY_SHOULD_USE_FULLSCEEN_LAYOUT ="shouldUseFullscreenLayout",
  KEY_HIDE_CATEGORY_LABEL_IN_BOX = "hideCategoryLabelInBox",
  KEY_AUTO_COLLAPSE = "autoCollapse",
  KEY_DISPLAY_NAME = "displayName",
  KEY_POPULATE_HOME = "populateHome",

  KEY_EXTRA = "extra",
  KEY_TYPE = "type",
  KEY_ACTION = "action",
  KEY_INDEX = "Index",
  KEY_PARAMS = "params",
  KEY_ADS_PATTERN = "adsPattern",
  KEY_AD_JSON = "adUnitId",


  VALUE_TUTORIAL = "tutorial",
  VALUE_IPHONE = "iphone",
  VALUE_IPAD = "ipad",

  VALUE_PATH = "path";
  }
