/*
 * Holds five complete JSON documents as string constants that describe header and button-bar
 * layouts: two headers with page info on the left and buttons on the right (tablet and phone), a
 * tablet header with button groups on both sides, and two phone button bars. Nothing here parses
 * or checks them. Every value is a JSON string, including widths, heights, counts and the flag
 * "1", so whatever reads them must convert numbers itself. Every button object carries the same
 * eight keys: text, three icon URLs, width, height, a four-part comma-separated padding, and a
 * function name. Whitespace inside the literals does not affect the parsed JSON.
 */
package com.brasavia.android.module.object;

/**
 * Hardcoded JSON layouts for the header and button bars.
 */
public class JsonButtonReturnTemp {

    /**
     * Tablet header with page info on the left. headerTop places a logo image on the left and
     * names the action openIndex. hrTop and hrBottom leave color, height and percentWidth empty.
     * closeButton is a single 30 by 30 button aligned right whose function is "option", not the
     * closeArticle used in the button list. leftSectionPageInfo has enabled set to the string "1",
     * and font holds family and style as one comma-joined string, "serif,italic". numberOfButtons
     * "4" matches the four rightButtons objects (TextToSpeech, Share, Graphic, Close), so a button
     * added or removed must change the count too.
     */
    public static String jsonTabletLeftPageSection =
            "{" +
            "    \"headerButtonTablet\": {" +
            "        \"headerTop\": {" +
            "            \"url\": \"http://cdn.example/images/footer-logo@2x.png\"," +
            "            \"function\": \"openIndex\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"hrTop\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"hrBottom\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"closeButton\": {" +
            "            \"text\": \"Close\"," +
            "            \"iconUrl\": \"http://assets.example/test/iosShareMode.png\"," +
            "            \"function\": \"option\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"width\": \"30\"," +
            "            \"height\": \"30\"," +
            "            \"alignment\": \"right\"" +
            "        }," +
            "        \"leftSectionPageInfo\": {" +
            "            \"enabled\": \"1\"," +
            "            \"topLine\": \"\"," +
            "            \"bottomLine\": \"\"," +
            "            \"color\": \"#000000\"," +
            "            \"hoverText\": \"Example hover text\"," +
            "            \"deviceEnabled\": \"all\"," +
            "            \"size\": \"20\"," +
            "            \"font\": \"serif,italic\"," +
            "            \"direction\": \"leftToRight\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"rightSectionButton\": {" +
            "            \"numberOfButtons\": \"4\"," +
            "            \"rightButtons\": [" +
            "                {" +
            "                    \"text\": \"TextToSpeech\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleTextToSpeech\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Share\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"share\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Graphic\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleGraphic\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Close\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"closeArticle\"" +
            "            }" +
            "            ]" +
            "        }" +
            "    }" +
            "}";

    /**
     * Phone header with page info on the left. It keeps the top-level key "headerButtonTablet", so
     * a lookup by that key reads this string the same way as the tablet one. It differs from the
     * tablet version in four ways. headerTop has an empty url. There is no closeButton object, so
     * a lookup of that key finds nothing here. Page info runs topToBottom and is centred. The
     * right-hand list drops Share, leaving three buttons, and numberOfButtons is set to "3" to
     * match that.
     */
    public static String jsonPhoneLeftPageSection =
            "{" +
            "    \"headerButtonTablet\": {" +
            "        \"headerTop\": {" +
            "            \"url\": \"\"," +
            "            \"function\": \"openIndex\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"hrTop\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"hrBottom\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"leftSectionPageInfo\": {" +
            "            \"enabled\": \"1\"," +
            "            \"topLine\": \"\"," +
            "            \"bottomLine\": \"\"," +
            "            \"color\": \"#000000\"," +
            "            \"hoverText\": \"Example hover text\"," +
            "            \"deviceEnabled\": \"all\"," +
            "            \"size\": \"20\"," +
            "            \"font\": \"serif,italic\"," +
            "            \"direction\": \"topToBottom\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"center\"" +
            "        }," +
            "        \"rightSectionButton\": {" +
            "            \"numberOfButtons\": \"3\"," +
            "            \"rightButtons\": [" +
            "                {" +
            "                    \"text\": \"TextToSpeech\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleTextToSpeech\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Graphic\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleGraphic\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Close\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"closeArticle\"" +
            "                }" +
            "            ]" +
            "        }" +
            "    }" +
            "}";

    /**
     * Tablet header with button groups on both sides. headerTop, both rules and the closeButton
     * are identical to the tablet page-info variant. In place of leftSectionPageInfo it has
     * leftSectionButton, whose array is keyed leftButtons (Email, Facebook, Reddit, Twitter, count
     * "4"). The right group keeps the key rightButtons and holds six buttons, with FontDecrease
     * and FontIncrease added between TextToSpeech and Share, and its count is "6". Every button
     * here is 35 by 35 with zero padding. Each count matches its array length, and that must stay
     * true after any edit.
     */
    public static String jsonTabletLeftButton =
            "{" +
            "    \"headerButtonTablet\": {" +
            "        \"headerTop\": {" +
            "            \"url\": \"http://cdn.example/images/footer-logo@2x.png\"," +
            "            \"function\": \"openIndex\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"alignment\": \"left\"" +
            "        }," +
            "        \"hrTop\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"hrBottom\": {" +
            "            \"color\": \"\"," +
            "            \"height\": \"\"," +
            "            \"percentWidth\": \"\"" +
            "        }," +
            "        \"closeButton\": {" +
            "            \"text\": \"Close\"," +
            "            \"iconUrl\": \"http://assets.example/test/iosShareMode.png\"," +
            "            \"function\": \"option\"," +
            "            \"padding\": \"0,0,0,0\"," +
            "            \"width\": \"30\"," +
            "            \"height\": \"30\"," +
            "            \"alignment\": \"right\"" +
            "        }," +
            "        \"leftSectionButton\": {" +
            "            \"numberOfButtons\": \"4\"," +
            "            \"leftButtons\": [" +
            "                {" +
            "                    \"text\": \"Email\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareEmail\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Facebook\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareFacebook\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Reddit\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareReddit\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Twitter\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"shareTwitter\"" +
            "            }" +
            "            ]" +
            "        }," +
            "        \"rightSectionButton\": {" +
            "            \"numberOfButtons\": \"6\"," +
            "            \"rightButtons\": [" +
            "                {" +
            "                    \"text\": \"TextToSpeech\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleTextToSpeech\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"FontDecrease\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"fontDecrease\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"FontIncrease\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"fontIncrease\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Share\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"share\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Graphic\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"toggleGraphic\"" +
            "                }," +
            "                {" +
            "                    \"text\": \"Close\"," +
            "                    \"iconUrlOn\": \"\"," +
            "                    \"iconUrlOff\": \"\"," +
            "                    \"iconUrlSpecial\": \"\"," +
            "                    \"width\": \"35\"," +
            "                    \"height\": \"35\"," +
            "                    \"padding\": \"0,0,0,0\"," +
            "                    \"function\": \"closeArticle\"" +
            "            }" +
            "            ]" +
            "        }" +
            "    }" +
            "}";


    /**
     * Phone article bar. It has no header parts, only the top-level key buttonBarPhoneArticle with
     * numberOfButtons and a flat buttons array. The array lists the five 45 by 45 buttons in
     * order: Browse, Previous Article, Index, Next Article, Share. Index names openIndexAlt and
     * Share names shareAlt, which are different action names from the openIndex and share used in
     * the header strings. Because the names differ, the same label can map to a different handler.
     * The count "5" matches the array length.
     */
    public static String jsonPhoneButtonBarArticle = "{" +
            "    \"buttonBarPhoneArticle\": {" +
            "    \"numberOfButtons\": \"5\"," +
            "    \"buttons\": [" +
            "      {" +
            "        \"text\": \"Browse\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"openBrowse\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Previous Article\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"previousArticle\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Index\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"openIndexAlt\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Next Article\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"nextArticle\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Share\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"shareAlt\"" +
            "      }" +
            "    ]" +
            "  }" +
            "}";

    /**
     * Phone browse bar. It has the same shape as the article bar: numberOfButtons and a buttons
     * array of 45 by 45 entries. Only the top-level key, buttonBarPhoneBrowse, and the button list
     * differ. The list is Index (openIndex), Thumbnail (openThumbnail), Browse (openBrowse), Fit
     * (fitPageToggle) and Option (openOptionPage). The count "5" matches the array length.
     */
    public static String jsonPhoneButtonBarBrowse =
            "{" +
            "  \"buttonBarPhoneBrowse\": {" +
            "    \"numberOfButtons\": \"5\"," +
            "    \"buttons\": [" +
            "      {" +
            "        \"text\": \"Index\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"openIndex\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Thumbnail\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"openThumbnail\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Browse\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"openBrowse\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Fit\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"fitPageToggle\"" +
            "      }," +
            "      {" +
            "        \"text\": \"Option\"," +
            "        \"iconUrlOn\": \"\"," +
            "        \"iconUrlOff\": \"\"," +
            "        \"iconUrlSpecial\": \"\"," +
            "        \"width\": \"45\"," +
            "        \"height\": \"45\"," +
            "        \"padding\": \"0,0,0,0\"," +
            "        \"function\": \"openOptionPage\"" +
            "      }" +
            "    ]" +
            "  }" +
            "}";
}
