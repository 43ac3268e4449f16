/*
 * Holds the URL, file name and save directory of one download, filling blanks with defaults: the
 * file name becomes the part of the URL after its last slash, and the directory becomes the public
 * Downloads directory. The callback is wrapped in a ResumeCallbackBus, and getCallback() returns
 * that wrapper. getSaveDirectory() and getFilePath() turn the directory name into a location in
 * public external storage.
 */
package com.branelin.sdk.apkupdate.download;

import android.os.Environment;

import java.io.File;

public class DownloadInfo {

    private static final String defaultSaveDir = Environment.DIRECTORY_DOWNLOADS;

    private String url;
    private String fileName;
    private String saveDir;
    private String tag = null;
    private ResumeCallbackBus callbackBus = new ResumeCallbackBus(null);


    public DownloadInfo(String url, String fileName, String saveDir, ResumeCallback callback) {
        if (callback != null) {
            this.callbackBus = new ResumeCallbackBus(callback);
        }

        // A null or empty URL stops the constructor here, leaving fileName and saveDir null; the
        // no-arg constructor always ends this way.
        if (url != null && !"".equals(url)) {
            this.url = url;
        } else {
            return;
        }

        if ((fileName == null || "".equals(fileName))) {
            this.fileName = fileNameFromUrl(url);
        } else {
            this.fileName = fileName;
        }

        if (saveDir ==null || "".equals(saveDir)) {
            this.saveDir = defaultSaveDir;
        } else {
            this.saveDir = saveDir;
        }
    }

    public DownloadInfo() {
        this(null, null, null, null);
    }

    private String fileNameFromUrl(String url) {
        // For "a/b/app.apk" this returns "app.apk"; a URL without a slash gives lastIndexOf -1, so
        // the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {

        // Unlike the constructor, an empty or null URL here throws instead of being ignored.
        if (url != null && !"".equals(url)) {
            this.url = url;
        } else {
            throw new RuntimeException("url is not null!");
        }

        // A file name that was already set is kept, so changing the URL does not rename the file.
        if (this.fileName == null || "".equals(this.fileName)) {
            this.fileName = fileNameFromUrl(url);
        } else {
            this.fileName = fileName;
        }

        if (this.saveDir ==null || "".equals(this.saveDir)) {
            this.saveDir = defaultSaveDir;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // An empty name is derived from the current URL, which must be set first, since a null URL
        // makes fileNameFromUrl() throw NullPointerException.
        if (fileName == null || "".equals(fileName)) {
            this.fileName = fileNameFromUrl(this.url);
        } else {
            this.fileName = fileName;
        }
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        if (saveDir == null || "".equals(saveDir)) {
            this.saveDir = defaultSaveDir;
        } else {
            this.saveDir = saveDir;
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ResumeCallback getCallback() {
        return callbackBus;
    }

    public void setCallback(ResumeCallback callback) {
        this.callbackBus = new ResumeCallbackBus(callback);
    }

    public File getSaveDirectory() {
        return Environment.getExternalStoragePublicDirectory(getSaveDir());
    }
    public String getFilePath() {
        // Builds the full path from the public directory and file name; DownLoadWorker checks this
        // path before downloading again.
        return Environment.getExternalStoragePublicDirectory(getSaveDir()) + File.separator + getFileName();
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(url).append("#").append(fileName).append("#").append(saveDir);
        return builder.toString();
    }
}
