package com.brasavia.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lorsavan.SharedVariables;
import com.brasavia.android.callback.Callback;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Records every image of the listed page folders in the pages database, then dismisses the
 * download dialog and reports completion to the page script.
 */
public class addPagesToDatabase implements Callback {

    private String filenamesPlusPageId;
    private String finalBaseLocalUrl4;
    private String lun;
    private String pagesDbLocation = "";
    public addPagesToDatabase(String fileNamesPlusPageId, String finalBaseLocalUrl4, String lun) {
        super();
        this.filenamesPlusPageId = fileNamesPlusPageId;
        this.finalBaseLocalUrl4 = finalBaseLocalUrl4;
        this.lun = lun;
    }

    @Override
    public void execute(Boolean result) {
        try {
            LinkedList<imageItem> imageItems = new LinkedList<imageItem>();

            File finalBaseLocalUrl4ForDB = new File(finalBaseLocalUrl4);

            ArrayList<File> filesForDB = new ArrayList<File>(Arrays.asList(finalBaseLocalUrl4ForDB.listFiles()));

            Object[] listOfFiles = filesForDB.toArray();

            for (Object fileFindDb : listOfFiles) {
                // The database is looked for directly in finalBaseLocalUrl4, not its parent. Files
                // ending in "journal" are excluded, and the last match wins.
                if (fileFindDb.toString().contains("pages.db") && !fileFindDb.toString().endsWith("journal") && SharedVariables.toLoad != null && fileFindDb.toString().contains(SharedVariables.toLoad)) {
                    pagesDbLocation = fileFindDb.toString();
                }
            }
            if (!StringUtils.isStringNullOrEmpty(pagesDbLocation)) { //only do this if the database was found
                // Format: comma-separated "<folder>pageID<id>" entries. For example,
                // "p1pageID3,p2pageID4" gives folder finalBaseLocalUrl4+"p1" with page id 3. No
                // separator is added, so finalBaseLocalUrl4 must end with one.
                String[] pagesPlusId = filenamesPlusPageId.split(",");

                for (String aPagesPlusId : pagesPlusId) {
                    String[] pageSplit = aPagesPlusId.split("pageID");
                    String pageName = pageSplit[0];
                    // An entry without "pageID", or with a non-numeric id, throws. The outer catch
                    // then skips all inserts, closes the dialog and reports the process as failed
                    // to the page.
                    String pageId = pageSplit[1];
                    File pageFolder = new File(finalBaseLocalUrl4.concat(pageName));

                    if (pageFolder.exists() && pageFolder.isDirectory()) {
                        ArrayList<File> innerListOfFiles = new ArrayList<File>(Arrays.asList(pageFolder.listFiles()));
                        for (File innerFile : innerListOfFiles) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            int pageIdForInset = Integer.parseInt(pageId);
                            String imageType = "";
                            int width = 0;
                            int height = 0;
                            if (!innerFile.getName().endsWith("pagetext.pdf")) {
                                Bitmap bmap = BitmapFactory.decodeFile(innerFile.getAbsolutePath());
                                // Files that do not decode as bitmaps are recorded with size 0x0.
                                if (bmap != null) {
                                    width = bmap.getWidth();
                                    height = bmap.getHeight();
                                }
                            } else { //for pdfs
                                width = 100;
                                height = 100;
                            }
                            // Names matching none of these suffixes are stored with an empty type.
                            if (innerFile.getName().endsWith("pagetext.pdf") || innerFile.getName().endsWith("text.gif")) {
                                imageType = "LT";
                            } else if (innerFile.getName().endsWith("graph.jpg")) {
                                imageType = "LG";
                            } else if (innerFile.getName().endsWith("low.jpg")) {
                                imageType = "LL";
                            }

                            // Despite the column name, this stores the path relative to the files
                            // dir, prefixed with ".".
                            String base64Image = innerFile.getAbsolutePath().replace(BrasaVia.getInstance().getFilesDir().toString(), ".");

                            imageItem itemToInsert = new imageItem(pageIdForInset, imageType, base64Image, width, height);
                            imageItems.add(itemToInsert);
                        }
                    }
                }


                SQLiteDatabase pagesDb;

                // On devices matching the manufacturer and product strings in isNook, the database
                // is opened with CREATE_IF_NECESSARY instead of NO_LOCALIZED_COLLATORS.
                if (this.isNook()) {
                    pagesDb = SQLiteDatabase.openDatabase(pagesDbLocation, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
                else {
                    pagesDb = SQLiteDatabase.openDatabase(pagesDbLocation, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                }

                try {
                    pagesDb.beginTransaction();
                    for (int qr = 0; qr < imageItems.size(); qr++) {
                        imageItem toInsert = imageItems.get(qr);
                        ContentValues values = new ContentValues();
                        values.put("pageId", toInsert.getPageIdForInsert()); //Key
                        values.put("type", toInsert.getImageType());
                        values.put("base64image", toInsert.getBase64Image());
                        values.put("sizeX", toInsert.getWidth());
                        values.put("sizeY", toInsert.getHeight());

                        // Inserting Row
                        pagesDb.insert("images", null, values);
                    }

                    // If any insert throws, this is skipped and endTransaction rolls back every
                    // row of this batch.
                    pagesDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pagesDb.endTransaction();
                }

                pagesDb.close();
            } //end object present if statement

            // Also runs when no database was found, so the dialog is still closed and the page
            // still gets lun, with the error flag set when the download failed.
            if (BrasaVia.getInstance() != null && BrasaVia.getInstance().downloadFile != null) {
                BrasaVia.getInstance().downloadFile.dismissDialog();
            }
            BrasaVia.executeJavascript(String.format("xc_msg_process_finished('%s',%b); xc_ajax_process_finished('%s',%b);", lun, !result, lun, !result));

        } catch (Exception e) {
            e.printStackTrace();
            if (BrasaVia.getInstance() != null && BrasaVia.getInstance().downloadFile != null) {
                BrasaVia.getInstance().downloadFile.dismissDialog();
            }
            BrasaVia.executeJavascript(String.format("xc_msg_process_finished('%s',%b); xc_ajax_process_finished('%s',%b);", lun, true, lun, true));
        }
    }

    private boolean isNook() {
        String thisManufacturer = android.os.Build.MANUFACTURER;
        String thisProduct = android.os.Build.PRODUCT;

        if (thisManufacturer.trim().contains("BN LLC") && thisProduct.trim().contains("HD")) {
            return true;
        }

        return false;
    }
}
