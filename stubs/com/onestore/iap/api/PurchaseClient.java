// Stand-in for ONE store IAP's PurchaseClient: a local store; purchases are unpaid unless a test calls setUserPays(true).
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    private static final List<PurchaseData> STORE = new ArrayList<>();
    private static volatile boolean userPays = false;

    private final Context context;
    private boolean connected = false;
    private String pendingProductId;
    private String pendingPayload;
    private PurchaseFlowListener pendingListener;

    public PurchaseClient(Context context, String base64PublicKey) {
        this.context = context;
    }

    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    public void connect(ServiceConnectionListener listener) {
        // Connects at once and calls back on the calling thread, whereas the real client binds to
        // the ONE store service and can fail.
        connected = true;
        listener.onConnected();
    }

    public void terminate() {
        connected = false;
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
            return;
        }
        List<PurchaseData> copy = new ArrayList<>();
        // Only the in-app and all types read the process-wide list; the auto type always gets an
        // empty list here.
        if (IapEnum.ProductType.IN_APP.getType().equals(productType) || IapEnum.ProductType.ALL.getType().equals(productType)) {
            synchronized (STORE) {
                copy.addAll(STORE);
            }
        }
        listener.onSuccess(copy, productType);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
            return;
        }
        pendingProductId = productId;
        pendingPayload = developerPayload;
        pendingListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE").putExtra("productId", productId), requestCode);
    }

    public boolean handlePurchaseData(Intent data) {
        if (!connected || pendingListener == null) {
            return false;
        }
        PurchaseFlowListener listener = pendingListener;
        pendingListener = null;
        // The intent is ignored and the outcome comes from the static userPays flag, so by default
        // every flow ends as user canceled; only the latest pending flow is kept.
        if (!userPays) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
            return true;
        }
        PurchaseData purchase = new PurchaseData(
                "ONESTORE" + ThreadLocalRandom.current().nextLong(1000000000000000L, 10000000000000000L),
                context.getPackageName(), pendingProductId, System.currentTimeMillis(),
                UUID.randomUUID().toString(), pendingPayload, 0);
        synchronized (STORE) {
            STORE.add(purchase);
        }
        listener.onSuccess(purchase);
        return true;
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
            return;
        }
        synchronized (STORE) {
            for (PurchaseData p : STORE) {
                if (purchaseData != null && p.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                    // Consuming just removes the entry from the in-memory list shared by every
                    // client in the process.
                    STORE.remove(p);
                    listener.onSuccess(p);
                    return;
                }
            }
        }
        listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
            return;
        }
        listener.onSuccess();
    }
}
