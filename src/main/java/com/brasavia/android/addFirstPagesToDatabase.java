/*
 * Registers the unpacked first pages of an issue in that issue's pages database and then refreshes
 * app state for the new issue. execute finds the pages.db file beside the zip whose path contains
 * SharedVariables.toLoad, numbers each page subdirectory in listing order, and inserts an images
 * row for each file named in SharedVariables.fourPageZipHolder. Afterwards it asks BrasaVia to
 * change visibility, schedules one delayed main-thread message, loads editorials and checks for a
 * custom index through the database path, clears keep-screen-on and resets
 * currentlyDownloadingPagesDb.
 */
package com.brasavia.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import com.lorsavan.SharedVariables;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.module.database.DatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Runs after the first-pages zip is unpacked. It records image rows in the issue's pages database,
 * then updates BrasaVia state. The result argument is not read.
 */
public class addFirstPagesToDatabase implements Callback {

    /**
     * Path of the unpacked zip; only its parent directory is used, as the folder holding pages.db
     * and the page subdirectories.
     */
    private String finalBaseLocalUrl4;
    private String lun;
    /**
     * Stays empty when no matching database is found; then no rows are inserted but the state
     * updates below still run.
     */
    private String pagesDbLocation = "";
    public addFirstPagesToDatabase(String finalBaseLocalUrl4, String lun) {
        super();
        this.finalBaseLocalUrl4 = finalBaseLocalUrl4;
        this.lun = lun;
    }

    @Override
    public void execute(Boolean result) {
        if (!SharedVariables.setNewspaperFlag || SharedVariables.taskStartedSinceSetNewspaper) { //skip if set newspaper was pressed and no task has started since

            File zipFile = new File(finalBaseLocalUrl4); //get a usable url from the path
            File pagesDirectory = new File(zipFile.getParent());

            // listFiles returns null when the parent is not a readable directory, and
            // Arrays.asList then throws, ending execute before any state update.
            ArrayList<File> filesForDB = new ArrayList<File>(Arrays.asList(pagesDirectory.listFiles()));

            Object[] listOfFiles = filesForDB.toArray();

            LinkedList<imageItem> imageItems = new LinkedList<imageItem>();

            for (Object fileFindDb : listOfFiles) {
                // A file qualifies when its path contains "pages.db" and SharedVariables.toLoad
                // and does not end in "journal", the SQLite rollback journal suffix; if several
                // qualify, the last one listed wins.
                if (fileFindDb.toString().contains("pages.db") && !fileFindDb.toString().endsWith("journal") && SharedVariables.toLoad != null && fileFindDb.toString().contains(SharedVariables.toLoad)) {
                    pagesDbLocation = fileFindDb.toString();
                }
            }

            File pagesDbLoc = new File(pagesDbLocation);

            // Set even when no database was found, leaving the shared path as an empty string.
            SharedVariables.mCurrentIssuePagesDbPath = pagesDbLocation;

            if (pagesDbLoc.exists()) {
                // Page ids start at 1 and count only directories whose path has no ".db", in the
                // order listFiles returned them, which the File API does not promise to be sorted.
                int tempPageId = 0;

                for (int k = 0; k < filesForDB.size(); k++) {
                    File pageFolder = new File(filesForDB.get(k).toString());
                    if (!pageFolder.toString().contains(".db") && pageFolder.exists() && pageFolder.isDirectory()) {
                        tempPageId++;
                        ArrayList<File> innerListOfFiles = new ArrayList<File>(Arrays.asList(pageFolder.listFiles())); //list files for each pagefolder
                        for (File innerFile : innerListOfFiles) {
                            // Every file in a page directory is decoded, but only those listed in
                            // fourPageZipHolder as "folder/name" are recorded; a recorded file
                            // that is not a PDF takes its width and height from this bitmap.
                            Bitmap bmap = BitmapFactory.decodeFile(innerFile.getAbsolutePath());
                            /**
                             * Only the files of the first pages are inserted
                             */
                            if (SharedVariables.fourPageZipHolder.contains(pageFolder.getName() + "/" + innerFile.getName())) {
                                int width = 0;
                                int height = 0;
                                String imageType = "";
                                if (!innerFile.getName().endsWith("pagetext.pdf")) {
                                    width = bmap.getWidth();
                                    height = bmap.getHeight();
                                } else { //for pdfs
                                    // PDFs are not read as images, so they get a fixed 100 by 100
                                    // size.
                                    width = 100;
                                    height = 100;
                                }
                                if (innerFile.getName().endsWith("pagetext.pdf") || innerFile.getName().endsWith("text.gif")) {
                                    imageType = "LT";
                                } else if (innerFile.getName().endsWith("graph.jpg")) {
                                    imageType = "LG";
                                } else if (innerFile.getName().endsWith("low.jpg")) {
                                    imageType = "LL";
                                }

                                // The base64image column gets a path rather than image data: the
                                // app files directory prefix is replaced with ".", so
                                // "<files>/issue/p1/low.jpg" becomes "./issue/p1/low.jpg".
                                String base64Image = innerFile.getAbsolutePath().replace(BrasaVia.getInstance().getFilesDir().toString(), ".");
                                imageItem itemToInsert = new imageItem(tempPageId, imageType, base64Image, width, height);
                                imageItems.add(itemToInsert);
                            }
                        }
                    }
                    // This open, insert and close sits inside the loop and runs once per listed
                    // entry, including plain files and the database itself, so each page
                    // directory's rows commit in their own transaction and entries with no rows
                    // open and close the database without inserting.
                    SQLiteDatabase pagesDb = SQLiteDatabase.openDatabase(pagesDbLocation, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                    try {
                        pagesDb.beginTransaction();
                        for (int qr = 0; qr < imageItems.size(); qr++) {
                            imageItem toInsert = imageItems.get(qr);
                            ContentValues values = new ContentValues();
                            values.put("pageId", toInsert.getPageIdForInsert());
                            values.put("type", toInsert.getImageType());
                            values.put("base64image", toInsert.getBase64Image());
                            values.put("sizeX", toInsert.getWidth());
                            values.put("sizeY", toInsert.getHeight());
                            pagesDb.insert("images", null, values);
                        }

                        // Any exception before this call skips it, so endTransaction rolls back
                        // that batch while later pages still commit.
                        pagesDb.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        pagesDb.endTransaction();
                    }

                    pagesDb.close();
                    // Clearing keeps one page's rows from being inserted again with the next
                    // page's batch.
                    imageItems.clear();

                }
            }

            try {
                // A failure here is printed and the remaining steps still run.
                BrasaVia.getInstance().changeVisibility();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The delayed message (what 39, after 15000 ms) is sent only by the first run; the
            // flag is set afterwards either way, so later runs queue no second one.
            if (!BrasaVia.getInstance().dismissAlreadyScheduled) { // to avoid multiple activations
                BrasaVia.getInstance().sendMainThreadMessageDelayed(39, 15000, null);
            }
            BrasaVia.getInstance().dismissAlreadyScheduled = true;

            try {
                SharedVariables.mCurrentIssuePagesDbPath = pagesDbLocation;

                // Opens the same path again to load editorials and check for a custom index; any
                // exception is printed and the remaining steps still run.
                DatabaseHandler db = new DatabaseHandler(
                        pagesDbLocation);
                db.getEditorials();
                BrasaVia.getInstance().containsCustomIndex();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            BrasaVia.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Reset only here, so it stays true if an exception escapes earlier in execute.
            BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
        }

    }
}
