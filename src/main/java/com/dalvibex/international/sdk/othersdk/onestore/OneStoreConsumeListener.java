/*
 * Generic result of a consume step: a value of type T, or an error.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

public interface OneStoreConsumeListener<T> {

    void onSuccess(T t);

    void onError(String msg);
}
