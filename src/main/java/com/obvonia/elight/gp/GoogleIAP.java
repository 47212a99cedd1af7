/*
 * Implements the purchase hooks of BaseGoogleIAP on top of the Play Billing client. OnInitHandle
 * builds the client with this object as purchase and connection listener and connects;
 * onBillingSetupFinished tells Unity SetupFinished or schedules a reconnect whose delay doubles
 * each time. OnRequstProduct queries one-time product details, caches them in
 * productDetailsLiveDataMap and reports found and missing ids; OnBuyProduct works only for ids
 * cached by such a query. A purchase stores buyProductId and isConsumable, then onPurchasesUpdated
 * routes the result to FlowFinish, which consumes consumables before BuyComplete, or to BuyCancle
 * or BuyFail. One purchase is tracked at a time, since each call overwrites those fields.
 */
package com.obvonia.elight.gp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIAP extends BaseGoogleIAP implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Filled only by RecieveProducts and keyed by requested id; entries stay across queries and
     * are replaced when an id is queried again.
     */
    private final Map<String, ProductDetails> productDetailsLiveDataMap = new HashMap<>();
    /**
     * RecieveProducts walks this list, so a newer query issued before an older answer arrives
     * changes which ids that answer is matched against.
     */
    private String[] cacheRequestList; //缓存的商品列表
    private BillingClient billingClient;
    /**
     * Original JSON of the last matched purchased item; set in FlowFinish and read later inside
     * the consume callback.
     */
    private String purchaseMsg = null;


    @Override
    public boolean IsIAPSupported() {
        return true;
    }

    @Override
    protected void OnInitHandle(String key) {
        super.OnInitHandle(key);
        // Init fails hard when the key contains the text CONSTRUCT_YOUR; the key is not used for
        // anything else here.
        if (key.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        // Purchase updates arrive in onPurchasesUpdated and connection events in
        // onBillingSetupFinished and onBillingServiceDisconnected, all on this object.
        billingClient = BillingClient.newBuilder(CurrentActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    /**
     * 商品请求
     */
    @Override
    protected void OnRequstProduct(String[] idsList) {
        super.OnRequstProduct(idsList);
        // Kept so the asynchronous answer can be matched against the ids in request order.
        cacheRequestList = idsList;
        List<String> productList = new ArrayList<>();
        productList.addAll(Arrays.asList(idsList));
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        // Every id is queried as a one-time (INAPP) product.
        productList.forEach((it) -> list.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)//添加商品id
                        .setProductType(BillingClient.ProductType.INAPP)//添加商品类型：INAPP（一次性商品），SUBS（订阅形式）
                        .build()
        ));
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.copyOf(list))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> list) {

                int responseCode = billingResult.getResponseCode();
                PrintLog("onProductDetailsResponse:" + billingResult + " code:" + GetResponseText(responseCode));
                // Any non-OK code becomes ProductRequestFail with the debug message; this path
                // does not retry.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    RequestProductsFail("Failed to query inventory: " + billingResult.getDebugMessage());
                    PrintLog("Failed to query inventory: " + billingResult.getDebugMessage());
                } else {
                    PrintLog("RecieveProducts: " + list);
                    RecieveProducts(list);
                }
            }
        });
    }

    /**
     * Matches requested ids against returned details in request order: e.g. request [a, b] with
     * details only for a gives one SkuItem for a and invalidIds [b]. Null or empty ids are skipped
     * and appear in neither list; each lookup is a linear scan of the returned list.
     */
    private void RecieveProducts(List<ProductDetails> inventory) {
        ArrayList<SkuItem> db_products = new ArrayList<>();
        ArrayList<String> invalidIds = new ArrayList<>();

        int skuLength = cacheRequestList.length;
        String[] skuList = cacheRequestList;
        if (skuList != null && skuLength > 0) {
            for (int i = 0; i < skuLength; i++) {
                String skuId = skuList[i];
                if (!TextUtils.isEmpty(skuId)) {
                    ProductDetails pdd = null;
                    for (ProductDetails temp : inventory) {
                        if (temp.getProductId().equals(skuId)) {
                            pdd = temp;
                            break;
                        }
                    }
                    if (pdd == null) {
                        PrintLog("未找到该产品信息:" + skuId);
                        invalidIds.add(skuId);
                        continue;
                    } else {
                        // Cached before the SkuItem is built, so OnBuyProduct can later find the
                        // details by the same id.
                        productDetailsLiveDataMap.put(skuId, pdd);
                        SkuItem product = new SkuItem();
                        product.productId = skuId;
                        product.title = pdd.getTitle();
                        product.desc = pdd.getDescription();
                        ProductDetails.OneTimePurchaseOfferDetails offer = pdd.getOneTimePurchaseOfferDetails();
                        // Micros to a decimal string: 1990000 with scale 6 is 1.990000, stripped
                        // to 1.99; toPlainString turns the stripped 1E+1 from 10000000 into 10.
                        product.price = BigDecimal.valueOf(offer.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
                        product.formatPrice = offer.getFormattedPrice();
                        product.priceCurrencyCode = offer.getPriceCurrencyCode();
                        product.skuType = pdd.getProductType();
                        db_products.add(product);
                    }


                }
            }
        }
        // Always sent, even when both lists are empty.
        RecieveProductInfo(db_products, invalidIds);
    }

    /**
     * The product of the purchase in flight; set in OnBuyProduct and cleared when the flow reports
     * back.
     */
    private String buyProductId;
    /**
     * Decides in FlowFinish whether the purchase is consumed; it is not reset after the flow.
     */
    private boolean isConsumable;

    /**
     * 购买商品
     */
    @Override
    protected void OnBuyProduct(final String buyProductId, final boolean isConsumable) {
        super.OnBuyProduct(buyProductId, isConsumable);
        // Present only if an earlier product query returned this id.
        ProductDetails productDetails = productDetailsLiveDataMap.get(buyProductId);

        if (productDetails != null) {
            PrintLog("OnBuyProduct productDetails ：" + productDetails.toString());
            PrintLog("OnBuyProduct productDetails.getOneTimePurchaseOfferDetails ：" + productDetails.getOneTimePurchaseOfferDetails().toString());
            // Stored before launch so the asynchronous listener knows which product it is and
            // whether to consume it.
            this.buyProductId = buyProductId;
            this.isConsumable = isConsumable;
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
            // Only the first product detail offer of the item is used; the outcome of the flow
            // arrives in onPurchasesUpdated.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(CurrentActivity(), billingFlowParams);
            //启动购买流程
        } else {
            // An unknown id fails at once without touching buyProductId, so a purchase already in
            // flight keeps its tracking.
            BuyFail(buyProductId, "Can not find ProductDetails:" + buyProductId);
            PrintLog("未请求商品数据，请先请求:" + buyProductId);
        }
    }

    private void CallBackBuyFail(String message) {
        // The id is cleared before reporting, so a later callback for the same flow finds nothing
        // tracked and stays silent.
        String productId = buyProductId;
        buyProductId = null;
        BuyFail(productId, message);
        PrintLog("Error purchasing: " + message);
    }

    /**
     * Does nothing when no purchase is tracked, e.g. for an update not started by OnBuyProduct or
     * after a cancel cleared the id.
     */
    private void FlowFinish(Boolean isSucc, String message, List<Purchase> list) {
        PrintLog("purchases:  " + list);
        PrintLog("buyProductId:  " + buyProductId);

        if (isSucc) {
            if (buyProductId != null) {
                final String productId = buyProductId;
                buyProductId = null;
                String purchaseToken = null;
                if (list != null) {
                    for (Purchase purchase : list) {
                        List<String> skus = purchase.getSkus();
                        for (String sku : skus) {
                            // The first PURCHASED entry whose sku contains the requested id
                            // supplies the token and original JSON; contains is substring
                            // matching, so id gem also matches gem_big, and pending purchases are
                            // skipped.
                            if (sku.contains(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchaseToken = purchase.getPurchaseToken();
                                purchaseMsg = purchase.getOriginalJson();
                                break;
                            }
                            if (purchaseToken != null)
                                break;
                        }
                    }
                }
                // Consumables need a matching token; non-consumables report only the product id,
                // not purchase JSON.
                if (isConsumable) {
                    if (purchaseToken == null) {
                        // E.g. a purchase that is still pending leaves the token null and ends
                        // here as a failure naming the id in the text.
                        CallBackBuyFail("unknown purchaseToken:" + productId);
                    } else {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                        PrintLog("purchaseToken:  " + consumeParams.getPurchaseToken());
                        PrintLog("purchaseMsg:  " + purchaseMsg);


                        // Consumption is asynchronous; Unity hears BuyComplete only after it
                        // succeeds, so the item can be bought again.
                        billingClient.consumeAsync(consumeParams, (consumeResult, consumedToken) ->
                        {
                            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // purchaseMsg is read when the callback runs, not when consumption
                                // started.
                                BuyComplete(purchaseMsg);
                            } else {
                                CallBackBuyFail(consumeResult.getDebugMessage());
                            }
                        });
                    }
                } else {
                    BuyComplete(productId);
                }
            }
        } else {
            if (buyProductId != null) {
                // A failure is reported only while a purchase is tracked.
                CallBackBuyFail(message);
            }
        }
    }

    /**
     * 购买监听
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        PrintLog("BillingResult [" + GetResponseText(responseCode) + "]: " + billingResult.getDebugMessage());

        // OK and ITEM_ALREADY_OWNED both take the success path into FlowFinish.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                FlowFinish(true, null, purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Cancel reports the tracked id, which is null when nothing was tracked.
                String productId = buyProductId;
                buyProductId = null;
                BuyCancle(productId);
                break;
            default:
                // Every other code is a failure carrying the debug message.
                FlowFinish(false, billingResult.getDebugMessage(), purchases);
        }
    }

    /**
     * Static and bound to the main looper, so reconnect attempts run on the UI thread and the
     * handler is shared by all instances.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay starts at 1 s, doubles after each scheduled retry and stops at 15 min (900000 ms): 1,
     * 2, 4 ... 512 s, then 900 s.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L; //重连开始时间 1秒
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; //最大重连时间 15分钟
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS; //当前重连间隔
    /**
     * Set on successful setup and cleared on disconnect; queries and purchases here do not check
     * it.
     */
    private boolean billingSetupComplete = false;

    @Override
    public void onBillingServiceDisconnected() {
        PrintLog("onBillingServiceDisconnected");
        billingSetupComplete = false;
        // A dropped connection reconnects after the current backoff delay.
        retryBillingServiceConnectionWithExponentialBackoff();
    }


    /**
     * Names response codes for log lines only; unlisted codes give UnKnown.
     */
    private String GetResponseText(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            default:
                return "UnKnown";
        }
    }


    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // This implements an exponential backoff algorithm.
        handler.postDelayed(() -> {
                    // Reuses the same client with this object as listener, so the result returns
                    // to onBillingSetupFinished, which may schedule the next retry.
                    billingClient.startConnection(GoogleIAP.this);
                },
                reconnectMilliseconds
        );
        // Doubling happens when a retry is scheduled, so the post above uses the delay from before
        // doubling.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        PrintLog("onBillingSetupFinished: " + debugMessage + "(" + GetResponseText(responseCode) + ")");
        switch (responseCode) {
            // On OK the backoff delay is reset to 1 s, so a later disconnect starts over.
            case BillingClient.BillingResponseCode.OK:
                // The billing client is ready. You can query purchases here.
                // This doesn't mean that your app is set up correctly in the console -- it just
                // means that you have a connection to the Billing service.
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                billingSetupComplete = true;
                PrintLog("初始化成功：" + billingSetupComplete);
                // Unity gets SetupFinished with an empty string.
                SendUnityMessage("SetupFinished", "");
                break;
            // Unavailable services are shown as a toast only, with no retry and no message to
            // Unity.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                PrintLog("Billing Service Unavailable:" + debugMessage, true);
                break;
            default:
                // Any other code, e.g. SERVICE_DISCONNECTED or ERROR, reconnects after the current
                // backoff delay.
                retryBillingServiceConnectionWithExponentialBackoff();
                break;
        }
    }

}
