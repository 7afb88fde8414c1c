/*
 * Wraps the ONE store billing client in static methods that share one PurchaseClient. connect must
 * run first: it creates that client, and search, buy, onActivityResult, both consumeAsync methods
 * and isBillingSupport all call it. buy opens the store's purchase screen with
 * PURCHASE_REQUEST_CODE, and the host activity must forward its result to onActivityResult, which
 * hands the data back to the client. The list form of consumeAsync consumes each purchase and
 * reports success once all of them have succeeded.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OneStorePayHelper {
    /**
     * Null until connect succeeds. Each successful connect replaces it.
     */
    private static PurchaseClient purchaseClient;
    private static String TAG = "OneStorePayHelper";
    // API 버전
    private static final int IAP_API_VERSION = 5;
    // 결제창 요청 REQUEST_CODE (사용자 임의 지정)
    private static final int PURCHASE_REQUEST_CODE = 1000;

    /**
     * 接口功能描述：首先连接ONE store
     */
    public static PurchaseClient connect(Activity context, String publicKey, PurchaseClient.ServiceConnectionListener connectionListener) {
        // On a bad argument this returns null and leaves any existing client untouched.
        if (context == null) {
            LogUtil.e(TAG + " connect fail : context is null!");
            return null;
        }
        if (TextUtils.isEmpty(publicKey)) {
            LogUtil.e(TAG + " connect fail : publicKey is empty!");
            return null;
        }
        if (connectionListener == null) {
            LogUtil.e(TAG + " connect fail : connectionListener is null!");
            return null;
        }
        // The old client is terminated before it is replaced.
        if(purchaseClient != null){
            disConnect();
        }
        purchaseClient = new PurchaseClient(context, publicKey);
        purchaseClient.connect(connectionListener);
        return purchaseClient;
    }

    /**
     * Terminates the client but leaves the field set.
     */
    public static void disConnect() {
        if (purchaseClient != null) {
            LogUtil.i("PurchaseClient terminated");
            purchaseClient.terminate();
        }
    }

    /**
     * 接口功能描述：查询已购物品
     */
    public static void search(final Activity context, PurchaseClient.QueryPurchaseListener mQueryPurchaseListener) {
        // Queries in-app purchases only. The context argument is not used.
        String productType = IapEnum.ProductType.IN_APP.getType();
        purchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
    }

    /**
     * 接口功能描述：购买
     */
    public static void buy(final Activity context, String orderID, String productId, String productName, final OneStorePayListener storePayListener) {
        // With no listener there is nowhere to report, so it only logs. The other checks report
        // through onError.
        if (storePayListener == null) {
            LogUtil.e("OneStorePayListener is null.");
            return;
        }
        if (context == null) {
            storePayListener.onError("context is null.");
            return;
        }
        if (TextUtils.isEmpty(orderID)) {
            storePayListener.onError("orderID is empty.");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            storePayListener.onError("productId is empty.");
            return;
        }
        if (TextUtils.isEmpty(productName)) {
            storePayListener.onError("productName is empty.");
            return;
        }
        PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                // A single purchase is wrapped in a one-element list.
                List<PurchaseData> purchaseDataList = new ArrayList<>();
                purchaseDataList.add(purchaseData);
                storePayListener.onSuccess(purchaseDataList);
            }

            @Override
            public void onError(IapResult result) {
                // Error results reach the caller only as text.
                storePayListener.onError(result.toString());
            }

            @Override
            public void onErrorRemoteException() {
                storePayListener.onError("无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                storePayListener.onError("应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                storePayListener.onError("需要更新ONE store客户端");
            }
        };

        String productType = IapEnum.ProductType.IN_APP.getType();
        // orderID goes in after the product type, followed by an empty string and false. The
        // outcome arrives through onActivityResult with PURCHASE_REQUEST_CODE.
        purchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, context, PURCHASE_REQUEST_CODE, productId, productName, productType, orderID, "", false, purchaseFlowListener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward all of its results here.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A false return is only logged here.
                if (!purchaseClient.handlePurchaseData(data)) {
                    LogUtil.e("onActivityResult handlePurchaseData false ");
                }
            } else {
                // A cancel is logged here, and nothing is sent to buy's listener from this path.
                LogUtil.e("onActivityResult user canceled");
            }
        }
    }

    @SuppressWarnings("all")
    public static void consumeAsync(final List<PurchaseData> purchaseDates, final OneStoreConsumeListener<List<PurchaseData>> oneStoreConsumeListener) {
        // A null or empty list is an error. The listener gets onError if it exists.
        if (purchaseDates == null || purchaseDates.size() == 0) {
            LogUtil.e("purchase is null");
            if (oneStoreConsumeListener != null)
                oneStoreConsumeListener.onError("purchase is null");
            return;
        }

        // Collects consumed purchases, and success fires once the count reaches the input size.
        // Example: with 3 purchases where 2 succeed and 1 fails, onError fires once and onSuccess
        // never fires.
        final List<PurchaseData> purchaseTaken = new ArrayList<>();
        OneStoreConsumeListener<PurchaseData> consumeListener = new OneStoreConsumeListener<PurchaseData>() {
            @Override
            public void onSuccess(PurchaseData purchaseData) {
                purchaseTaken.add(purchaseData);
                if (purchaseTaken.size() == purchaseDates.size()) {
                    if (oneStoreConsumeListener != null) {
                        oneStoreConsumeListener.onSuccess(purchaseTaken);
                    } else {
                        LogUtil.e("OneStoreConsumeListener is null");
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (oneStoreConsumeListener != null) {
                    // Each failure is forwarded separately, so two failed consumes give two
                    // onError calls.
                    oneStoreConsumeListener.onError(msg);
                }

            }
        };

        for (PurchaseData data : purchaseDates) {
            // All consumes start at once. The order in which they finish sets the order of
            // purchaseTaken.
            OneStorePayHelper.consumeAsync(data, consumeListener);

        }

    }

    public static void consumeAsync(PurchaseData purchaseData, final OneStoreConsumeListener<PurchaseData> oneStoreConsumeListener) {
        // Each kind of failure becomes a string that begins with "consumeAsync onError, ".
        PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {

            @Override
            public void onSuccess(PurchaseData purchaseData) {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onSuccess(purchaseData);
                }
            }

            @Override
            public void onError(IapResult result) {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, " + result.toString());
                }
            }

            @Override
            public void onErrorRemoteException() {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 无法连接ONE store服务");
                }
            }

            @Override
            public void onErrorSecurityException() {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 应用状态异常下请求支付");
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                if (oneStoreConsumeListener != null) {
                    oneStoreConsumeListener.onError("consumeAsync onError, 需要更新ONE store客户端 ");
                }
            }

        };
        // Uses the client from connect.
        purchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, consumeListener);
    }

    /**
     * Only logs whether billing is supported. Nothing is returned to the caller.
     */
    public static void isBillingSupport() {
        PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {

            @Override
            public void onSuccess() {
                LogUtil.i("isBillingSupportedAsync onSuccess");

            }

            @Override
            public void onError(IapResult result) {
                LogUtil.i("isBillingSupportedAsync onError, " + result.toString());
            }

            @Override
            public void onErrorRemoteException() {
                LogUtil.i("isBillingSupportedAsync onError, 无法连接ONE store服务");
            }

            @Override
            public void onErrorSecurityException() {
                LogUtil.i("isBillingSupportedAsync onError, 应用状态异常下请求支付");
            }

            @Override
            public void onErrorNeedUpdateException() {
                LogUtil.i("isBillingSupportedAsync onError, 需要更新ONE store客户端");
            }

        };
        purchaseClient.isBillingSupportedAsync(IAP_API_VERSION, billingSupportedListener);
    }

}
