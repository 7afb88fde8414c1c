/*
 * Runs one Google Play in-app purchase from start to end. It connects, fetches the product's
 * details, launches the purchase, sends the result to the server for verification, consumes the
 * purchases the server confirms, and records a payment event for each one it consumes. Each step
 * is an asynchronous listener that starts the next step only from its onSuccess. The PayListener
 * stored by startGooglePay is the only state that the steps share. searchUnTaken reruns
 * verification and consumption for purchases that are still owned, and it reports nothing to that
 * listener.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于处理谷歌支付回调
 */
public class GooglePayHelper {
    /**
     * Replaced on every startGooglePay call, so only the latest caller gets results. While it is
     * null, paySuccess and payError do nothing.
     */
    private PayListener payListener;

    /**
     * Context for the server verification request and for the failure log upload.
     */
    private Activity activity;

    /**
     * Created once per helper. Every flow here begins with its startConnect.
     */
    private GoogleBillingManager billingManager;

    public GooglePayHelper(Activity activity) {
        this.activity = activity;
        billingManager = new GoogleBillingManager(activity);
    }

    /**
     * Runs connect, then product lookup, then purchase. A failure at any of the three goes to
     * payListener.onError with the billing code, and no later step runs.
     */
    public void startGooglePay(final String orderId, final String productId, PayListener payListener) {
        this.payListener = payListener;
        //初始化
        billingManager.startConnect(new GoogleBillingManager.GoogleBillingResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                billingManager.getProductDetail(productId, new GoogleBillingManager.GoogleBillingResultListener<ProductDetails>() {
                    @Override
                    public void onSuccess(final ProductDetails skuDetails) {
                        //购买
                        billingManager.startPay(skuDetails, orderId, new GoogleBillingManager.GoogleBillingResultListener<List<Purchase>>() {
                            @Override
                            public void onSuccess(final List<Purchase> purchases) {
                                //回调
                                paySuccess();
                                // Success has already gone to the caller at this point. The
                                // verification below runs on its own, and its outcome never
                                // reaches the PayListener.
                                List<ProductDetails> productDetailsList = new ArrayList<>();
                                productDetailsList.add(skuDetails);
                                serverCheck(purchases, productDetailsList);
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                payError(errorCode, msg);
                                // The error is reported first. An item already owned then
                                // also starts the unconsumed-purchase recovery, which verifies
                                // and consumes outside this listener.
                                if (errorCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    //商品已经购买，进行异常查询
                                    searchUnTaken();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // The product details lookup failed, so no purchase screen is shown.
                        payError(errorCode, msg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                // The connection failed before any product lookup.
                payError(errorCode, msg);
            }
        });
    }

    /**
     * 查询异常商品
     */
    public void searchUnTaken() {
        // Reconnects before querying, so this can be called alone as well as after
        // ITEM_ALREADY_OWNED.
        billingManager.startConnect(new GoogleBillingManager.GoogleBillingResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                billingManager.searchPurchase(new GoogleBillingManager.GoogleBillingResultListener<List<Purchase>>() {
                    @Override
                    public void onSuccess(final List<Purchase> purchases) {
                        // Nothing is pending, so no lookup or server call is made.
                        if (purchases == null || purchases.size() == 0) {
                            //没有未处理的商品
                            return;
                        } else {
                            //获取所有产品id
                            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
                            // Adds one INAPP entry for each product id of each purchase. Two
                            // purchases of the same product give two identical entries.
                            for (Purchase purchase : purchases) {
                                List<String> products = purchase.getProducts();
                                for (String id :
                                        products) {
                                    skuList.add(QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(id)
                                            .setProductType(BillingClient.ProductType.INAPP).build());
                                }
                            }
                            //根据产品id，查询对应的产品详情
                            billingManager.querySkuDetails(skuList, new GoogleBillingManager.GoogleBillingResultListener<List<ProductDetails>>() {
                                @Override
                                public void onSuccess(List<ProductDetails> skuDetails) {
                                    //根据token进行服务器校验
                                    serverCheck(purchases, skuDetails);
                                }

                                // Failures in this recovery chain end it with no log and no
                                // callback, and the purchases stay unconsumed.
                                @Override
                                public void onError(int errorCode, String msg) {

                                }
                            });
                        }
                    }

                    // A failed purchase query is dropped with no log.
                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });
            }

            // A failed connection is dropped with no log.
            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }


    /**
     * 后台校验
     *
     * @param purchases 当前所有未处理订单
     */
    private void serverCheck(final List<Purchase> purchases, List<ProductDetails> skuDetailList) {
        //组装请求参数
        String payInfo = JsonUtils.getPayData(purchases,skuDetailList);
        // payInfo also goes into the failure log below, so it must be built before the request.
        LogUtil.e("server checking");
        // The response is read as an array of verified purchase tokens. Only purchases named in it
        // are consumed.
        WanRequestHelper.getPayCallback(activity, PAY_TYPE, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String response) {
                //获取服务器校验成功的token
                List<String> tokenList = JsonUtils.getStringJSONArray(response);
                //查询能够消耗的商品
                List<Purchase> takenPurchases = getCheckedPurchases(tokenList, purchases);
                // Each matched purchase is consumed separately. The whole response is passed along
                // so the event can read amount and currency later.
                for (Purchase purchase :
                        takenPurchases) {
                    takenPurchase(purchase, response);
                }
            }

            @Override
            public void onHttpError(String errorMsg) {
                // Nothing is consumed. The request body and the error are uploaded together as a
                // log.
                LogUtil.e("服务器校验失败：" + errorMsg);
                String msg = "request:" + "\n" + payInfo + "\nresult:\n" + errorMsg;
                WanRequestHelper.uploadLog(activity, msg, null);
            }
        });
    }

    /**
     * 返回所有已校验的订单参数
     */
    private List<Purchase> getCheckedPurchases(List<String> tokenList, List<Purchase> purchases) {
        // Matches tokens against purchases in token order. For example, tokens [A, C] and
        // purchases with tokens A, B, C return the purchases for A then C. A token listed twice
        // adds its purchase twice.
        List<Purchase> takenPurchases = new ArrayList<>();
        int tokenSize = tokenList.size();
        // An empty token list means nothing is consumed.
        if (tokenSize == 0) {
            LogUtil.e("server callback token list size is 0");
            return takenPurchases;
        }
        for (String token :
                tokenList) {
            for (Purchase purchase :
                    purchases) {
                if (token.equals(purchase.getPurchaseToken())) {
                    takenPurchases.add(purchase);
                }
            }
        }
        return takenPurchases;
    }

    /**
     * 消耗商品
     *
     * @param takePurchase 需要消耗的商品
     */
    private void takenPurchase(Purchase takePurchase,final String okResultString) {
        // The event is counted only after the consume succeeds, so an unconsumed purchase is never
        // counted.
        billingManager.consume(takePurchase, new GoogleBillingManager.GoogleBillingResultListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                List<Map<String,String>> okPurchase = JsonUtils.getPayCountInfo(okResultString);
                countPaySuccess(purchase,okPurchase);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // The failure is only logged. The purchase stays owned and can come back through
                // searchUnTaken.
                LogUtil.i("google消耗商品失败");
            }
        });
    }

    /**
     * 统计支付成功
     */
    private void countPaySuccess(Purchase purchase,List<Map<String,String>> okPurchases) {
        LogUtil.i("counting...");
        // Scans every entry of the server response. Each entry whose purchaseToken matches
        // produces one event with that entry's amount and currency.
        String purchaseToken = purchase.getPurchaseToken();
        for (int i = 0;i<okPurchases.size();i++)
        if(okPurchases.get(i).get("purchaseToken").equals(purchaseToken)){
            String currencyCode = okPurchases.get(i).get("currency");
            // The order number comes from the purchase's developer payload, not from the orderId
            // given to startGooglePay.
            String orderNo = purchase.getDeveloperPayload();
            String amount = okPurchases.get(i).get("amount");
            EventCountUtil.paySuccess(amount, currencyCode, orderNo, GooglePayHelper.PAY_TYPE);
            LogUtil.i("counted :" + orderNo + "  currencyCode:" + currencyCode + "  amount："+amount);
        }
    }

    /**
     * 支付成功
     */
    private void paySuccess() {
        if(payListener != null){
            payListener.onSuccess();
        }
    }

    /**
     * 支付失败
     *
     * @param code 错误码
     * @param msg  错误消息
     */
    private void payError(int code, String msg) {
        if(payListener != null){
            payListener.onError(code, msg);
        }
    }

    /**
     * onSuccess fires when the purchase completes, before server verification. onError carries the
     * billing response code and message.
     */
    public interface PayListener {
        void onSuccess();
        void onError(int code,String msg);
    }
    /**
     * Sent as the pay type in the verification request and in the payment event.
     */
    public static final String PAY_TYPE = "google";
}
