/*
 * Drives Google Play Billing for one-time (INAPP) products through a single BillingClient bound to
 * an Activity. startConnect opens the connection and caches whether it is up. getProductDetail and
 * querySkuDetails look up products, startPay launches the purchase screen, onPurchasesUpdated
 * reports its outcome, and consume or searchPurchase finish or recover purchases. The query, pay
 * and consume methods do not check the connection themselves, so callers connect first. Results go
 * through GoogleBillingResultListener, either at once for invalid input or later from the
 * library's asynchronous callback, and every listener argument may be null.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * Held for the whole lifetime of the manager because launchBillingFlow needs it to show the
     * purchase screen.
     */
    private Activity activity;
    private BillingClient billingClient;
    /**
     * Set true by a successful setup and false when the service disconnects; startConnect uses it
     * to skip a second connection.
     */
    private boolean isGoogleConnected = false;

    /**
     * Receives purchase results; startPay replaces it on each call, so only the most recent caller
     * hears from onPurchasesUpdated.
     */
    private GoogleBillingResultListener<List<Purchase>> payResultListener;

    /**
     * Registers this object as the purchases listener, so purchase updates from the client arrive
     * at onPurchasesUpdated; enablePendingPurchases is required by the library for the client to
     * build.
     */
    public GoogleBillingManager(Activity activity) {
        this.activity = activity;
        // Instantiate the billing client.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * 连接google服务
     * @param listener
     */
    public void startConnect(GoogleBillingResultListener<Boolean> listener) {
        setLog("连接谷歌服务");
        // A cached connection answers the listener immediately with true, without touching the
        // client.
        if (isGoogleConnected) {
            setLog("已连接");
            if (null != listener) {
                listener.onSuccess(true);
            }
            return;
        }
        setLog("正在连接...");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK goes to onError with that code and the library's debug
                // message, and the flag stays unchanged.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    setLog("连接成功");
                    isGoogleConnected = true;
                    if (null != listener) {
                        listener.onSuccess(true);
                    }
                } else {
                    setLog("连接失败： "+billingResult.getDebugMessage());
                    if (null != listener) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                setLog("谷歌服务连接断开");
                // Only the flag is cleared; no reconnect is attempted, so the next startConnect
                // call opens a new connection.
                isGoogleConnected = false;
            }
        });
    }

    /**
     * Looks up one INAPP product and reduces the list result to the entry whose id equals
     * productId. For example, asking for "coin_100" and receiving [coin_100] yields that
     * ProductDetails, while an empty or non-matching list becomes an ERROR callback.
     */
    public void getProductDetail(final String productId, GoogleBillingResultListener<ProductDetails> listener) {
        setLog("查询商品："+productId);
        // Null or empty ids fail fast with ERROR, and no query is sent.
        if (TextUtils.isEmpty(productId)) {
            setLog("查询失败，商品ID为空");
            if (null != listener) {
                listener.onError(BillingClient.BillingResponseCode.ERROR,"sku is is empty");
            }
            return;
        }
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product);
        querySkuDetails(products, new GoogleBillingResultListener<List<ProductDetails>>() {
            @Override
            public void onSuccess(List<ProductDetails> list) {
                ProductDetails productDetail = null;
                if (null != list && list.size() > 0) {
                    for (ProductDetails detail : list) {
                        if (productId.equals(detail.getProductId())) {
                            productDetail = detail;
                            setLog("查询到与ID："+productId+" 匹配的商品");
                            break;
                        }
                    }
                }
                if (null != listener) {
                    if (null != productDetail) {
                        listener.onSuccess(productDetail);
                    } else {
                        listener.onError(BillingClient.BillingResponseCode.ERROR,"SkuDetail is is empty:"+productId);
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                if (null != listener) {
                    listener.onError(code, error);
                }
            }
        });
    }

    /**
     * 查询商品
     */
    public void querySkuDetails(List<QueryProductDetailsParams.Product> products, GoogleBillingResultListener<List<ProductDetails>> listener) {

        // A null or empty product list fails before any request, so the library is never asked
        // with nothing to query.
        if (null == products || products.size() == 0) {
            if (null != listener) {
                listener.onError(BillingClient.BillingResponseCode.ERROR,"sku is is empty");
            }
            return;
        }
        QueryProductDetailsParams.Builder params =
                QueryProductDetailsParams.newBuilder();
        params.setProductList(products);
        billingClient.queryProductDetailsAsync(params.build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // The success list is passed on as received and may be empty when no id
                        // matched.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            setLog("查询成功");
                            if (null != listener) {
                                listener.onSuccess(productDetailsList);
                            }
                        } else {
                            setLog(billingResult.getResponseCode()+",查询失败："+billingResult.getDebugMessage());
                            if (null != listener) {
                                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 调起支付
     * @param productDetails
     * @param orderId
     * @param listener
     */
    public void startPay(ProductDetails productDetails, String orderId, GoogleBillingResultListener<List<Purchase>> listener) {
        setLog("调起谷歌支付："+orderId);
        // An empty order id rejects the payment before the listener is stored, so a previous
        // payResultListener remains in place.
        if (TextUtils.isEmpty(orderId)) {
            if (null != listener) {
                listener.onError(BillingClient.BillingResponseCode.ERROR,"orderId is empty!");
            }
            setLog("调起失败，订单号为空");
            return;
        }

        // Must be set before launching, because the result arrives later in onPurchasesUpdated,
        // not in this call.
        payResultListener = listener;
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        // The order id travels with the purchase as its account identifier, and consume later
        // reads it back from the purchase for logging.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .setObfuscatedAccountId(orderId)
                .build();

        // Opens the Play purchase screen; the outcome is reported to onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // OK with a null list is treated as failure; cancellations and other codes reach onError
        // with the library's response code, such as USER_CANCELED.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK  && null != list) {
            setLog("支付成功, list:"+list);
            if (null != payResultListener) {
                payResultListener.onSuccess(list);
            }
        } else {
            setLog(billingResult.getResponseCode()+"，支付失败："+billingResult.getDebugMessage());
            if (null != payResultListener) {
                payResultListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 消耗商品
     * @param purchase
     * @param listener
     */
    public void consume(Purchase purchase, GoogleBillingResultListener<Purchase> listener) {
        setLog("消耗商品");
        // A null purchase fails at once with ERROR; otherwise consumption uses only the purchase
        // token.
        if (null == purchase) {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "purchaseToken is empty!");
            }
            return;
        }
        setLog("第三方订单："+purchase.getAccountIdentifiers().getObfuscatedAccountId());
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if (null != listener) {
                        // Success returns the original Purchase object, not the token, so the
                        // caller can still read its order and products.
                        listener.onSuccess(purchase);
                    }
                    setLog("消耗成功");
                } else {
                    if (null != listener) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                    setLog("消耗失败："+billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 查询未消耗商品
     * @param listener
     */
    public void searchPurchase(GoogleBillingResultListener<List<Purchase>> listener) {
        // Returns INAPP purchases the account still owns, such as bought but unconsumed items,
        // which callers can then pass to consume; a successful answer may be an empty list.
        setLog("查询未消耗商品");

        // Query for existing in-app products that are still being charged to the user or that
// are nonconsumable in-app products that have been purchased for a user.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult,
                            List < Purchase > list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            setLog("查询成功:"+list);
                            if (null != listener) {
                                listener.onSuccess(list);
                            }
                        } else {
                            setLog(billingResult.getResponseCode() + "，查询失败："+billingResult.getDebugMessage());
                            if (null != listener) {
                                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                }
        );
    }

    public void disConnect() {
        // Closes the service connection that startConnect opened.
        billingClient.endConnection();
    }

    private void setLog(String msg) {
        LogUtil.d("google_billing", msg);
    }


    /**
     * A single callback shape for all results: onSuccess carries the typed value, and onError
     * carries a BillingResponseCode value (ERROR for checks made here) and a message.
     */
    public interface GoogleBillingResultListener<T> {
        void onSuccess(T t);

        void onError(int code, String message);
    }
}
