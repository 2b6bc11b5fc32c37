/*
 * Builds the HTML, CSS and JavaScript fragments that an article page is assembled from: a
 * collapsible top image with short and full captions, a list of links gathered from article
 * markup, in-place link rewriting for text mode, and stylesheets. The link methods parse the
 * markup with Jsoup and pick anchors and spans whose text looks like a web address. They cut the
 * address out with extractLink and wrap it in an anchor whose href uses an "openurl:" scheme,
 * passing the text through escapeHtml. Settings are fetched by key from the PSetup singleton, and
 * custom CSS files are read under BrasaVia's localStorage directory. Every method is static, so
 * calls share no state beyond those two singletons.
 */
package com.brasavia.android.module.object;

import android.content.Context;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static helpers and no fields, so the methods can be called in any order.
 */
public class ArticleModeFunctions {
    /**
     * Returns one markup block: a preview div clipped to imageHeight pixels, a short caption
     * overlaid on its bottom edge, a corner expand button, a hidden full caption, a CSS class that
     * turns the button 180 degrees, and the toggle script. The arguments are pasted in unescaped.
     * imageHeight ends up both in a CSS length and in a JavaScript expression, so it must be a
     * plain number string such as "200". The script calls $, so the host page must supply jQuery.
     */
    public static String getPhoneImage(Context context, String src, String smallCaption, String fullCaption, String imageHeight) {
        String versionDir = PSetup.getInstance().get("versionDir");
        String siteDomain = SharedFunctions.getServerName(context);
        String expandIconImageSrc = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/code/icons/expand-pic.png";

        // The full caption starts with display:none, so the first click takes the expand branch of
        // the script. The script fetches previews, images, captions and short captions by class
        // and pairs them by index blk. Each preview therefore needs its own one of each, in the
        // same document order.
        return "" +
                "<div " +
                "id=\"top-image-prev\" class=\"top-image-prev-class\" " +
                "style=\"" +
                "z-index:20; " +
                "position: relative; " +
                "height:" + imageHeight + "px; " +
                "overflow: hidden;\">" +
                "   <img id=\"top-image-prev img\" class=\"top-image-prev-image-class\" style=\"width: 100%;\" " +
                "src=\"" + src + "\" " +
                "onclick=\"art_expandTopImage();\" />" +
                "   <div id=\"top-image-short-caption\" class=\"top-image-short-caption-class\" " +
                "style=\"" +
                "position: absolute; " +
                "bottom: 0; " +
                "left: 0; " +
                "right: 0; " +
                "line-height:1em; " +
                "font-size:1em; " +
                "padding-left: 10px; " +
                "min-height: 20px; " +
                "background-color:rgba(255, 255, 255, 0.4);" +
                "\">" + smallCaption + "" +
                "</div>" +
                "   <div style=\"" +
                "position: absolute; " +
                "padding-top: 50px; " +
                "padding-left: 50px; " +
                "padding-right: 10px; " +
                "bottom:0; " +
                "right:0;" +
                "\" " +
                "onclick=\"art_expandTopImage();\">" +
                "       <img id=\"expand-image-button\" style=\"height:30px; width:30px; position: absolute; bottom:5px; right:5px;\" src=\"" + expandIconImageSrc + "\" />" +
                "   </div>" +
                "</div>" +
                "<div id=\"top-image-caption\" class=\"top-image-caption-class\" " +
                "style=\"" +
                "display: none; " +
                "line-height:1em; " +
                "font-size:1em; " +
                "padding-left: 10px; " +
                "padding-right: 30px; " +
                "min-height: 20px; " +
                "background-color:rgba(0, 0, 0, 0.1);" +
                "\">" + fullCaption + "" +
                "</div>" +
                "<style>" +
                "   .rotated {" +
                "       transform: rotate(180deg);" +
                "       -ms-transform: rotate(180deg);" +
                "       -moz-transform: rotate(180deg);" +
                "       -webkit-transform: rotate(180deg);" +
                "       -o-transform: rotate(180deg);" +
                "   }" +
                "</style>" +
                "<script>" +
                "   function art_expandTopImage(){" +
                "       var divTopImagePrev = document.getElementsByClassName('top-image-prev-class');" +
                "       var imgTopImagePrev = document.getElementsByClassName('top-image-prev-image-class');" +
                "       var imgExpandImageButtonPrev = document.getElementsByClassName('expand-image-button-class');" +
                "       var topImageCaption = document.getElementsByClassName('top-image-caption-class');" +
                "       var expandImageButton = document.getElementById('expand-image-button');" +
                "       $(expandImageButton).addClass('rotated');" +
                "       " +
                "       var topImageShortCaption = document.getElementsByClassName('top-image-short-caption-class');" +
                "       for(var blk = 0; blk < divTopImagePrev.length; blk++){" +
                "           var $divTopImagePrev = $(divTopImagePrev[blk]);" +
                "           var $imgTopImagePrev = $(imgTopImagePrev[blk]);" +
                "           var $imgExpandImageButton = $(imgExpandImageButtonPrev[blk]);" +
                "           var $topImgCaption = $(topImageCaption[blk]);" +
                "           var $topImgShortCaption = $(topImageShortCaption[blk]);" +
                "           " +
                "           if (!$topImgCaption.is(':visible')) {" +
                "               $(expandImageButton).addClass('rotated');" +
                "               $divTopImagePrev.height($imgTopImagePrev.height());" +
                "               $topImgCaption.show();" +
                "               $topImgShortCaption.hide();" +
                "           } " +
                "           else {" +
                "               $(expandImageButton).removeClass('rotated');" +
                "               $topImgCaption.hide();" +
                "               $topImgShortCaption.show();" +
                "               $divTopImagePrev.height(($imgTopImagePrev.height() < " + imageHeight + ") ? $imgTopImagePrev.height() : " + imageHeight + ");" +
                "           }" +
                "       }" +
                "   }" +
                "</script>" +
                "";
    }

    /**
     * Finds the paragraph placed directly after an image whose src ends with src, and returns its
     * text, or "" when none is found.
     */
    public static String getPhoneCaption(Document doc, String src, Element e) {
        String toReturn = "";

        try {
            // With no match, get(0) throws and the catch leaves toReturn as "". The same happens
            // when src holds characters an unquoted selector value cannot take, because select
            // then throws a parse error.
            toReturn = doc.select("img[src$=" + src + "] + p").get(0).text();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Unescapes &quot;, &lt; and &gt; in the returned string, then rewrites each address found in
     * span text as a link, unless useAutoGeneratedLinks is "1". Spans are looked up in a parse of
     * the original html, but replacements are made on the unescaped copy, so an address is only
     * rewritten where its text appears in that copy.
     */
    public static String setupLinksInTextMode(String html) {
        String toReturn  = html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");

        boolean useAutoGeneratedLinks = PSetup.getInstance().get("useAutoGeneratedLinks").equals("1");
        if (!PSetup.getInstance().has("useAutoGeneratedLinks") || !useAutoGeneratedLinks) {
            ArrayList<String> duplicateCheckingContainer = new ArrayList<>();
            // Only the text of these span elements is read; changes to the parsed tree never reach
            // toReturn.
            Elements links = Jsoup.parse(html).select("span").removeAttr("a href='openurl:");

            for (Element link : links) {
                String display = link.text();

                if (!(display.toLowerCase().startsWith("https://") || display.toLowerCase().startsWith("www") ||
                        display.toLowerCase().endsWith(".com")) && !display.toLowerCase().contains("http://") &&
                        !display.toLowerCase().contains("www.") && !display.toLowerCase().contains(".com") &&
                        !display.toLowerCase().contains(".de") && !display.toLowerCase().contains(".it") &&
                        !display.toLowerCase().contains(".uk") && !display.toLowerCase().contains(".au") &&
                        !display.toLowerCase().contains(".fr") && !display.toLowerCase().contains(".nl") &&
                        !display.toLowerCase().contains(".mx") && !display.toLowerCase().contains(".ca") &&
                        !display.toLowerCase().contains(".ch")) {
                    continue;
                }

                // Rejoins domains split by a space so the regex sees them whole: "example. com"
                // becomes "example.com".
                String actualLink = link.text().replace(". net", ".net").replace(". com", ".com");

                // Email addresses are left as plain text rather than being turned into web links.
                if (actualLink.contains("mailto:") || actualLink.contains("@")) {
                    continue;
                }

                String results = extractLink(actualLink);
                String replace = results;

                if (results.trim().length() > 0 && !results.trim().equals("")) {
                    if (!results.startsWith("http")) {
                        results = "http://" + results;
                    }
                    String toAppend = "<br>" + "<a href='openurl:" + escapeHtml(results) + "'>" + escapeHtml(results) + "</a>" + "</br>";
                    // String.replace swaps every occurrence at once. toAppend still contains the
                    // original text, so replacing the same address a second time would nest
                    // anchors inside the first link; the list stops that.
                    if (!duplicateCheckingContainer.contains(results)) {
                        toReturn = toReturn.replace(replace, toAppend);
                        duplicateCheckingContainer.add(results);
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Returns the anchors' hrefs, then addresses found in span text, each as an anchor followed by
     * </br>. Mailto targets keep their own scheme; every other target goes through openurl:.
     */
    public static String getLinks(String html) {
        ArrayList<String> container = new ArrayList<>();
        ArrayList<String> duplicateCheckingContainer = new ArrayList<>();
        StringBuilder toReturn = new StringBuilder();

        Document parsedDocument = Jsoup.parse(html);
        Elements links = parsedDocument.select("a");
        for (Element element : links) {
            String display = element.attr("href");
            String actualLink = display;
            // Records each href without "mailto:" so that the span pass can skip text equal to an
            // anchor target.
            duplicateCheckingContainer.add(actualLink.replace("mailto:", ""));
            if (!(actualLink.contains("mailto:") || actualLink.startsWith("http")) && !actualLink.contains("@")) {
                actualLink = "http://" + actualLink;
            }
            display = display.replace("mailto:", "");
            String toAppend = "";
            if (actualLink.contains("mailto:")) {
                toAppend = "<a href='" + escapeHtml(actualLink) + "'>" + escapeHtml(display) + "</a></br>";
            } else {
                toAppend = "<a href='openurl:" + escapeHtml(actualLink) + "'>" + escapeHtml(display) + "</a></br>";
            }
            if(!display.contains("openurl:http://") && !display.startsWith("@")) {
                container.add(toAppend);
            }
        }

        Elements spans = parsedDocument.select("span");
        for (Element link : spans) {

            String display = link.text();
            // Uses the same address tests as setupLinksInTextMode; a span is skipped only when
            // none of them match.
            if (!(display.toLowerCase().contains("http://") || display.toLowerCase().contains("www.")
                    || display.toLowerCase().contains(".com") || display.toLowerCase().startsWith("https://")
                    || display.toLowerCase().startsWith("www") || display.toLowerCase().endsWith(".com")) &&
                    !display.toLowerCase().contains(".de") && !display.toLowerCase().contains(".it") &&
                    !display.toLowerCase().contains(".uk") && !display.toLowerCase().contains(".au") &&
                    !display.toLowerCase().contains(".fr") && !display.toLowerCase().contains(".nl") &&
                    !display.toLowerCase().contains(".mx") && !display.toLowerCase().contains(".ca") &&
                    !display.toLowerCase().contains(".ch")) {
                continue;
            }

            boolean gotToShowWithoutBeingDuplicate = true;
            String results = "";
            String toAppend;
            String actualLink = link.text().replace(". net", ".net").replace(". com", ".com");

            // Span text without mailto: must yield an address from extractLink, or the span is
            // skipped. Text with mailto: is used whole as both href and label.
            if (!actualLink.contains("mailto:")) {
                results = extractLink(actualLink);
                if (results.trim().isEmpty()) {
                    continue;
                }

                if (!results.startsWith("http") && !results.contains("@")) {
                    results = "http://" + results;
                }
                toAppend = "<a href='openurl:" + escapeHtml(results) + "'>" + escapeHtml(results) + "</a></br>";
            } else {
                toAppend = "<a href='" + escapeHtml(actualLink) + "'>" + escapeHtml(link.text()) + "</a></br>";
            }
            if(duplicateCheckingContainer.contains(link.text()) || link.text().contains("openurl:http://openurl:http://")
                    || results.contains("openurl:http://") || results.startsWith("@")) {
                gotToShowWithoutBeingDuplicate = false;
            }
            if(gotToShowWithoutBeingDuplicate) {
                container.add(toAppend);
            }
        }
        // Output order is every kept anchor in document order, then every kept span.
        for (String s : container) {
            toReturn.append(s);
        }
        return toReturn.toString();
    }

    /**
     * The ampersand is replaced first so that entities made by the later replacements are not
     * escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String extractLink(String text) {
        StringBuilder toReturn = new StringBuilder();
        // The dots after www are not escaped, so each of them matches any character.
        Pattern pattern = Pattern.compile("(http://(www.)?|www.|https://(www.)?)([^\\s]+)|((\\S[a-z]*\\.(com|org|net|de|it|uk|au|fr|nl|mx|ca))([^\\s]+)?)", Pattern.CASE_INSENSITIVE);
        Matcher urlMatcher = pattern.matcher(text);
        boolean found = urlMatcher.find();
        if (found) {
            String result = urlMatcher.group();
            if (!Character.isLetterOrDigit(result.charAt(result.length() - 1)) && !result.endsWith("/")) {
                result = result.substring(0, result.length() - 1);
                if (result.contains("\"")) {
                    result = result.substring(0, result.indexOf("\""));
                }
            }
            toReturn.append(result);
        }
        return toReturn.toString();
    }

    /**
     * readLine strips line endings and the loop adds none back, so the lines are joined directly:
     * "a {" and " b }" become "a { b }". Bytes are decoded with the platform default charset.
     * Closing the reader also closes is.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads a whole file through convertStreamToString. An exception from opening or reading is
     * passed on to the caller.
     */
    private static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Treats cssFilesToAdd as a comma-separated list of names. Each name n maps to
     * localStorage/exec/hybrid/css/n.css, and the files are appended in list order, so "base,dark"
     * gives base.css then dark.css. Names are not trimmed, so "base, dark" looks for " dark.css".
     * Missing files are skipped. A file that fails to read is logged and left out while the others
     * are still added.
     */
    public static String getCustomArticleCSS() {
        StringBuilder toReturn = new StringBuilder();
        if (PSetup.getInstance().has("cssFilesToAdd")) {
            try {
                for(String s : PSetup.getInstance().get("cssFilesToAdd").split(",")) {
                    if(new File(BrasaVia.getInstance().localStorage + "/exec/hybrid/css/" + s + ".css").exists()) {
                        try {
                            toReturn.append(getStringFromFile(BrasaVia.getInstance().localStorage + "/exec/hybrid/css/" + s + ".css"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn.toString();
    }

    /**
     * Returns a fixed stylesheet that takes no settings.
     */
    public static String getDefaultArticleCSS() {
        return "" +
                "a {" +
                "    word-wrap: break-word;" +
                "}" +
                "img {" +
                "    max-width: 100%;" +
                "    height: auto;" +
                "}" +
                "#categoryType{" +
                "    font-size:20px;" +
                "    margin-top:15px;" +
                "    margin-top:15px;" +
                "}" +
                ".abody {" +
                "    font-size: 1.166em; /* 1.9em */" +
                "    margin-top:10px;" +
                "    color : #333333;" +
                "    padding:0px 5px 0px 5px;" +
                "    font-weight:normal;" +
                "    line-height:normal;/*24px; 28px */" +
                "}" +
                ".titles {" +
                "    font-size:20px;" +
                "    padding:5px 5px 5px 5px;" +
                "    color:#0069B1;" +
                "    font-weight: bold;" +
                "    z-index:10;" +
                "}" +
                ".pagetitles .titles {" +
                "    font-size: 1.166em;" +
                "    line-height: normal;" +
                "    color : #0069B1;" +
                "    z-index:10;" +
                "    font-weight: normal;" +
                "    font-style: normal;" +
                "}" +
                "* {" +
                "    -webkit-tap-highlight-color: rgba(0, 0, 0, 0);" +
                "}" +
                "#slideArt{" +
                "    background:#EEEEEE none repeat scroll 0 0;" +
                "    color:#333333;" +
                "    line-height:normal;" +
                "}" +
                "#textContent {" +
                "    background-color:#FFFFFF;" +
                "    font-family:Arial,Helvetica,sans-serif,Georgia;" +
                "    font-size:14px;" +
                "    font-weight:normal;" +
                "    padding:5px;" +
                "    overflow:hidden;" +
                "}" +
                ".maintitle {" +
                "    font-size:1.5em;" +
                "    padding:5px 0px 5px 0px;" +
                "    color:#2A719C;" +
                "    font-weight:normal;" +
                "    line-height : 1.2;" +
                "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
                "}" +
                ".uptitle, .subtitle {" +
                "    font-size:1.5em;" +
                "    font-weight:normal;" +
                "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
                "    line-height : 1.2;" +
                "}" +
                ".firstindexsection {" +
                "    font-size: 1.0em;" +
                "    line-height: normal;" +
                "    color:#CC0000;" +
                "    z-index:10;" +
                "    font-weight: normal;" +
                "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
                "}" +
                ".firstindexarticle {" +
                "    font-size: 1.0em;" +
                "    line-height: normal;" +
                "    color : #0069B1;" +
                "    z-index:10;" +
                "    font-weight: normal;" +
                "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
                "}" +
                ".pageref {" +
                "    font-size: 1.166em;" +
                "    line-height: normal;" +
                "    color:#333333;" +
                "    text-decoration:none;" +
                "    z-index:10;" +
                "    font-weight: bold;" +
                "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
                "}" +
                ".pagerefart {" +
                "    font-size: 16px;" +
                "    line-height: 25px;" +
                "    color:#333333;" +
                "    text-decoration:none;" +
                "    z-index:10;" +
                "    font-weight: bold;" +
                "    font-family:Georgia,\"Times New Roman\",Times,serif;" +
                "}" +
                ".pagerefart:hover {" +
                "    text-decoration:underline;" +
                "}" +
                ".swipe {" +
                "    z-index:1;" +
                "    overflow: hidden;" +
                "    width:200%;" +
                "    visibility: hidden;" +
                "    position: relative;" +
                "    z-index:100;" +
                "}" +
                ".swipe-wrap {" +
                "    z-index:1;" +
                "    overflow: hidden;" +
                "    width:50%;" +
                "    position: relative;" +
                "}" +
                ".swipe-wrap > div {" +
                "    z-index:1;" +
                "    float:left;" +
                "    width:50%;" +
                "    position: relative;" +
                "}" +
                "#poweredby a, #copyright a{" +
                "    color : #000000;" +
                "    line-height: 25px;" +
                "    text-decoration:none;" +
                "}" +
                "#poweredby{" +
                "    margin-top:5px;" +
                "    float: left;" +
                "}" +
                "#copyright {" +
                "    float: right;" +
                "    margin-right:10px;" +
                "    margin-top:5px;" +
                "}" +
                "div#titlesCont i {" +
                "    font-weight: normal;" +
                "}" +
                "";
    }

    public static String getCustomIndexFunctionDefinition() {
        return "<script>" +
                "function gotoPageAllMode(pageNumber, xmlId){" +
                            "document.getElementById('xCodeIndex1').src = 'local://xc_scrollToPage?pageId='+pageNumber" +
                        "}" +
                "function art_closeTextArticle(){" +
                        "document.getElementById('xCodeIndex1').src = 'local://art_closeTextArticle'" +
                        "}" +
                "</script>" +
                "";
    }

    public static String getCustomIndexIframeDefinition() {
        return "<iframe style='float: left; width: 10px;height: 1px;border:0;margin:0;visibility:hidden;' target='_blank' src='./exec/code/pages/none.html' id='xCodeIndex1'></iframe>";
    }
}
