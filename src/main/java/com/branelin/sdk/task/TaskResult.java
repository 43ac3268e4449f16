package com.branelin.sdk.task;

import com.branelin.core.info.BranelinSDKError;

/**
 * A task's one result: data on success, an error on failure. Success does not need data.
 */
public class TaskResult<T> {

    private final T data;
    private final BranelinSDKError error;

    /**
     * A null data still counts as success, because success is decided only by error being null.
     */
    public TaskResult(T data) {
        this.data = data;
        this.error = null;
    }

    /**
     * Passing a null error here yields a result that reports success with null data.
     */
    public TaskResult(BranelinSDKError error) {
        this.data = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isFailed() {
        return error != null;
    }

    public T getData() {
        return data;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
