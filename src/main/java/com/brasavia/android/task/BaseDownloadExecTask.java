/*
 * Downloads a zip archive over HTTP into a temporary file and extracts its entries under a
 * destination directory, retrying the whole attempt up to MAX_ATTEMPTS times. Subclasses call
 * downloadZipFile from doInBackground. It publishes progress on a 0–100 scale, with the download
 * filling 0–50 and extraction 50–100, and onProgressUpdate hands each value to the subclass's
 * updateProgress. Each attempt deletes its temporary file whether it succeeds or not.
 */
package com.brasavia.android.task;

import android.os.AsyncTask;

import com.telsavio.gridview.library.utilities.FileUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

abstract class BaseDownloadExecTask extends AsyncTask<String, Integer, Boolean> {

    private static final int MAX_ATTEMPTS = 3;

    /**
     * Returns true only once an attempt has produced a zip that passes FileUtils.zipIsValid and
     * all its entries that resolve inside destination have been copied. Temp files are created in
     * dir, and entry paths are formed by plain string concatenation of destination and the entry
     * name.
     */
    boolean downloadZipFile(String urlStr, String destination, File dir) {
        // Download zip file and unzip it
        boolean isSuccessful = false;
        for (int i = 0; i < MAX_ATTEMPTS; ++i) {
            if (isSuccessful) {
                break;
            }

            int count;
            // Reset on each attempt, and 0 is published at each start, so a retry restarts the
            // reported progress. The subclasses ignore values that are not above their own
            // highest.
            int lastProgress = 0;
            int currentProgress;
            byte[] data = new byte[8192];
            publishProgress(lastProgress);

            try {
                // Download zip
                File zipFile = File.createTempFile("application", null, dir);
                try {

                BufferedInputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL url = new URL(urlStr);
                    URLConnection connection = url.openConnection();

                    int zipSize = 0;
                    String headerField = connection.getHeaderField("X-Content-Length");
                    // If the header is missing, not an int or not positive, zipSize stays 0 and
                    // nothing is read, so the still-empty temp file goes straight to the validity
                    // check.
                    if (!StringUtils.isStringNullOrEmpty(headerField) && StringUtils.isInt(headerField)) {
                        zipSize = Integer.parseInt(headerField);
                    }

                    if (zipSize > 0) {
                        inputStream = new BufferedInputStream(url.openStream());
                        fileOutputStream = new FileOutputStream(zipFile);

                        int total = 0;
                        while ((count = inputStream.read(data, 0, 8192)) != -1) {
                            fileOutputStream.write(data, 0, count);

                            total += count;
                            // The download fills 0–50: for example, 4096 of 16384 bytes gives 0.25
                            // * 50 = 12. A value is published only when it is more than 2 above
                            // the last one, so updates come in steps of at least 3.
                            currentProgress = (int) ((((float) total) / zipSize) * 50);
                            if (currentProgress > lastProgress + 2) {
                                lastProgress = currentProgress;
                                publishProgress(lastProgress);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Connection and read failures are only logged here, so whatever was written
                    // still reaches zipIsValid below, and the finally block closes whichever
                    // streams were opened.
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                }

                if (FileUtils.zipIsValid(zipFile)) {
                    // Unzip
                    ZipFile zip = new ZipFile(zipFile);
                    try {
                    Enumeration<?> zipFileEntries = zip.entries();
                    int numEntry = 0;
                    while (zipFileEntries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry)zipFileEntries.nextElement();
                        // Entries whose canonical path falls outside destination, such as names
                        // using ../, are skipped and are not counted toward progress.
                        if (!isInsideDirectory(destination, new File(destination + entry.getName()))) {
                            continue;
                        }
                        BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
                        FileUtils.forceMkdir(new File(destination + entry.getName()).getParent());
                        FileUtils.copyInputStreamToFile(zip.getInputStream(entry), destination + entry.getName());
                        bis.close();

                        // Publish progress
                        ++numEntry;
                        // Extraction fills 50–100 by entry count: entry 3 of 10 gives 0.3 * 50 +
                        // 50 = 65.
                        currentProgress = (int) ((((float) numEntry) / zip.size()) * 50 + 50);
                        if (currentProgress > lastProgress + 2) {
                            lastProgress = currentProgress;
                            publishProgress(lastProgress);
                        }
                    }
                    } finally {
                        zip.close();
                    }

                    // Delete zip file
                    FileUtils.forceDelete(destination + "application.zip");

                    isSuccessful = true;
                }

                } finally {
                // Delete .tmp
                if (zipFile.exists()) {
                    // Runs on success and failure alike, so the temporary download never stays in
                    // dir.
                    FileUtils.forceDelete(zipFile);
                }
                }
            } catch (Exception e) {
                // Any other failure, such as creating the temp file or opening or extracting the
                // zip, marks this attempt as failed, and the loop tries again until MAX_ATTEMPTS
                // is used up.
                isSuccessful = false;

                e.printStackTrace();
            }
        }

        return isSuccessful;
    }

    /**
     * True only when the target's canonical path begins with the canonical base plus a separator.
     * With base /d/web, the path /d/web/../x resolves to /d/x and is rejected, and the base
     * directory itself also fails the check.
     */
    private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values != null && values.length > 0) {
            updateProgress(values[0]);
        }
    }

    /**
     * Called on the UI thread with each published value, so implementations may touch views here.
     */
    abstract void updateProgress(int value);

}
