// Stand-in for ONE store IAP's PurchaseData: the plain values of one purchase.
package com.onestore.iap.api;

/**
 * Built from plain values, with no JSON or signature, while the ONE store PurchaseData is parsed
 * from the purchase JSON and also returns its signature and original JSON.
 */
public class PurchaseData {
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseId;
    private final String developerPayload;
    private final int purchaseState;

    public PurchaseData(String orderId, String packageName, String productId, long purchaseTime,
                        String purchaseId, String developerPayload, int purchaseState) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseId = purchaseId;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "PurchaseData{orderId=" + orderId + ", packageName=" + packageName + ", productId=" + productId
                + ", purchaseTime=" + purchaseTime + ", purchaseId=" + purchaseId
                + ", developerPayload=" + developerPayload + ", purchaseState=" + purchaseState + "}";
    }
}
