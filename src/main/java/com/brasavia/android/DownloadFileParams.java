/*
 * Holds one download request: the remote URL, the local destination file and a string flag telling
 * whether the download is a zip archive to unpack. The URL and path setters turn strings into URL
 * and File objects and return this for chaining.
 */
package com.brasavia.android;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFileParams {

    private URL    mRemoteUrl;
    private File   mLocalFile;
    private String mIsZipFile;

    /**
     * If the URL is malformed, the exception is only printed and the two later setters never run,
     * so the local file and the zip flag stay null.
     */
    public DownloadFileParams(String remoteUrl, String localFile, String isZipFile) {

        try {
            setRemoteUrl(remoteUrl);
            setLocalFile(localFile);
            setIsZipFile(isZipFile);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public DownloadFileParams setRemoteUrl(String remoteUrl) throws MalformedURLException {
        mRemoteUrl = new URL(remoteUrl);
        return this;
    }

    public URL getRemoteUrl() {
        return mRemoteUrl;
    }

    public File getLocalFile() {
        return mLocalFile;
    }

    public DownloadFileParams setLocalFile(String localFile) {
        mLocalFile = new File(localFile);
        // Make sure the path we're trying to store to exists
        mLocalFile.getParentFile().mkdirs();
        return this;
    }

    /**
     * Only the exact string "1" marks a zip; "true" or "01" both give false.
     */
    public boolean isZipFile() {
        return getIsZipFile().equals("1");
    }

    public String getIsZipFile() {
        return mIsZipFile;
    }

    public void setIsZipFile(String isZipFile) {
        this.mIsZipFile = isZipFile;
    }
}
