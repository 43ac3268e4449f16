package com.branelin.sdk.apkupdate.download;

/**
 * Hears a download: onProgress(0) when it is done, -1 when it failed; onRange(total, done) as
 * bytes arrive; onStatus, onFinish when it ends without success, and onValue.
 */
public interface ResumeCallback {

    void onProgress(int progress);

    void onStatus(String status);

    /**
     * The order is (total, done): min holds the total, max the bytes so far.
     */
    void onRange(int min, int max);

    void onFinish();

    void onValue(int value);
}
