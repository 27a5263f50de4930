/*
 * Connects Google Play Billing to the game's JavaScript layer. It opens a BillingClient, queries
 * product details and prices, launches purchase flows and consumes purchases, and reports each
 * outcome by evaluating window.androidBridge calls on the game thread. Requests made before the
 * connection is ready are kept in fields (m_productId, m_isSubs and m_orderId for a payment,
 * m_skuList and m_skuListSubs for price queries) and replayed from onBillingSetupFinished. A
 * payment runs startPay, querySkuDetailsAsync, handleSkuDetails, launchBillingFlow,
 * handlePurchasesUpdated and callPayCb, and the game later calls verifySuccess to consume
 * m_currPurchase. Billing results are routed to the private handlers by the public static on...
 * methods.
 */
package com.cocos.game;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GooglePayHelper {

    /**
     * Log tag shared by every log call in this class, including the static JS builders.
     */
    private static final String TAG = "PayManager";

    /**
     * Null until init builds it and null again after endPay, so init must run before any query
     * method uses it.
     */
    private BillingClient m_billingClient;

    /**
     * Set true only by a successful onBillingSetupFinished and cleared on setup failure,
     * disconnect and endPay; it decides whether a request runs now or is stored for replay.
     */
    private boolean m_isConnected = false;

    /**
     * Product of the payment in progress; while non-null, a successful setup starts its detail
     * query. handlePurchasesUpdated resets it to null after every purchase result.
     */
    private String m_productId = null;

    /**
     * Chooses SUBS or INAPP for the detail query and whether launchBillingFlow attaches an offer
     * token; reset to false together with m_productId.
     */
    private boolean m_isSubs = false;

    private String m_orderId = null;

    /**
     * Last PURCHASED purchase seen from a purchase update or the history query; verifySuccess
     * consumes whatever it holds.
     */
    private Purchase m_currPurchase = null;

    private Boolean m_isFirstInit = true;

    /**
     * Price query lists stored while disconnected and replayed after every successful setup.
     */
    private List<String> m_skuList = null;

    private List<String> m_skuListSubs = null;

    /**
     * Builds one INAPP query holding every id, so ["a","b"] produces a single request with two
     * products, tagged 1 for the price handler.
     */
    void requestProductPrice(List<String> productIds) {
        // While disconnected, the list only replaces any earlier stored list and is queried after
        // the next successful setup.
        if (!m_isConnected) {
            m_skuList = productIds;
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsInAppParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        m_billingClient.queryProductDetailsAsync(queryProductDetailsInAppParams,
                new PayCallbackListener(this, 1));
    }

    /**
     * Subscription counterpart of requestProductPrice: SUBS product type, tag 4, stored in
     * m_skuListSubs while disconnected.
     */
    void requestProductPriceSubs(List<String> productIds) {
        if (!m_isConnected) {
            m_skuListSubs = productIds;
            return;
        }
        Log.i(TAG, "requestProductPriceSubs： start!");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsInAppParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        m_billingClient.queryProductDetailsAsync(queryProductDetailsInAppParams,
                new PayCallbackListener(this, 4));
    }

    /**
     * 结束支付
     */
    public void endPay() {
        // Dropping the client makes the next init build a new one; stored lists and any pending
        // product stay, so they are replayed after reconnecting.
        if (m_billingClient != null) {
            m_billingClient.endConnection();
        }
        m_isConnected = false;
        m_billingClient = null;
    }

    /***
     * 初始化Google支付模块、同时连接Google Play商店
     */
    public void init() {
        // The client is built only once; later calls only reconnect the existing client. Tag 2
        // marks the listener that receives purchase updates.
        if (m_billingClient == null) {
            BillingClient.Builder builder = BillingClient.newBuilder(AppActivity.m_activity.getApplicationContext());
            // 购买结果回调
            builder.setListener(new PayCallbackListener(this, 2));
            builder.enablePendingPurchases();

            m_billingClient = builder.build();

            connectBillPay();
        } else {
            connectBillPay();
        }
    }

    /***
     * 支付成功后，并且游戏方服务器确认无缓存后调用，用于通知Google Play商店，此笔订单已确认
     */
    public void verifySuccess(String orderId) {
        // orderId is only logged; the purchase consumed is m_currPurchase, the last PURCHASED
        // purchase reported, whichever order it belongs to.
        Log.i(TAG, orderId);
        consumePurchase(m_currPurchase);
    }

    /***
     * 发起支付
     * @param orderId 订单号（透传字段）
     * @param productId 商品id
     * @param isSubs 是否是订阅商品
     */
    public void startPay(String orderId, String productId, boolean isSubs) {
        Log.i(TAG, String.format("%s-%s", orderId, productId));
        // The request is stored before the connection check so that onBillingSetupFinished can
        // resume it after init connects.
        this.m_productId = productId;
        this.m_orderId = orderId;
        this.m_isSubs = isSubs;
        if (!m_isConnected) {
            init();
            return;
        }

        if (!isSubs) {
            querySkuDetailsAsync(BillingClient.ProductType.INAPP);
        } else {
            querySkuDetailsAsync(BillingClient.ProductType.SUBS);
        }
    }

    /***
     * 连接Google Play支付商店
     */
    private void connectBillPay() {
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On OK, in order: resume a pending payment, replay stored price lists, then query
                // past purchases so unconsumed ones are reported again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "连接到google服务成功");
                    m_isConnected = true;

                    if (m_productId != null) {
                        if (m_isSubs) {
                            querySkuDetailsAsync(BillingClient.ProductType.SUBS);
                        } else {
                            querySkuDetailsAsync(BillingClient.ProductType.INAPP);
                        }
                    }

                    // 初始化时获取商品详情
                    // Each stored list is replayed on its own. The lists are never cleared, so
                    // every successful reconnect queries prices again.
                    if (m_skuList != null) {
                        requestProductPrice(m_skuList);
                    }
                    if (m_skuListSubs != null) {
                        requestProductPriceSubs(m_skuListSubs);
                    }

                    // 查询支付历史，做补单操作
                    queryPurchases();
                } else {
                    Log.i(TAG, "连接到google服务异常：" + billingResult.getResponseCode() + "-" + billingResult.getDebugMessage());
                    m_isConnected = false;
                    // A setup failure is reported as a pay failure even when no payment is
                    // pending; with m_orderId null, escapeJs returns null and String.format writes
                    // 'null' into the JS call.
                    callPayCb(false, "Disconnent", m_orderId, Utils.PayStatus.FILAED, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    if (m_isFirstInit) {
                        m_isFirstInit = false;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "未连接到google服务");
                m_isConnected = false;
                // Nothing here reconnects; the next startPay sees m_isConnected false and calls
                // init.
                callPayCb(false, "Disconnent", m_orderId, Utils.PayStatus.FILAED, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "");
            }
        });
    }

    /***
     * 查询支付历史记录
     */
    private void queryPurchases() {
        final QueryPurchasesParams.Builder queryPurchaseParams = QueryPurchasesParams.newBuilder();
        // Only in-app purchases are queried, so purchased subscriptions are not reported again by
        // handleQueryPurchases.
        queryPurchaseParams.setProductType(BillingClient.ProductType.INAPP);
        m_billingClient.queryPurchasesAsync(queryPurchaseParams.build(), new PayCallbackListener(this, 0));
    }

    /***
     * 根据商品id获取商品详情
     * @param productType 商品类型
     */
    private void querySkuDetailsAsync(String productType) {
        List<QueryProductDetailsParams.Product> queryList = new ArrayList<>();
        // One product built from m_productId; tag 3 routes the result to handleSkuDetails, which
        // launches the flow.
        queryList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(m_productId).setProductType(productType).build());
        QueryProductDetailsParams.Builder queryBuilder = QueryProductDetailsParams.newBuilder().setProductList(queryList);
        m_billingClient.queryProductDetailsAsync(queryBuilder.build(), new PayCallbackListener(this, 3));
    }

    /***
     * 发起支付
     */
    private void launchBillingFlow(String orderId, ProductDetails skuDetails) {
        Log.i(TAG, "launchBillingFlow orderId : " + orderId + " ,m_isSubs:" + m_isSubs);

        List<BillingFlowParams.ProductDetailsParams> productDetailParamsList = new ArrayList<>();
        if (m_isSubs) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = skuDetails.getSubscriptionOfferDetails();
            // The first offer's token is used, so a subscription with several offers is always
            // bought through offer 0.
            String offerToken = offerDetailsList.get(0).getOfferToken();
            Log.i(TAG, "offerToken : " + offerToken);
            productDetailParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .setOfferToken(offerToken)
                    .build());
        } else {
            productDetailParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(skuDetails)
                    .build());
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailParamsList)
                .setObfuscatedAccountId(orderId)
                .build();
        m_billingClient.launchBillingFlow(AppActivity.m_activity, billingFlowParams);
    }

    /***
     * 确认支付成功
     */
    private void acknowledgedPurchase(Purchase purchase) {
        if (m_billingClient != null) {
            // Only PURCHASED purchases that Play has not yet acknowledged are acknowledged; the
            // result is only logged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        Log.i(TAG, "onAcknowledgePurchaseResponse ResponseCode : " + billingResult.getResponseCode());
                    }
                };
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
        }
    }

    /***
     * 消耗商品
     */
    private void consumePurchase(Purchase purchase) {
        Log.i(TAG, String.format("消耗商品：\n商品id：%s\n商品OrderId：%s\ntoken:%s", purchase.getProducts(), purchase.getOrderId(), purchase.getPurchaseToken()));
        if (m_billingClient != null) {
            // Only PURCHASED purchases are consumed, which lets an in-app item be bought again;
            // the consume result is only logged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                            return;
                        }
                        Log.i(TAG, "消费成功");
                    }
                });
            }
        }
    }

    /***
     * 发起支付后的回调
     */
    private void handlePurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.i(TAG, "购买成功-token：" + purchase.getPurchaseToken());
                        // Overwritten for each purchase, so when several arrive together
                        // verifySuccess consumes the last one.
                        m_currPurchase = purchase;
                        callPayCb(true, purchase.getPurchaseToken(), Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId(), Utils.PayStatus.SUCCESS, billingResult.getResponseCode(), "");
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "取消购买");
            callPayCb(false,"Cancel",m_orderId, Utils.PayStatus.CANCEL, billingResult.getResponseCode(), billingResult.getDebugMessage());
        } else {
            Log.i(TAG, "支付失败：" + billingResult.getResponseCode());
            Utils.PayStatus status = Utils.PayStatus.FILAED;
            // An item already owned is reported to the game as NOT_CONSUME instead of FILAED.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                status = Utils.PayStatus.NOT_CONSUME;
            }
            callPayCb(false, "Error",m_orderId, status, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }

        // 重置信息
        m_productId = null;
        m_isSubs = false;
    }

    /***
     * 根据商品id查询商品详情
     */
    private void handleSkuDetails(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Log.i(TAG, skuDetailsList.toString());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A flow is launched for every returned detail; the query asked for one product, so
            // normally there is one.
            for (ProductDetails skuDetails : skuDetailsList) {
                launchBillingFlow(m_orderId, skuDetails);
            }
            if (skuDetailsList.isEmpty()) {
                // An OK response with no products launches nothing, so the failure is reported
                // here. ITEM_UNAVAILABLE is passed to JS as the response code, not taken from
                // billingResult.
                callPayCb(false,"Error",m_orderId, Utils.PayStatus.FILAED, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No such product");
            }
        } else {
            // A non-OK query is also reported as ITEM_UNAVAILABLE with an empty message, so JS
            // never sees the real response code here.
            callPayCb(false,"Error",m_orderId, Utils.PayStatus.FILAED, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "");
        }
    }

    /***
     * 初始化查询商品价格的回调
     */
    private void handleProductPrice(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Log.i(TAG, "requestProductPrice return : " + skuDetailsList.toString());
        // Both outcomes are handed to the game thread; failure passes a null list, which
        // buildProductPriceCb renders as "{}".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            requestProductPriceCb(true, skuDetailsList);
        } else {
            requestProductPriceCb(false, null);
        }
    }

    private void requestProductPriceCb(boolean isSuccess, List<ProductDetails> skuDetailsList) {
        CocosHelper.runOnGameThread(new ProductPriceTask(skuDetailsList, isSuccess, 0));
    }

    private void requestProductPriceCbSubs(boolean isSuccess, List<ProductDetails> skuDetailsList) {
        // On failure no task is posted, so only the log records it.
        if (!isSuccess) {
            Log.i(TAG, "requestProductPriceCbSubs： error!");
        } else {
            CocosHelper.runOnGameThread(new ProductPriceTask(skuDetailsList, isSuccess, 1));
        }
    }

    /**
     * Builds a JSON object by hand, one entry per product: id "gem" with currency USD and price
     * "$0.99" gives {"gem":"USD|||$0.99"}.
     */
    private static void buildProductPriceCb(List<ProductDetails> skuItemList, boolean isSuccess) {
        String str = "{";
        String end = "";
        if (skuItemList != null) {
            for (ProductDetails item : skuItemList) {
                str = str + end + "\"" + item.getProductId() + "\":" + "\"" + item.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + "|||" + item.getOneTimePurchaseOfferDetails().getFormattedPrice() + "\"";
                end = ",";
            }
        }
        str = str + "}";
        Log.i(TAG, "requestProductPriceCb：" + str);
        // The JSON is embedded in a single-quoted JS string, so it is escaped first; the JS side
        // receives it as text.
        String js = String.format("window.androidBridge.productPriceCb(%b, '%s')", isSuccess, escapeJs(str));
        CocosJavascriptJavaBridge.evalString(js);
    }

    private static void buildProductPriceCbSubs(List<ProductDetails> skuItemList, boolean isSuccess) {
        String str = "{";
        String end = "";
        for (ProductDetails item : skuItemList) {
            str = str + end + "\"" + item.getProductId() + "\":";
            // Each subscription's price comes from the first pricing phase of its first offer.
            ProductDetails.PricingPhase pricePhase = item.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            str = str + "\"" + pricePhase.getPriceCurrencyCode() + "|||" + pricePhase.getFormattedPrice() + "\"";
            end = ",";
        }
        str = str + "}";
        Log.i(TAG, "requestProductPriceCbSubs：" + str);
        String js = String.format("window.androidBridge.productPriceCbSubs(%b, '%s')", isSuccess, escapeJs(str));
        CocosJavascriptJavaBridge.evalString(js);
    }

    /***
     * 初始化时查询订阅商品价格的回调
     */
    private void handleProductPriceSubs(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Log.i(TAG, "requestProductPriceSubs return : " + skuDetailsList.toString());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            requestProductPriceCbSubs(true, skuDetailsList);
        } else {
            requestProductPriceCbSubs(false, null);
        }
    }

    /***
     * 游戏内部支付回调
     */
    private void callPayCb(boolean isSuccess, String type, String orderId, Utils.PayStatus payStatus, int responseCode, String debugMessage) {
        // Logging happens on the calling thread; the JS call itself is built and evaluated on the
        // game thread.
        Log.i(TAG, "支付是否成功：" + isSuccess);
        Log.i(TAG, "支付结果：" + type);
        Log.i(TAG, "支付 orderId：" + orderId);

        CocosHelper.runOnGameThread(() -> {
            // For example, a cancel with order "o1" evaluates payCb(false, 'Cancel', 'o1', <CANCEL
            // value>, 1, '') with USER_CANCELED as 1.
            String js = String.format("window.androidBridge.payCb(%b, '%s', '%s', %d, %d, '%s')", isSuccess, escapeJs(type), escapeJs(orderId), payStatus.value(), responseCode, escapeJs(debugMessage));
            CocosJavascriptJavaBridge.evalString(js);
        });
    }

    /***
     * 转义字符串，以便放入JS单引号字符串中
     */
    private static String escapeJs(String value) {
        // A null input stays null, which String.format prints as null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; otherwise the backslash added before each quote would be
        // doubled too. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Public static entry points that forward to the private handlers, so code outside this class
     * can deliver billing results.
     */
    public static void onQueryPurchasesResponse(GooglePayHelper helper, BillingResult billingResult, List<Purchase> purchases) {
        helper.handleQueryPurchases(billingResult, purchases);
    }

    public static void onSkuDetailsResponse(GooglePayHelper helper, BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        helper.handleSkuDetails(billingResult, skuDetailsList);
    }

    public static void onPurchasesUpdated(GooglePayHelper helper, BillingResult billingResult, List<Purchase> purchases) {
        helper.handlePurchasesUpdated(billingResult, purchases);
    }

    /**
     * Static wrappers needing no helper instance, since building and evaluating the price JSON
     * uses no instance state.
     */
    public static void runProductPriceCb(List<ProductDetails> skuItemList, boolean isSuccess) {
        buildProductPriceCb(skuItemList, isSuccess);
    }

    public static void runProductPriceCbSubs(List<ProductDetails> skuItemList, boolean isSuccess) {
        buildProductPriceCbSubs(skuItemList, isSuccess);
    }

    public static void onProductPriceResponse(GooglePayHelper helper, BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        helper.handleProductPrice(billingResult, skuDetailsList);
    }

    public static void onProductPriceSubsResponse(GooglePayHelper helper, BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        helper.handleProductPriceSubs(billingResult, skuDetailsList);
    }

    private void handleQueryPurchases(BillingResult billingResult, List<Purchase> purchases) {
        // A failed history query is dropped silently; nothing is reported to the game.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.i(TAG, "查询到已支付商品 补单核销：" + purchase.getPurchaseToken() + " - " + Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
                    // Every PURCHASED in-app purchase is reported again on each successful
                    // connection, with response code OK, and kept for verifySuccess.
                    m_currPurchase = purchase;
                    callPayCb(true, purchase.getPurchaseToken(), Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId(), Utils.PayStatus.SUCCESS, BillingClient.BillingResponseCode.OK, "");
                }
            }
        }
    }
}
