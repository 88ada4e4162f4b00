/*
 * Connects the game's native store layer to the Huawei in-app purchase client. It fetches product
 * details, starts payment screens, lists owned purchases for restore and consumes finished
 * consumable purchases. Product lookups, payments and restores each return at once, and their
 * results come back later through asynchronous task listeners or activity results, which update a
 * request object and report it through the store context. Raw purchase data for consumptions that
 * have not yet succeeded is kept in shared preferences, so each launch can consume it again and
 * report it to the game.
 */
package com.g5e.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.util.Log;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.IsSandboxActivatedResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the store provider and also receives activity results, so a finished payment screen
 * can be matched back to the request that opened it.
 */
public class KDStore
implements KDNativeStore.Provider, KDNativeContext.OnResultListener {
    private static final String              TAG = "KDStore[Huawei]";
    /**
     * Request codes run from this value up to one below ACTIVITY_REQUEST_CODE_LAST, and
     * onActivityResult handles only codes in that half-open range.
     */
    private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;
    private static final int ACTIVITY_REQUEST_CODE_LAST = 3333;
    /**
     * Static, so every instance shares one counter; it starts at the upper bound so that the first
     * generated id wraps around to ACTIVITY_REQUEST_CODE_FIRST.
     */
    private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
    private final KDNativeStore.Context      m_Context;
    private IapClient                        m_IapClient;
    /**
     * A product id that contains this substring is treated as non-consumable, unless it also
     * matches m_SubscriptionsSubstring.
     */
    private String                           m_NonconsumablesSubstring = null;
    private String                           m_SubscriptionsSubstring = null;
    /**
     * Empty unless the config supplies STORE_ID; it is only used to build the link returned by
     * GetAppLink.
     */
    private String                           m_StoreID = "";
    /**
     * Each key is the raw purchase data string of a purchase whose consumption has not yet
     * succeeded; the boolean values are never read.
     */
    private final SharedPreferences          m_UnfinishedPurchases;
    /**
     * Product ids whose details were requested; the value stays null while the request is pending
     * and holds the fetched info once it arrives.
     */
    private final Map<String, ProductInfo>   m_ProductRequests = new HashMap<>();
    /**
     * Products ready to hand out; a null value marks a lookup that failed or found no product, and
     * GetProduct turns that into an error.
     */
    private final Map<String, ProductWrapper> m_Products = new HashMap<>();
    /**
     * Maps each generated request code to its request, so task listeners and onActivityResult can
     * find the request again.
     */
    private final Map<Integer, PurchaseRequest>   m_Requests = new HashMap<>();

    public KDStore(KDNativeStore.Context inContext) {
        m_Context = inContext;
        // Registers for activity results before any payment screen can be started.
        inContext.getNative().onResultListeners.add(this);
        m_UnfinishedPurchases = inContext.getNative().getActivity().getSharedPreferences(getClass().getName() + ".unfinished", Context.MODE_PRIVATE);
        m_IapClient = Iap.getIapClient(inContext.getNative().getActivity());
        final JSONObject config = inContext.getConfig();
        if (config != null) {
            m_StoreID = config.optString("STORE_ID", "");
            m_SubscriptionsSubstring = config.optString("SUBSCRIPTIONS", null);
            m_NonconsumablesSubstring = config.optString("NONCONSUMABLES", null);
        }
        // Runs asynchronously and does not block construction or the replay below.
        CheckEnvironment();
        // Consume the pending purchases.
        final Map<String, ?> unfinished = m_UnfinishedPurchases.getAll();
        // Replays purchases saved by FinishPurchase whose consumption never succeeded, for example
        // because the app stopped before the consume call finished.
        for (String data : unfinished.keySet()) {
            try {
                // Parse the purchase data.
                final InAppPurchaseData purchase = new InAppPurchaseData(data);
                // Prepare a purchase request object.
                final PurchaseRequest request = new PurchaseRequest(purchase.getProductId());
                request.setPurchaseData(data);
                // State 0 must be set before ConsumeProduct, because GetReceipt returns the
                // purchase data only in states 0 and 2.
                request.setResult(0, null);
                // Initiate the purchase consumption.
                ConsumeProduct(request);
                // Notify the game.
                m_Context.onRequestStateChanged(request);
            } catch (Throwable e) {
                e.printStackTrace();
                // Drops an entry that cannot be parsed, so it is not retried on every launch.
                m_UnfinishedPurchases.edit().remove(data).commit();
            }
        }
    }

    // Check the Huawei HMS environment.
    private void CheckEnvironment() {
        // The failure listener does nothing, so if the environment is not ready the sandbox check
        // is simply skipped.
        final Task<IsEnvReadyResult> result = m_IapClient.isEnvReady();
        result.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                // Env is ready. Check if Sandbox is activated on the device.
                CheckSandbox();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    // Check Sandbox is activated for the test app.
    private void CheckSandbox() {
        final Task<IsSandboxActivatedResult> result = m_IapClient.isSandboxActivated(new IsSandboxActivatedReq());
        result.addOnSuccessListener(new OnSuccessListener<IsSandboxActivatedResult>() {
            @Override
            public void onSuccess(IsSandboxActivatedResult isSandboxActivatedResult) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    /**
     * Sends a consume request built from the request's receipt and removes the saved entry only
     * after the consume succeeds; after Close it returns without doing anything.
     */
    private void ConsumeProduct(final PurchaseRequest request) {
        if (m_IapClient == null) {
            return;
        }
        final Task<ConsumeOwnedPurchaseResult> result = m_IapClient.consumeOwnedPurchase(createConsumeOwnedPurchaseReq(request.GetReceipt()));
        result.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                // The entry is removed only on success, so after a failure the purchase stays
                // saved and the constructor tries again on the next launch.
                KDStore.this.m_UnfinishedPurchases.edit().remove(request.GetReceipt()).commit();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
            }
        });
    }

    /**
     * If the data cannot be parsed, the error is logged and the request is returned without a
     * purchase token.
     */
    private static ConsumeOwnedPurchaseReq createConsumeOwnedPurchaseReq(String data) {
        final ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            final InAppPurchaseData purchaseData = new InAppPurchaseData(data);
            req.setPurchaseToken(purchaseData.getPurchaseToken());
        } catch (Throwable throwable) {
            Log.e("IAP", "createConsumeOwnedPurchaseReq exception: " + throwable.getLocalizedMessage());
        }
        return req;
    }

    /**
     * Subscriptions are checked first. For example, with SUBSCRIPTIONS "sub" and NONCONSUMABLES
     * "full", the id "sub_full" gives IN_APP_SUBSCRIPTION and "pack_full" gives
     * IN_APP_NONCONSUMABLE; every other id, and every id when neither substring is configured, is
     * consumable.
     */
    private int GetProductType(String productID) {
        if (m_SubscriptionsSubstring != null && !m_SubscriptionsSubstring.isEmpty() && productID.contains(m_SubscriptionsSubstring)) {
            return IapClient.PriceType.IN_APP_SUBSCRIPTION;
        }
        if (m_NonconsumablesSubstring != null && !m_NonconsumablesSubstring.isEmpty() && productID.contains(m_NonconsumablesSubstring)) {
            return IapClient.PriceType.IN_APP_NONCONSUMABLE;
        }
        return IapClient.PriceType.IN_APP_CONSUMABLE;
    }

    /**
     * Turns a return code into a message for the player; most codes give localized strings looked
     * up by key from the context. Code 0 gives an empty string, and any code not listed gives
     * "Unknown error: " followed by the code, for example "Unknown error: 60099".
     */
    private String GetResultDesc(int ret) {
        String msgHint;
        switch (ret) {
            case 0:
                msgHint = "";
                break;
            case -1:
                msgHint = m_Context.getString("purchase_error");
                break;
            case 60000:
                msgHint = m_Context.getString("purchase_canceled");
                break;
            case 60001:
                msgHint = m_Context.getString("purchase_error");
                break;
            case 60002:
                msgHint = "[DEV] IAP_NOT_ACTIVATED";
                break;
            case 60003:
                msgHint = m_Context.getString("purchase_invalid");
                break;
            case 60005:
                msgHint = m_Context.getString("service_offline");
                break;
            case 60006:
                msgHint = m_Context.getString("purchase_invalid");
                break;
            case 60007:
                msgHint = m_Context.getString("service_unavailable");
                break;
            case 60050:
                msgHint = m_Context.getString("purchase_denied");
                break;
            case 60051:
                msgHint = "Failure to purchase since item is already owned";
                break;
            case 60052:
                msgHint = "Failure to consume since item is not owned";
                break;
            case 60053:
                msgHint = "Failure to consume since item is consumed";
                break;
            case 60054:
                msgHint = m_Context.getString("purchase_denied");
                break;
            case 60055:
                msgHint = m_Context.getString("purchase_denied");
                break;
            default:
                msgHint = "Unknown error: " + ret;
                break;
        }
        return msgHint;
    }

    /**
     * A restore starts with the consumable price type and no continuation token; the overload
     * below then walks through every page of every price type.
     */
    private void QueryOwnedPurchases(final PurchaseRequest request) {
        QueryOwnedPurchases(request, IapClient.PriceType.IN_APP_CONSUMABLE, null);
    }

    private void QueryOwnedPurchases(final PurchaseRequest request, final int type, final String continuationToken) {
        final Task<OwnedPurchasesResult> task = m_IapClient.obtainOwnedPurchases(createOwnedPurchasesReq(continuationToken, type));
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                // A missing result or list gives the overall request state 1 and stops the chain,
                // so no later pages or price types are queried.
                if (ownedPurchasesResult == null) {
                    request.setResult(1, "OwnedPurchasesResult is null");
                    KDStore.this.m_Context.onRequestStateChanged(request);
                    return;
                }

                if (ownedPurchasesResult.getInAppPurchaseDataList() == null) {
                    request.setResult(1, "InAppPurchaseDataList is null");
                    KDStore.this.m_Context.onRequestStateChanged(request);
                    return;
                }

                for (String data : ownedPurchasesResult.getInAppPurchaseDataList()) {
                    try {
                        InAppPurchaseData purchase = new InAppPurchaseData(data);
                        final String productId = purchase.getProductId();
                        // While the owned purchases are read, product info that has arrived but is
                        // still waiting in m_ProductRequests is moved into m_Products.
                        if (!KDStore.this.m_Products.containsKey(productId)) {
                            ProductInfo info = KDStore.this.m_ProductRequests.get(productId);
                            if (info != null) {
                                KDStore.this.m_ProductRequests.remove(productId);
                                KDStore.this.m_Products.put(productId, new ProductWrapper(info));
                            }
                        }
                        // Each owned purchase is reported as its own request in state 0 that
                        // carries its data; the restore request passed in is only used for the
                        // final status.
                        final PurchaseRequest purchaseRequest = new PurchaseRequest(productId);
                        purchaseRequest.setPurchaseData(data);
                        purchaseRequest.setResult(0, null);
                        KDStore.this.m_Context.onRequestStateChanged(purchaseRequest);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                // Continue with the next page, then with the next price type.
                final String nextToken = ownedPurchasesResult.getContinuationToken();
                // Pages of one price type are fetched until no continuation token is left, then
                // the next type follows: consumable, then non-consumable, then subscription. After
                // the last subscription page the restore request is set to state 0 and reported.
                if (nextToken != null && !nextToken.isEmpty()) {
                    KDStore.this.QueryOwnedPurchases(request, type, nextToken);
                } else if (type == IapClient.PriceType.IN_APP_CONSUMABLE) {
                    KDStore.this.QueryOwnedPurchases(request, IapClient.PriceType.IN_APP_NONCONSUMABLE, null);
                } else if (type == IapClient.PriceType.IN_APP_NONCONSUMABLE) {
                    KDStore.this.QueryOwnedPurchases(request, IapClient.PriceType.IN_APP_SUBSCRIPTION, null);
                } else {
                    request.setResult(0, null);
                    KDStore.this.m_Context.onRequestStateChanged(request);
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Any failed page stops the chain and gives the restore request state 1 with the
                // exception message.
                request.setResult(1, exception.getLocalizedMessage());
                KDStore.this.m_Context.onRequestStateChanged(request);
            }
        });
    }

    private static OwnedPurchasesReq createOwnedPurchasesReq(String token, int type) {
        final OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        req.setContinuationToken(token);
        return req;
    }

    /**
     * Fills in m_ProductRequests or m_Products for GetProduct to read later; it never notifies the
     * game itself.
     */
    private void RequestProductDetails(final String inProductID) {
        final Task<ProductInfoResult> task = m_IapClient.obtainProductInfo(createProductInfoReq(inProductID));
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult productInfoResult) {
                // Obtain the product information returned by the server.
                final List<ProductInfo> productList = productInfoResult.getProductInfoList();
                // An empty or missing list is stored as a null product, so the next GetProduct
                // call throws error 24 instead of asking again.
                if (productList == null || productList.isEmpty()) {
                    m_ProductRequests.remove(inProductID);
                    m_Products.put(inProductID, null);
                    return;
                }
                // Only one id is requested, so only the first entry is used.
                ProductInfo info = productList.get(0);
                // The info is stored under the id the server returned, and only if that id is
                // still waiting; otherwise it is dropped.
                if (m_ProductRequests.containsKey(info.getProductId())) {
                    m_ProductRequests.put(info.getProductId(), info);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Mark the product as failed, GetProduct reports it.
                m_ProductRequests.remove(inProductID);
                m_Products.put(inProductID, null);
            }
        });
    }

    /**
     * The price type comes from the substring rules in GetProductType.
     */
    private ProductInfoReq createProductInfoReq(String inProductID) {
        final ArrayList<String> productIds = new ArrayList<>();
        productIds.add(inProductID);
        final ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(GetProductType(inProductID));
        req.setProductIds(productIds);
        return req;
    }

    /**
     * Asks for a purchase intent and launches its resolution with the given request code, so
     * onActivityResult can find the request in m_Requests.
     */
    private void StartPaymentActivity(final int inRequestID, String inProductID) {
        final Task<PurchaseIntentResult> task = m_IapClient.createPurchaseIntent(createPurchaseIntentReq(inProductID));
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult purchaseIntentResult) {
                // Obtain the payment result info.
                Status status = purchaseIntentResult.getStatus();
                if (status.hasResolution()) {
                    try {
                        // The request id identifies the result in onActivityResult.
                        status.startResolutionForResult(m_Context.getNative().getActivity(), inRequestID);
                    } catch (IntentSender.SendIntentException exp) {
                        exp.printStackTrace();
                        // A launch failure is reported on the request that BeginPurchase stored
                        // under this id.
                        final PurchaseRequest request = m_Requests.get(inRequestID);
                        request.setResult(1, exp.getLocalizedMessage());
                        m_Context.onRequestStateChanged(request);
                    }
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                final PurchaseRequest request = m_Requests.get(inRequestID);
                request.setResult(1, exception.getLocalizedMessage());
                m_Context.onRequestStateChanged(request);
            }
        });
    }

    private PurchaseIntentReq createPurchaseIntentReq(String inProductID) {
        final PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(inProductID);
        req.setPriceType(GetProductType(inProductID));
        return req;
    }

    /**
     * Advances the shared counter and wraps at the upper bound. The first call gives 3333 + 1 =
     * 3334, which is at least 3333, so it returns 2222; later calls give 2223, 2224 and so on up
     * to 3332, then 2222 again.
     */
    private static int generateRequestId() {
        int result = m_RequestSerialNo + 1;
        if (result >= ACTIVITY_REQUEST_CODE_LAST) {
            result = ACTIVITY_REQUEST_CODE_FIRST;
        }
        m_RequestSerialNo = result;
        return result;
    }

    @Override
    public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product) {
        // The request stays in state -1 until a listener or onActivityResult sets a result and
        // reports it.
        final PurchaseRequest request = new PurchaseRequest(product.GetID());
        final int requestID = generateRequestId();
        m_Requests.put(requestID, request);
        StartPaymentActivity(requestID, product.GetID());
        return request;
    }

    @Override
    public void Close() {
        // After this, ConsumeProduct does nothing.
        m_IapClient = null;
    }

    @Override
    public void FinishPurchase(KDNativeStore.Request nativeRequest, boolean consumable) {
        // Requests given to this provider are expected to be the PurchaseRequest objects it
        // created itself.
        final PurchaseRequest request = (PurchaseRequest)nativeRequest;
        final String receipt = request.GetReceipt();
        // Non-consumable purchases, and requests with no receipt (any state other than 0 or 2),
        // are left unchanged. The receipt is saved before consuming, so a consumption that does
        // not finish is retried at the next start.
        if (consumable && receipt != null) {
            m_UnfinishedPurchases.edit().putBoolean(request.GetReceipt(), true).commit();
            ConsumeProduct(request);
        }
    }

    @Override
    public String GetAppLink() {
        // Appends the configured store ID after a fixed prefix and the letter C; with no STORE_ID
        // the link ends in that letter.
        return "https://appgallery.cloud.huawei.com/ag/n/app/C" + m_StoreID;
    }

    /**
     * Loads products lazily and needs repeated calls. The first call for an id starts a details
     * request and throws error 5; calls while it is pending also throw 5 without asking again. The
     * first call after the info arrives moves it into m_Products and still throws 5, and only the
     * call after that returns the product. If the lookup failed or found nothing, calls throw
     * error 24.
     */
    @Override
    public KDNativeStore.Product GetProduct(String productId) {
        if (!m_Products.containsKey(productId)) {
            final ProductInfo productInfo = m_ProductRequests.get(productId);
            if (productInfo == null) {
                if (!m_ProductRequests.containsKey(productId)) {
                    m_ProductRequests.put(productId, null);
                    RequestProductDetails(productId);
                }
            } else {
                m_ProductRequests.remove(productId);
                m_Products.put(productId, new ProductWrapper(productInfo));
            }
            throw new KDNativeError(5);
        } else {
            final KDNativeStore.Product product = m_Products.get(productId);
            if (product == null) {
                // The product info request failed or found no product.
                throw new KDNativeError(24);
            }
            return product;
        }
    }

    @Override
    public String GetTitle() {
        return "HUAWEI AppGallery";
    }

    /**
     * Uses a request id only to put the request in m_Requests; no activity is started with it. Its
     * product id is null because it covers all owned purchases.
     */
    @Override
    public KDNativeStore.Request RestorePurchases() {
        final int requestID = generateRequestId();
        final PurchaseRequest request = new PurchaseRequest(null);
        m_Requests.put(requestID, request);
        QueryOwnedPurchases(request);
        return request;
    }

    /**
     * Every result within the request code range is reported once through onRequestStateChanged,
     * whatever its outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode >= ACTIVITY_REQUEST_CODE_FIRST && requestCode < ACTIVITY_REQUEST_CODE_LAST) {
            final PurchaseRequest request = m_Requests.get(requestCode);
            try {
            if (resultCode == Activity.RESULT_OK) {
                // Call parsePurchaseResultInfoFromIntent to parse the payment result.
                PurchaseResultInfo purchaseResultInfo = m_IapClient.parsePurchaseResultInfoFromIntent(intent);
                // Return code 60000 gives state 3 with the cancellation string, and 0 stores the
                // purchase data with state 0. Any other code is logged and gives state 1 with the
                // message from GetResultDesc.
                switch (purchaseResultInfo.getReturnCode()) {
                    case 60000:
                        request.setResult(3, m_Context.getString("purchase_canceled"));
                        break;
                    case 0:
                        request.setPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                        request.setResult(0, null);
                    break;
                    default:
                        Log.e(TAG, "purchaseResultInfo error: " + purchaseResultInfo.getReturnCode());
                        String errorMessage = GetResultDesc(purchaseResultInfo.getReturnCode());
                        request.setResult(1, errorMessage);
                        break;
                }
            } else {
                // Any activity result other than RESULT_OK gives state 1, even if the payment
                // screen was cancelled.
                request.setResult(1, "Unknown error");
            }
            } catch (Throwable e) {
                e.printStackTrace();
                request.setResult(1, e.getLocalizedMessage());
            }
            m_Context.onRequestStateChanged(request);
        }
    }

    /**
     * Exposes the fetched product info through the store's product interface; no icon URL is given
     * and the reward amount is always 0.
     */
    static class ProductWrapper extends KDNativeStore.Product {
        final ProductInfo productInfo;

        ProductWrapper(ProductInfo inProductInfo) {
            productInfo = inProductInfo;
        }

        @Override
        public String GetCurrencyCode() {
            return productInfo.getCurrency();
        }

        @Override
        public String GetID() {
            return productInfo.getProductId();
        }

        @Override
        public String GetIconURL() {
            return null;
        }

        @Override
        public String GetLocalizedDescription() {
            return productInfo.getProductDesc();
        }

        @Override
        public String GetLocalizedPrice() {
            return productInfo.getPrice();
        }

        @Override
        public String GetLocalizedTitle() {
            return productInfo.getProductName();
        }

        @Override
        public Object GetNativeObject() {
            productInfo.getSubPeriod();
            return productInfo;
        }

        @Override
        public int GetRewardAmount() {
            return 0;
        }
    }

    /**
     * Holds the result of a purchase or restore: a state set through setResult, an optional
     * message and the raw purchase data string used as the receipt.
     */
    static class PurchaseRequest extends KDNativeStore.Request {
        final String productId;
        /**
         * Stays -1 until setResult is called; listeners and onActivityResult set it before
         * reporting the request.
         */
        private int state = -1;
        private String receipt = null;
        private InAppPurchaseData purchaseData = null;
        private String errorMessage = null;

        PurchaseRequest(String inProductId) {
            productId = inProductId;
        }

        /**
         * Keeps the raw string as the receipt even if parsing fails; in that case it sets state 1,
         * but callers that then call setResult replace that state.
         */
        private void setPurchaseData(String inReceipt) {
            receipt = inReceipt;
            try {
                purchaseData = new InAppPurchaseData(receipt);
            } catch (Throwable e) {
                e.printStackTrace();
                setResult(1, "Unknown error");
            }
        }

        @Override
        public String GetLocalizedError() {
            return errorMessage;
        }

        @Override
        public Object GetNativeObject() {
            return purchaseData;
        }

        @Override
        public String GetOrderID() {
            return purchaseData.getOrderID();
        }

        @Override
        public String GetProductID() {
            return productId;
        }

        /**
         * Hides the receipt in every state except 0 and 2, so FinishPurchase and ConsumeProduct
         * see null for unfinished or failed requests.
         */
        @Override
        public String GetReceipt() {
            switch (state) {
                case 0:
                case 2:
                    break;
                default:
                    return null;
            }
            return receipt;
        }

        @Override
        public int GetState() {
            return state;
        }

        /**
         * Replaces the state and the message together, so a later success with a null message
         * clears an earlier error text.
         */
        final void setResult(int newState, String newMessage) {
            state = newState;
            errorMessage = newMessage;
        }
    }
}
