/*
 * Result callback: success receives the result, failure receives a BranelinSDKError.
 */
package com.branelin.core;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCallback<T> {

    void success(T result);

    void failure(BranelinSDKError error);
}
