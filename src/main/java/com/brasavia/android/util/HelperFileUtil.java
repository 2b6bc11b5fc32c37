/*
 * Helpers for listing and extracting zip archives, copying streams, reading text files,
 * downloading text from a URL, and creating symlinks and .nomedia marker files. unzip copies each
 * entry with the two-argument writeFile and then publishes the extracted names to SharedVariables.
 * The three-argument writeFile reports percentage progress to the app-wide edition progress bar
 * while the pages database download flag is set. Most methods catch their own exceptions and
 * return an empty, null or partial result instead of throwing.
 */
package com.brasavia.android.util;

import android.util.Log;

import com.lorsavan.SharedVariables;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.library.utilities.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HelperFileUtil {

    /**
     * Chunk size used only by the size-checked writeFile.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Highest percentage already pushed to the progress bar, so it only moves forward. It is
     * static and shared, and is reset to 0 at the start of each size-checked copy.
     */
    static int lastProgress = 0;

    /**
     * A missing file yields an empty list, but a read error yields null, so callers must handle
     * both cases.
     */
    public static ArrayList<String> getFileList(String zipPath) {
        ArrayList<String> toRet = new ArrayList<String>();
        ZipFile zipfile;
        try {
            if(new File(zipPath).exists()){
                zipfile = new ZipFile(zipPath);
                for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    toRet.add(entry.getName());
                }
                zipfile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toRet = null;
        }
        return toRet;
    }


    /**
     * Reads the whole file in 8192-char chunks. Any failure returns "", which looks the same to
     * the caller as an empty file.
     */
    public static String readFile(String fileName) {
        final int bufferSize = 8192;
        char[] buffer = new char[bufferSize];
        StringBuilder contents = new StringBuilder();
        BufferedReader br = null;

        Log.d("D", "readFile fileName = " + fileName);

        try {
            br = new BufferedReader(new FileReader(fileName));
            int count;
            while ((count = br.read(buffer, 0, bufferSize)) != -1)
                contents.append(buffer, 0, count);
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return contents.toString();
    }

    /**
     * Copies until read returns -1 or 0, then closes both streams, so neither can be reused. On
     * failure it closes both and returns the bytes copied so far.
     */
    public static int writeFile(InputStream is, OutputStream os) {

        int byteCount;
        int totalByteCount = 0;
        byte[] buffer = new byte[8192];

        try {
            while ((byteCount = is.read(buffer)) > 0) {
                os.write(buffer, 0, byteCount);
                totalByteCount += byteCount;
            }

            is.close();
            os.flush();
            os.close();


        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                is.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                os.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return totalByteCount;
    }

    /**
     * Copies exactly totalBytes and returns the count actually copied, which is less than
     * totalBytes if the stream ended early or any step failed. Only the final close calls can
     * throw to the caller.
     */
    public static int writeFile(InputStream is, OutputStream os, int totalBytes)
            throws Exception {
        int totalCount = 0;
        byte[] buf = new byte[BUFFER_SIZE];
        try {

            lastProgress = 0;

            if (totalBytes < 1)
                throw new Exception("HelperFileUtil.writeFile: expectedSize must " +
                        "be > 0, was " + totalBytes);

            // Progress is computed before each read, so the bar shows the share done before this
            // chunk. For example, 4096 of 16384 bytes gives 25.
            while (totalCount < totalBytes) {

                // Progress errors are caught separately here so a missing app instance or progress
                // bar never interrupts the copy itself.
                try {

                    Log.d("D", "FILE DOWNLOAD DEBUG WITH currentlyDownloadingPagesDb = " + BrasaVia.getInstance().currentlyDownloadingPagesDb);
                    if (BrasaVia.getInstance().currentlyDownloadingPagesDb) {
                        Log.d("D", "FILE DOWNLOAD DEBUG WITH SIZES = " + totalCount + " " + totalBytes);
                        int progress = (int) (((float) totalCount / (float) totalBytes) * 100);
                        if (progress > lastProgress) {
                            lastProgress = progress;

                            Log.d("D", "FILE DOWNLOAD DEBUG WITH PROGRESS = " + progress);
                            BrasaVia.getInstance().editionProgressBar.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    Log.d("D", "CATCH DEBUG SPLASH 7 WITH E =  " + e.getMessage());
                }

                // Reads may return fewer than BUFFER_SIZE bytes, so totalCount can land past
                // totalBytes only if the stream holds more data than expected.
                int count = is.read(buf);
                if (count == -1)
                    throw new Exception("HelperFileUtil.writeFile: got EOF before file finished");

                os.write(buf, 0, count);
                totalCount += count;

            }

        } catch (Exception e) {
            // any failure just ends the copy; the streams are closed below
        }

        is.close();
        os.flush();
        os.close();

        return totalCount;
    }

    /**
     * Each entry has its own try block, so one failed entry is skipped and the rest are still
     * extracted. Names are published only after the whole loop, and not at all if the archive
     * cannot be opened.
     */
    public static void unzip(String archive, File targetDirectory) {

        ZipFile zipFile;

        @SuppressWarnings("rawtypes")
        Enumeration entries;

        ZipEntry entry;

        List<String> fourPageZip = new ArrayList<String>();
        try {

            zipFile = new ZipFile(archive);

            entries = zipFile.entries();



            while (entries.hasMoreElements()) {

                OutputStream out = null;

                try {
                    entry = (ZipEntry) entries.nextElement();

                    if (entry.isDirectory()) {

                        continue;
                    }

                    String fileName = entry.getName();
                    // Entries whose resolved path falls outside targetDirectory, such as ones
                    // containing "..", are skipped and not recorded in the name list.
                    if (!isInsideDirectory(targetDirectory, new File(targetDirectory.getAbsolutePath() + "/" + fileName))) {
                        continue;
                    }
                    fourPageZip.add(fileName);

                    // Creates the entry's parent folders first, because FileOutputStream does not
                    // create them. For example, "pages/p1.jpg" has index 5 and gives folder
                    // "pages"; a top-level name has index -1 and needs no folder.
                    int index = entry.getName().lastIndexOf("/");
                    if (index > 0 && index != entry.getName().length()) {
                        String folder = entry.getName().substring(0, index);
                        FileUtils.forceMkdir(targetDirectory.getAbsolutePath() + "/" + folder);
                    }

                    out = new BufferedOutputStream(new FileOutputStream(targetDirectory.getAbsolutePath() + "/" + fileName));

                    writeFile(zipFile.getInputStream(entry), out);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // writeFile already closes out on its normal path. This close covers entries
                    // that failed before writeFile ran.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // The holder is replaced with the names of this archive only, in entry order.
            SharedVariables.fourPageZipHolder = fourPageZip;

            zipFile.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        }
    }


    /**
     * Both paths are canonicalised, so symlinks and ".." are resolved before comparing. The
     * trailing separator stops a sibling like "/data/ed2" from matching base "/data/ed".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so each path must contain no spaces
     * to stay a single argument. The process is not waited on, so the link may not exist yet when
     * this returns.
     */
    public static void makeSymLink(String origPath, String linkPath) {

        try {

            StringBuffer lnCommandBuilder = new StringBuffer();
            lnCommandBuilder.append("ln -s ");
            // Doubled slashes are collapsed so that joined paths like "dir//file" are passed to ln
            // in a single-slash form.
            lnCommandBuilder.append(origPath.replace("//", "/"));
            lnCommandBuilder.append(" ");
            lnCommandBuilder.append(linkPath.replace("//", "/"));

            Runtime runtime = Runtime.getRuntime();

            // create link file dir if it doesn't already exist
            File f = new File(linkPath);
            String parentDir = f.getParent();
            // ln -s does not create missing directories, so the link's parent is created first.
            new File(parentDir).mkdirs();

            runtime.exec(lnCommandBuilder.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads stream from given URL and decodes it using given charset<br> and returns the result as String
     * (line breaks are dropped)
     *
     * @param anUrl    URL
     * @param aCharset Charset (e.g "UTF-8", "WINDOWS-1251")
     * @return Stream as a String
     */
    public static String downloadStreamFromURLWithCharset(final String anUrl, final String aCharset) {
        // On any failure the text read so far, possibly "", is returned, and br is closed in the
        // finally block either way.
        StringBuilder data = new StringBuilder();
        BufferedReader br = null;
        try {
            URL u = new URL(anUrl);
            InputStream stream = u.openStream();
            InputStreamReader r = new InputStreamReader(stream, aCharset);
            br = new BufferedReader(r);

            String line;
            while ((line = br.readLine()) != null) {
                data.append(line);
            }
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    /**
     * An empty-named .nomedia file makes Android's media scanner skip this directory; only its
     * presence matters, not the placeholder text written into it.
     */
    static void saveNoMediaFile(String dirPath) {
        String filename = ".nomedia";

        File file = new File(dirPath, filename);

        String toWrite = "data to write to file";
        byte[] bytesBuffer = toWrite.getBytes();

        try {
            InputStream is = new ByteArrayInputStream(bytesBuffer);
            OutputStream os = new FileOutputStream(file);

            // writeFile closes both streams, so nothing is left open here.
            writeFile(is, os);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
