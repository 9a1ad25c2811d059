/*
 * Wraps one Play Billing client for the app. Callers register product ids by kind (consumable,
 * non-consumable, subscription) and add listeners, then call init, which builds the client,
 * connects, and once connected queries details for every registered id and every owned purchase.
 * Detail responses are cached in productDetailsList, and a purchase flow can only launch for an id
 * found there. Purchases that are owned or newly bought are consumed if their id is consumable, or
 * acknowledged if it is non-consumable or a subscription. Setup, purchase, consume, purchase-query
 * and detail results go out to weakly held BillingCallback listeners, and pendingProductId ties a
 * launched purchase to the callbacks that arrive later.
 */
package com.prisavia.billinglib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the four library listener interfaces so that this single object is handed as the
 * callback to the client builder, queryProductDetailsAsync, consumeAsync and acknowledgePurchase.
 */
public class BillingManager implements PurchasesUpdatedListener, ProductDetailsResponseListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener
{

    private static final String TAG = "IabPurchaseHelpr";
    /**
     * Kept after build so that a repeated init call on an existing client re-registers this object
     * on it.
     */
    private BillingClient.Builder billingClientBuilder;
    private BillingClient billingClient;


    /**
     * Created lazily by getInstance; fluent setters return this field, which is the same object
     * when the manager is obtained through getInstance.
     */
    private static BillingManager instance;
    /**
     * Created by the first init on the calling thread's looper; processPurchases posts the
     * query-complete notification here and skips it while this is null.
     */
    private Handler handler;

    /**
     * Null until setConsumableIds is called; the three id lists are matched case-insensitively
     * against the first product id of each purchase.
     */
    private ArrayList<String> consumableIds;
    private ArrayList<String> nonConsumableIds;
    private ArrayList<String> subscriptionIds;

    /**
     * Weak references let a listener be garbage-collected without removal; cleared entries stay in
     * the list and are skipped when notifying.
     */
    private ArrayList<WeakReference<BillingCallback>> listeners;

    /**
     * Set when a purchase flow starts and cleared on each early failure, on an exception, and when
     * onPurchasesUpdated reports; onConsumeResponse reports this value as the product id, so a
     * consume started by a purchase query reports whatever is pending, possibly null.
     */
    private String pendingProductId; // 当前正在处理的商品ID

    /**
     * Only the context from the first init call is stored; later calls with another context keep
     * the first.
     */
    private WeakReference<Context> contextRef; // 保存传入的context

    /**
     * 谷歌商品详情信息
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();

    /**
     * Records which purchase-query kinds ("inapp", "subs") have reported since the last
     * completion; once both are present it is cleared and one combined notification is posted.
     */
    private final List<String> queryTypes = new ArrayList<>();

    /**
     * Collects the first product id of every purchased-state purchase seen across both purchase
     * queries, including ids not registered in any list, until notifyQueryComplete clears it.
     */
    private ArrayList<String> queriedProductIds = new ArrayList<>();

     /**
     * @param isFind 查询结果中是否有已配置的商品
     */
    private void notifyQueryComplete(boolean isFind)
    {
        notifyQueryPurchases(isFind, queriedProductIds, null);
        queriedProductIds.clear();
    }

    /**
     * Linear case-insensitive scan; a null id returns false because equalsIgnoreCase(null) is
     * false.
     */
    private boolean isConsumableId(String id)
    {
        if (consumableIds != null)
        {
            for (String consumableId : consumableIds)
            {
                if (consumableId.equalsIgnoreCase(id))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNonConsumableId(String id)
    {
        if (nonConsumableIds != null)
        {
            for (String nonConsumableId : nonConsumableIds)
            {
                if (nonConsumableId.equalsIgnoreCase(id))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as the two checks above, over subscriptionIds; false while the list is null.
     */
    private boolean isSubscriptionId(String id)
    {
        if (subscriptionIds != null)
        {
            for (String nonConsumableId : subscriptionIds)
            {
                if (nonConsumableId.equalsIgnoreCase(id))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取当前的Context
     */
    private Context getContext()
    {
        if (contextRef != null && contextRef.get() != null)
        {
            return contextRef.get();
        }
        return null;
    }

    /**
     * Double-checked creation: the unsynchronized check skips locking once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing it.
     */
    public static BillingManager getInstance()
    {

        if (instance == null)
        {
            synchronized (BillingManager.class)
            {
                if (instance == null)
                {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends without checking for duplicates, so an id added twice is sent twice in the
     * subscription detail query.
     */
    public BillingManager addSubscriptionId(String id)
    {
        if (subscriptionIds == null)
        {
            subscriptionIds = new ArrayList<>();
        }
        subscriptionIds.add(id);
        return instance;
    }

    /**
     * No-op implementations of every callback, so a caller can subclass and override only the
     * results it needs.
     */
    public static class PurchaseListenerAdapter implements BillingCallback
    {

        @Override
        public void onPurchaseResult(boolean success, String productId, String error)
        {

        }

        @Override
        public void onSetupResult(boolean success, String error)
        {

        }

        @Override
        public void onConsumeResult(boolean success, String productId, String error)
        {

        }

        @Override
        public void onQueryPurchases(boolean success, ArrayList<String> products, String error)
        {

        }

        @Override
        public void onProductDetails(boolean success, List<ProductDetails> detailsList, String error)
        {

        }
    }

    /**
     * 初始化 Google Billing Client
     *
     * @param context    上下文
     * @param publickKey 未使用
     */
    public void init(Context context, String publickKey)
    {
        if (contextRef == null)
        {
            // 保存WeakReference以避免内存泄漏
            contextRef = new WeakReference<>(context);
        }
        if (handler == null)
        {
            // A Handler built with no arguments binds to the current thread's Looper and throws if
            // there is none, so init must run on a looper thread such as the main thread.
            handler = new Handler();
        }
        if (billingClient == null)
        {

            if (isPlayServiceAvailable(context))
            {
                billingClientBuilder = BillingClient.newBuilder(context);
                // setListener(this) routes every purchase-flow outcome to onPurchasesUpdated;
                // without it no purchase result would reach listeners.
                billingClient = billingClientBuilder.enablePendingPurchases().setListener(this).build();
            }
            else
            {
                notifySetupResult(false, "Google Play Service is not available");
            }
        }
        else
        {
            billingClientBuilder.setListener(this);
        }
        // True only when the client is already ready; otherwise a connection was just started and
        // the queries are left to onBillingSetupFinished.
        if (ensureConnected())
        {
            queryAllProductDetails();
            queryPurchases();
        }
    }

    public boolean isReady()
    {
        return billingClient != null && billingClient.isReady();
    }

    public boolean isPlayServiceAvailable(Context context)
    {
        return true;
    }

    /**
     * Returns true only if the client exists and is ready; otherwise it starts an asynchronous
     * connection and returns false at once, so callers never wait, and each call made while not
     * ready starts another connection attempt.
     */
    private boolean ensureConnected()
    {
        // 校验 Billing Client 初始化状态
        if (billingClient == null)
        {
            log("初始化失败:mBillingClient==null");
            return false;
        }

        // 如果未连接，则尝试重连
        if (!billingClient.isReady())
        {
            log("开始初始化");
            billingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult result)
                {
                    // Code 0 is OK, as mapped in responseCodeToString.
                    if (result.getResponseCode() == 0)
                    {
                        log("初始化成功");
                        notifySetupResult(true, "");
                        queryAllProductDetails();
                        queryPurchases();
                    }
                    else
                    {
                        log("初始化失败:onSetupFail:code=" + result.getResponseCode());
                        notifySetupResult(false, "初始化失败:onSetupFail:code=" + result.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    // A disconnect is reported as a failed setup; nothing reconnects here, and the
                    // next ensureConnected call starts a new connection.
                    notifySetupResult(false, "onBillingServiceDisconnected");
                    log("初始化失败:onBillingServiceDisconnected");
                }
            });
            // False is returned while the connection is still in progress; work the caller wanted
            // is not queued, and only the detail and purchase queries are rerun by the setup
            // callback.
            return false;
        }
        return true;
    }


    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list)
    {
        log("-----------onProductDetailsResponse: ");
        if (billingResult.getResponseCode() == 0)
        {
            for (ProductDetails detail : list)
            {
                log("-----------onProductDetailsResponse: " + detail.getProductId());
                if (!productDetailsList.contains(detail))
                    productDetailsList.add(detail);
            }
            notifyProductDetails(true, list, null);
        }
        else
            notifyProductDetails(false, null, billingResult.getDebugMessage());
    }


    /**
     * 通用的商品购买/订阅发起流程
     */
    private void launchPurchaseFlow(Activity activity, String productId, String productType)
    {
        try
        {
            if (TextUtils.isEmpty(productId))
            {
                notifyPurchaseResult(false, productId, "-30001, productid can not be null");
                return;
            }

            // With no activity passed, the context stored by init is used if it is an Activity.
            if (activity == null && getContext() instanceof Activity)
            {
                activity = (Activity) getContext();
            }

            // Set before the remaining checks so the launch is tied to this id; each failing path
            // below resets it to null.
            pendingProductId = productId;

            if (activity == null || billingClient == null)
            {
                logError("buyProduct activity is null or mHelpr is null");
                notifyPurchaseResult(false, productId, "-30002, activity is null or mHelpr is null");
                pendingProductId = null;
                return;
            }

            // 确保连接可用
            if (!ensureConnected())
            {
                notifyPurchaseResult(false, productId, "Google Play service is disconnected");
                pendingProductId = null;
                return;
            }

            // Details must have been cached by an earlier query; a miss triggers a fresh query and
            // fails this call, so the caller can retry after onProductDetails reports.
            ProductDetails details = findProductDetails(productId);
            if (details == null)
            {
                queryAllProductDetails();
                notifyPurchaseResult(false, productId, "ITEM_UNAVAILABLE");
                pendingProductId = null;
                return;
            }

            BillingFlowParams.ProductDetailsParams.Builder offerToken = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details);
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // Subscription details carry offers and the first offer's token is used; one-time
            // products have no subscription offers, so no token is set for them.
            if (offers != null && !offers.isEmpty())
            {
                offerToken.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            ImmutableList productDetailsParamslist = ImmutableList.of(offerToken.build());

            // 构建发起支付参数
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamslist)
                    .build();

            // 启动支付流程
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            // The launch result is only logged; listeners hear the outcome through
            // onPurchasesUpdated.
            log("Launch billing flow suc = " + (result.getResponseCode() == 0));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            notifyPurchaseResult(false, productId, "-3000," + e.getLocalizedMessage());
            pendingProductId = null;
        }
    }

    /**
     * 发起支付流程（一次性商品）
     */
    public void launchInAppFlow(Activity activity, String productId)
    {
        launchPurchaseFlow(activity, productId, "inapp");
    }

    /**
     * 发起支付流程（订阅商品）
     */
    public void launchSubscriptionFlow(Activity activity, String productId)
    {
        launchPurchaseFlow(activity, productId, "subs");
    }

    /**
     * Adds the listener on every call, so calling this repeatedly with the same listener makes it
     * receive each result once per registration.
     */
    public void launchInAppFlowWithListener(Activity activity, String productId, BillingCallback listener)
    {
        addListener(listener);
        launchInAppFlow(activity, productId);
    }

    /**
     * 添加监听器
     */
    public BillingManager addListener(BillingCallback listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList<>();
        }
        listeners.add(new WeakReference<>(listener));
        return instance;
    }

    /**
     * 移除监听器
     */
    public void removeListener(BillingCallback listener)
    {
        if (listeners == null) return;
        for (WeakReference<BillingCallback> ref : listeners)
        {
            if (ref.get() == listener)
            {
                listeners.remove(ref);
                break;
            }
        }
    }

    private void log(String log)
    {
    }

    private void logError(String log)
    {
        TextUtils.isEmpty(log);
    }

     /**
     * 查询全部商品信息
     */
    public void queryAllProductDetails()
    {
        // 如果 productsIds 有值才查询商品
        if (subscriptionIds != null && !subscriptionIds.isEmpty())
            queryProductDetails("subs", subscriptionIds);

        if ((nonConsumableIds != null && !nonConsumableIds.isEmpty()) || (consumableIds != null && !consumableIds.isEmpty()))
        {
            List<String> productsIds = new ArrayList<>();

            if (consumableIds != null && !consumableIds.isEmpty())
                productsIds.addAll(consumableIds);

            if (nonConsumableIds != null && !nonConsumableIds.isEmpty())
                productsIds.addAll(nonConsumableIds);

            queryProductDetails("inapp", productsIds);
        }
    }

    /**
     * 查询商品详情
     *
     * @param productType 可为 "inapp" 或 "subs"
     * @param productIds  商品ID列表
     */
    public void queryProductDetails(String productType, List<String> productIds)
    {

        runWhenConnected(() -> doQueryProductDetails(productIds, productType));
    }

    /**
     * 内部执行商品详情查询
     */
    private void doQueryProductDetails(List<String> productIds, String productType)
    {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : productIds)
        {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    /**
     * 查询购买信息
     */
    public void queryPurchases()
    {
        if (billingClient == null)
            return;
        try
        {
            if (!billingClient.isReady())
            {
                ensureConnected();
                return;
            }

            runWhenConnected(this::queryAllPurchases);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有购买信息（包含普通商品和订阅）
     */
    private void queryAllPurchases()
    {
        if (billingClient == null) return;

        // 1. 先查询普通商品购买（INAPP）
        billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType("inapp")
                                .build(),
                this::onInAppPurchasesResponse
        );

        // 2. 再查询订阅商品购买（SUBS）
        int _res = billingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (_res == 0)
        {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build(),
                    this::onSubsPurchasesResponse
            );
        }
        else
        {
            processPurchases(false, "subs", null);
        }
    }

    // ===== 拆分回调处理 =====

    private void onInAppPurchasesResponse(BillingResult result, List<Purchase> purchases)
    {
        log("INAPP onQueryPurchasesResponse:" + result.getResponseCode());
        boolean success = result.getResponseCode() == 0;
        processPurchases(success, "inapp", purchases);
    }

    private void onSubsPurchasesResponse(BillingResult result, List<Purchase> purchases)
    {
        log("SUBS onQueryPurchasesResponse:" + result.getResponseCode());
        boolean success = result.getResponseCode() == 0;
        processPurchases(success, "subs", purchases);
    }

    /**
     * 查询购买返回结果
     *
     * @param success  是否成功
     * @param purchases 购买订单详情列表
     */
    private void processPurchases(boolean success, String query, List<Purchase> purchases)
    {
        queryTypes.add(query);

        // 判断是否全查询结束
        boolean isAll = false;

        if (queryTypes.contains("inapp")
                && queryTypes.contains("subs"))
        {
            queryTypes.clear();
            isAll = true;
        }

        boolean isFind = false;

        // Only purchases in state 1 (purchased) are counted; consumables are consumed on every
        // query, non-consumables and subscriptions are acknowledged only if not yet acknowledged,
        // and ids in no list are still added to queriedProductIds but do not set isFind.
        if (purchases != null)
        {
            for (Purchase p : purchases)
            {
                // 仅处理已完成支付的订单
                if (p.getPurchaseState() != 1)
                {
                    continue;
                }

                // 提取商品id
                String product = getFirstProductId(p);

                log("zzz query type = " + query + ", product = " + product);
                queriedProductIds.add(product);

                // 处理消耗型商品，直接消耗
                if (isConsumableId(product))
                {
                    consumePurchase(p.getPurchaseToken());
                }
                // 处理非消耗型商品和订阅，没有确认的情况进行确认
                else if (isNonConsumableId(product) || isSubscriptionId(product))
                {
                    if (!p.isAcknowledged())
                    {
                        acknowledgePurchase(p.getPurchaseToken());
                    }
                }
                else
                {
                    continue;
                }
                isFind = true;
            }
        }
        if (isAll)
        {
            if (handler != null)
            {
                boolean found = isFind;
                // Copied into a local because the lambda needs an effectively final value; posting
                // delivers the completion on the handler's thread.
                handler.post(() -> notifyQueryComplete(found));
            }
        }
    }

    /**
     * 消耗型商品
     *
     * @param purchaseToken 需要消耗的商品
     */
    public void consumePurchase(String purchaseToken)
    {
        if (billingClient == null) return;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.consumeAsync(consumeParams, this);
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken)
    {
        try
        {
            log("onConsumeFinished purchase " + purchaseToken);
            String error = responseCodeToString(billingResult.getResponseCode());
            boolean success = billingResult.getResponseCode() == 0;
            if (!success)
            {
                log("onConsumeResponse false error = " + error);
            }
            notifyConsumeResult(success, pendingProductId, error);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 确认购买
     *
     * @param token 需要处理的订单
     */
    public void acknowledgePurchase(String token)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
    {
        log("onAcknowledgePurchaseResponse:");
    }

    /**
     * All five notify methods share this loop: entries whose referent was collected are skipped,
     * and a listener that adds or removes listeners from inside its callback would change the list
     * mid-iteration and trigger a ConcurrentModificationException.
     */
    private void notifySetupResult(boolean isSuccess, String response)
    {
        if (listeners != null)
        {
            for (WeakReference<BillingCallback> ref : listeners)
            {
                if (ref != null && ref.get() != null)
                    ref.get().onSetupResult(isSuccess, response);
            }
        }
    }

    private void notifyPurchaseResult(boolean isSuccess, String productId, String response)
    {
        if (listeners != null)
        {
            for (WeakReference<BillingCallback> ref : listeners)
            {
                if (ref != null && ref.get() != null)
                    ref.get().onPurchaseResult(isSuccess, productId, response);
            }
        }
    }

    private void notifyConsumeResult(boolean isSuccess, String productId, String response)
    {
        if (listeners != null)
        {
            for (WeakReference<BillingCallback> ref : listeners)
            {
                if (ref != null && ref.get() != null)
                    ref.get().onConsumeResult(isSuccess, productId, response);
            }
        }
    }

    private void notifyQueryPurchases(boolean success, ArrayList<String> products, String response)
    {
        if (listeners != null)
        {
            for (WeakReference<BillingCallback> ref : listeners)
            {
                if (ref != null && ref.get() != null)
                    ref.get().onQueryPurchases(success, products, response);
            }
        }
    }

    private void notifyProductDetails(boolean success, List<ProductDetails> products, String response)
    {
        if (listeners != null)
        {
            for (WeakReference<BillingCallback> ref : listeners)
            {
                if (ref != null && ref.get() != null)
                    ref.get().onProductDetails(success, products, response);
            }
        }
    }

    /**
     * Maps billing response codes to their names; any code not listed, for example 12, yields
     * "UNKNOWN".
     */
    private String responseCodeToString(int responseCode)
    {
        String error = "UNKNOWN";
        switch (responseCode)
        {
            case 0:
                error = "OK";
                break;
            case 1:
                error = "USER_CANCELED";
                break;
            case 2:
                error = "SERVICE_UNAVAILABLE";
                break;
            case 3:
                error = "BILLING_UNAVAILABLE";
                break;
            case 4:
                error = "ITEM_UNAVAILABLE";
                break;
            case 5:
                error = "DEVELOPER_ERROR";
                break;
            case 6:
                error = "ERROR";
                break;
            case 7:
                error = "ITEM_ALREADY_OWNED";
                break;
            case 8:
                error = "ITEM_NOT_OWNED";
                break;
            case -1:
                error = "SERVICE_DISCONNECTED";
                break;
            case -2:
                error = "FEATURE_NOT_SUPPORTED";
                break;
        }
        return error;
    }

    /**
     * Maps the purchase state to a label (1 purchased, 2 pending, 0 unspecified, anything else
     * error) and acknowledges a purchased purchase that is not yet acknowledged.
     */
    private String handlePurchase(Purchase purchase)
    {
        String state = "";
        int state2 = purchase.getPurchaseState();
        if (state2 == 1)
        {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
            state = "purchased";
        }
        else if (state2 == 2)
        {
            state = "pending";
        }
        else if (state2 == 0)
        {
            state = "unspecified state";
        }
        else
        {
            state = "error";
        }

        log("handlePurchase stateStr = " + state);
        return state;
    }

    /**
     * Only the first id of a multi-product purchase is considered; null is returned when there is
     * none, and every id check then returns false.
     */
    private String getFirstProductId(Purchase purchase)
    {
        if (purchase != null && purchase.getProducts().size() > 0)
        {
            return purchase.getProducts().get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds {"json", "signature", "productDetails"} from the purchase's original JSON, its
     * signature and the detail's product id; if productDetails is null the generic catch handles
     * the exception and the object is returned with only the first two keys.
     */
    private String toPurchaseJson(Purchase purchase, ProductDetails productDetails)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("json", purchase.getOriginalJson());
            object.put("signature", purchase.getSignature());
            object.put("productDetails", productDetails.getProductId());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 返回价格
     */
    public Pair<String, String> getPricePair(ProductDetails productDetails)
    {
        List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
        if (list != null && !list.isEmpty())
        {
            String amount = "";
            String strOrigAmount = "";
            if (list.size() > 1)
            {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : list)
                {
                    TextUtils.isEmpty(offerDetails.getOfferId());
                }
            }
            ProductDetails.SubscriptionOfferDetails list2 = list.get(0); // 使用第一个
            if (list2 != null)
            {
                // 遍历第一个方案的价格阶段
                List<ProductDetails.PricingPhase> phases = list2.getPricingPhases().getPricingPhaseList();
                if (!phases.isEmpty())
                {
                    for (ProductDetails.PricingPhase phase : phases)
                    {
                        if (phase.getPriceAmountMicros() > 0)    // 价格大于0的阶段
                        {
                            amount = phase.getFormattedPrice();
                        }
                        else
                        {
                            strOrigAmount = phase.getBillingPeriod();
                        }
                    }
                }
            }
            return new Pair<>(amount, strOrigAmount);
        }
        return new Pair<>("", "");
    }

    /**
     * Case-insensitive search returning the first cached match, or null for an empty id or when
     * nothing matches.
     */
    private ProductDetails findProductDetails(String product)
    {
        if (TextUtils.isEmpty(product)) return null;
        try
        {
            if (productDetailsList != null)
            {
                for (ProductDetails d : productDetailsList)
                {
                    if (d.getProductId().equalsIgnoreCase(product))
                    {
                        return d;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits on commas with no trimming, so "a,b" gives [a, b] while "a, b" gives [a, " b"], which
     * never matches "b"; a null or empty string keeps the previous list.
     */
    public BillingManager setConsumableIds(String productIds)
    {
        try
        {
            if (!TextUtils.isEmpty(productIds))
            {
                String[] eleProductIds = productIds.split(",");
                if (eleProductIds.length > 0)
                {
                    consumableIds = new ArrayList<>();
                    consumableIds.addAll(Arrays.asList(eleProductIds));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Same splitting rules as setConsumableIds, replacing nonConsumableIds.
     */
    public BillingManager setNonConsumableIds(String productIds)
    {
        try
        {
            if (!TextUtils.isEmpty(productIds))
            {
                String[] eleProductIds = productIds.split(",");
                if (eleProductIds.length > 0)
                {
                    nonConsumableIds = new ArrayList<>();
                    nonConsumableIds.addAll(Arrays.asList(eleProductIds));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return instance;
    }

    public void release()
    {

    }

    /**
     * Returns the formatted one-time purchase price, or "" for products without one-time offer
     * details, such as subscriptions.
     */
    public String getOfferToken(ProductDetails productDetail)
    {
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetail.getOneTimePurchaseOfferDetails();
        if (offerDetails != null)
            return offerDetails.getFormattedPrice();
        return "";
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list)
    {
        log("----------onPurchasesUpdated result = ");
        try
        {
            if (billingResult.getResponseCode() != 0)
            {
                log("Error purchasing " + pendingProductId);

                if (billingResult.getResponseCode() == 7)
                {
                    queryPurchases();
                }
                else
                {
                    notifyPurchaseResult(false,pendingProductId, responseCodeToString(billingResult.getResponseCode()));
                    pendingProductId = null;
                }
                return;
            }

            boolean purchased = false;
            String error = "ITEM_NOT_OWNED";
            if (list != null && list.size() > 0)
            {
                for (Purchase purchase : list)
                {
                    // 仅处理已完成支付的订单
                    if (purchase.getPurchaseState() != 1)
                    {
                        if (purchase.getPurchaseState() == 2)
                        {
                            error = "PENDING";
                        }
                        log("Purchase not completed, state = " + purchase.getPurchaseState());
                        continue;
                    }
                    purchased = true;
                    String product = getFirstProductId(purchase);
                    // 处理消耗型商品
                    if (isConsumableId(product))
                    {
                        // 消耗型商品特殊处理，直接消耗
                        consumePurchase(purchase.getPurchaseToken());
                    }

                    // This is not an else branch, so an id registered both as consumable and as
                    // non-consumable is consumed and also acknowledged; acknowledgement here is
                    // requested even when already acknowledged.
                    if (isNonConsumableId(product) || isSubscriptionId(product))
                    {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                }
            }
            notifyPurchaseResult(purchased, pendingProductId, purchased ? null : error);
            pendingProductId = null;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 事务执行完成，调用处理
     */
    public interface BillingCallback
    {
        void onSetupResult(boolean isSuccess, String response);

        void onPurchaseResult(boolean isSuccess, String purchases, String response);

        void onConsumeResult(boolean isSuccess, String purchases, String response);

        void onQueryPurchases(boolean isSuccess, ArrayList<String> productIds, String response);

        void onProductDetails(boolean isSuccess, List<ProductDetails> productDetails,
                              String response);
    }

    /**
     * 执行任务（确保任务在连接成功后执行）
     */
    private void runWhenConnected(Runnable task)
    {
        if (ensureConnected())
        {
            task.run();
        }
    }

}
