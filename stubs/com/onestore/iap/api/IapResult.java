// Stand-in for ONE store IAP's IapResult: result codes with a description.
package com.onestore.iap.api;

/**
 * Defines eight result codes and skips code 3, while the ONE store IapResult enum has more results
 * than these.
 */
public enum IapResult {
    RESULT_OK(0, "Success"),
    RESULT_USER_CANCELED(1, "User canceled"),
    RESULT_SERVICE_UNAVAILABLE(2, "Service unavailable"),
    RESULT_ITEM_UNAVAILABLE(4, "Item unavailable"),
    RESULT_DEVELOPER_ERROR(5, "Developer error"),
    RESULT_ERROR(6, "Error"),
    RESULT_ITEM_ALREADY_OWNED(7, "Item already owned"),
    RESULT_ITEM_NOT_OWNED(8, "Item not owned");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "IapResult code: " + code + ", description: " + description;
    }
}
