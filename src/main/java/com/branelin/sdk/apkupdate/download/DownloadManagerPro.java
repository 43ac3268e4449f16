package com.branelin.sdk.apkupdate.download;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads a download's progress and status from the DownloadManager.
 */
public class DownloadManagerPro {

    /** The downloads of this app, observed for progress. */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * {bytes downloaded, total bytes, status}; {-1, -1, 0} for a download the manager does not
     * know.
     */
    public int[] getBytesAndStatus(long downloadId) {
        // These defaults stand when the cursor is null or has no row for this id.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return bytesAndStatus;
        }
        try {
            if (cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // DownloadManager reports -1 here until the total size is known.
                bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closed in finally so that a missing column, which throws, does not leak the cursor.
            cursor.close();
        }
        return bytesAndStatus;
    }

    public int getStatus(long downloadId) {
        // 0 means the manager has no such download; no DownloadManager status constant is 0.
        return getBytesAndStatus(downloadId)[2];
    }
}
