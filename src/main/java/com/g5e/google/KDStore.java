/*
 * Implements the Google Play Billing storefront. The constructor connects a BillingClient, and
 * each finished setup triggers a restore. GetProduct fetches product details lazily: it throws 5
 * until the asynchronous answer has landed in m_Products. BeginPurchase launches the billing flow
 * and records a pending request keyed by SKU. onPurchasesUpdated then verifies each purchased
 * item's signature, moves the matching request to a final state and reports it through the
 * context. RestorePurchases chains a subscriptions query and an in-app query on the work queue,
 * and both results go through onPurchasesUpdated. FinishPurchase consumes or acknowledges a
 * settled purchase.
 */
package com.g5e.google;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class KDStore extends KDStoreBase implements BillingClientStateListener, PurchasesUpdatedListener {

  /**
   * Close sets this to null, and every action method dereferences it, so none of them may run
   * after Close.
   */
  BillingClient m_BillingClient;
  /**
   * Tracks detail queries per SKU. A key mapped to null means a query is in flight. A non-null
   * BillingResult means the query has answered and GetProduct has not yet read the answer.
   */
  final Map<String, BillingResult> m_ProductRequests = new HashMap<>();
  /**
   * Cached product details. A key mapped to null means Google answered OK without that SKU, which
   * GetProduct reports as error 24.
   */
  final Map<String, GoogleProduct> m_Products = new HashMap<>();
  /**
   * Purchase requests keyed by SKU, with the restore request under the null key. A new request for
   * the same key replaces the earlier one.
   */
  final Map<String, GooglePurchaseRequest> m_Requests = new HashMap<>();

  public KDStore(KDNativeStore.Context context) throws JSONException {
    super(context);

    // This store is the purchases listener, so every purchase result, including restored ones,
    // flows into onPurchasesUpdated.
    m_BillingClient = BillingClient.newBuilder(context.getNative().getActivity())
        .setListener(this)
        .enablePendingPurchases()
        .build();
    // The connection is asynchronous, and onBillingSetupFinished is called once it completes.
    m_BillingClient.startConnection(this);
  }

  /**
   * Receives the result of a purchases query, or the error that stopped it.
   */
  interface PurchasesQueryCallback {
    /**
     * The delivery tasks pass either a result with a null error, or a null result with the thrown
     * error.
     */
    void onResult(Purchase.PurchasesResult result, Throwable error);
  }

  // Void return since results are always reported through the callback.
  final void queryPurchasesAsync(BillingClient client, final String type, final PurchasesQueryCallback callback) {
    // The activity is captured here so the task can post its outcome back to that activity's UI
    // thread.
    Activity activity = m_Context.getNative().getActivity();
    m_WorkQueue.execute(new QueryPurchasesTask(client, type, activity, callback));
  }

  ///////////////////////////////
  // Google Purchase Requests //
  /////////////////////////////

  static class GooglePurchaseRequest extends KDNativeStore.Request {

    final String productId;

    /**
     * -1 means pending, from construction until setPurchase or setError runs. onPurchasesUpdated
     * uses it to tell a purchase started by BeginPurchase (reported as 0) from one found any other
     * way (reported as 2).
     */
    private int state = -1;
    private String error = null;
    /**
     * Null after setError and for a restore request, and GetOrderID and GetReceipt dereference it
     * without checks.
     */
    private Purchase purchase;

    GooglePurchaseRequest(String _productId) {
      productId = _productId;
    }

    // GetNativeObject - Returns the Purchase object.

    @Override
    public Object GetNativeObject() {
      return purchase;
    }

    // GetOrderID - Returns the order id of the purchase.

    @Override
    public String GetOrderID() {
      return purchase.getOrderId();
    }

    // GetProductID - Returns the server-sided product identifier associated
    // with the ongoing purchase request.

    @Override
    public String GetProductID() {
      return productId;
    }

    // GetReceipt - Returns the original JSON of the purchase.

    @Override
    public String GetReceipt() {
      return purchase.getOriginalJson();
    }

    // GetState - Returns the current state of the ongoing purchase request.

    @Override
    public int GetState() {
      return state;
    }

    // GetLocalizedError - Returns the error message.

    @Override
    public String GetLocalizedError() {
      return error;
    }

    /**
     * Clears any error, so a request holds either a purchase or an error, never both.
     */
    final void setPurchase(int _state, Purchase _purchase) {
      state = _state;
      error = null;
      purchase = _purchase;
    }

    /**
     * Clears the purchase, so FinishPurchase returns early on an errored request.
     */
    final void setError(int _state, String _error) {
      state = _state;
      error = _error;
      purchase = null;
    }

  }

  /////////////////////
  // Google Products //
  /////////////////////

  static class GoogleProduct extends KDNativeStore.Product {

    final SkuDetails details;

    GoogleProduct(SkuDetails _details) {
      details = _details;
    }

    // GetNativeObject - Returns the raw SkuDetails object.

    @Override
    public Object GetNativeObject() {
      return details;
    }

    // GetCurrencyCode - Returns the price currency code.

    @Override
    public String GetCurrencyCode() {
      return details.getPriceCurrencyCode();
    }

    // GetID - Returns the product SKU.

    @Override
    public String GetID() {
      return details.getSku();
    }

    // GetIconURL - Returns the URL of the product icon.

    @Override
    public String GetIconURL() {
      return details.getIconUrl();
    }

    // GetLocalizedDescription - Returns the product description.

    @Override
    public String GetLocalizedDescription() {
      return details.getDescription();
    }

    // GetLocalizedTitle - Returns the product name.

    @Override
    public String GetLocalizedTitle() {
      return details.getTitle();
    }

    // GetLocalizedPrice - Returns the product price.

    @Override
    public String GetLocalizedPrice() {
      return details.getPrice();
    }

    @Override
    public int GetRewardAmount() {
      // Google products carry no reward amount here, so 0 is always returned.
      return 0;
    }

  }

  ////////////////////////////////
  // BillingClient Notifications //
  ////////////////////////////////

  @Override
  public void onBillingServiceDisconnected() {
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // Runs a full restore each time setup finishes, without looking at the billing result.
    RestorePurchases();
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    int responseCode = billingResult.getResponseCode();

    if (responseCode == BillingClient.BillingResponseCode.OK) {
      // An OK response with no list has nothing to report.
      if (purchases == null)
        return;

      for (Purchase purchase : purchases) {
        // Only PURCHASED items are reported; items in any other state are skipped without touching
        // their request.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
          // Skip purchases that are not completed.
          continue;
        }

        String productId = purchase.getSku();
        // A restored item with no request from BeginPurchase gets a new request, stored under its
        // SKU and already at state 2.
        GooglePurchaseRequest request = m_Requests.get(productId);
        // Example: BeginPurchase left its request at -1, so a verified purchase is reported as 0.
        // A request created just above, or one already settled, is set to 2.
        int newState = 2;

        if (request == null) {
          request = new GooglePurchaseRequest(productId);
          request.setPurchase(2, purchase);
          m_Requests.put(productId, request);
        }

        // Verify the purchase signature before reporting it.
        try {
          // If verifyPurchase throws, the catch marks the request 1 with the exception's message
          // instead.
          verifyPurchase(m_PublicKey, purchase.getOriginalJson(), purchase.getSignature());

          if (request.GetState() == -1) {
            newState = 0;
          }

          request.setPurchase(newState, purchase);
        } catch (Throwable e) {
          e.printStackTrace();

          request.setError(1, e.getLocalizedMessage());
        }

        // Reported once for each purchased item, whether or not it was verified.
        m_Context.onRequestStateChanged(request);
      }
    } else {
      // Fail all pending requests with the same reason as retrieved from
      // Google.
      for (GooglePurchaseRequest request : m_Requests.values()) {
        // Only pending (-1) requests are failed. This includes a restore request still waiting
        // under the null key.
        if (request.GetState() != -1)
          continue;

        // USER_CANCELED maps to 3, and any other non-OK code maps to 1.
        int newState = responseCode == BillingClient.BillingResponseCode.USER_CANCELED
            ? 3
            : 1;

        request.setError(newState, getResponseDesc(responseCode));

        m_Context.onRequestStateChanged(request);
      }
    }
  }

  //////////////////////////
  // BillingClient Actions //
  //////////////////////////

  @Override
  public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product) {
    // The cast requires a product returned by this store's GetProduct, whose native object is
    // SkuDetails.
    BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder()
        .setSkuDetails((SkuDetails) product.GetNativeObject());

    {
      // A non-null group means the SKU is in one of the configured subscription groups. Owned
      // subscriptions are then queried synchronously on the calling thread.
      ArrayList<String> group = findStringGroup(m_SubscriptionGroups, product.GetID());

      if (group != null) {
        Purchase.PurchasesResult purchases = m_BillingClient.queryPurchases(BillingClient.SkuType.SUBS);

        // The first owned subscription that differs from this SKU but is in its group becomes the
        // old SKU to replace. Owning this same SKU sets nothing.
        for (Purchase purchase : purchases.getPurchasesList()) {
          if (!purchase.getSku().equals(product.GetID())) {
            if (group.contains(purchase.getSku())) {
              // Replace the owned subscription of the same group.
              paramsBuilder.setOldSku(purchase.getSku(), purchase.getPurchaseToken());

              break;
            }
          }
        }
      }
    }

    // The purchase result arrives in onPurchasesUpdated.
    BillingResult result = m_BillingClient.launchBillingFlow(m_Context.getNative().getActivity(), paramsBuilder.build());
    // getResponseErr maps the launch response to a native error code, and only 0 lets the purchase
    // proceed.
    int error = getResponseErr(result.getResponseCode());

    if (error != 0) {
      System.err.println("[KDStore] BeginPurchase: " + result.getDebugMessage());

      throw new KDNativeError(error);
    }

    // The request is created only after a successful launch. onPurchasesUpdated later finds it by
    // SKU at state -1 and reports 0.
    GooglePurchaseRequest request = new GooglePurchaseRequest(product.GetID());

    m_Requests.put(product.GetID(), request);

    return request;
  }

  @Override
  public void Close() {
    m_BillingClient.endConnection();
    m_BillingClient = null;

    super.Close();
  }

  @Override
  public void FinishPurchase(KDNativeStore.Request request, boolean consumable) {
    // A restore request, or a request settled by setError, holds no purchase and returns at the
    // null check.
    Purchase purchase = (Purchase) request.GetNativeObject();

    // Nothing to finish without a purchase.
    if (purchase == null)
      return;

    String purchaseToken = purchase.getPurchaseToken();

    if (purchaseToken == null)
      return;

    // Consumable purchases are consumed, all others acknowledged.
    if (!consumable) {
      // A non-consumable is acknowledged and stays owned. A consumable is consumed, so the SKU can
      // be bought again.
      AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
          .setPurchaseToken(purchaseToken)
          .build();

      m_BillingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
          // Failures are only logged. The request's state is not changed and nothing is reported.
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            System.err.println("[KDStore] onAcknowledgePurchaseResponse: " + billingResult.getDebugMessage());
          }
        }
      });
    } else {
      ConsumeParams consumeParams = ConsumeParams.newBuilder()
          .setPurchaseToken(purchaseToken)
          .build();

      m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
          if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            System.err.println("[KDStore] onConsumeResponse: " + billingResult.getDebugMessage());
          }
        }
      });
    }
  }

  @Override
  public KDNativeStore.Product GetProduct(final String productId) {
    if (!m_Products.containsKey(productId)) {
      // Three cases: no entry means no query has run, an entry holding null means a query is in
      // flight, and an entry holding a result means the query has answered.
      BillingResult productRequest = m_ProductRequests.get(productId);

      if (productRequest != null) {
        // The request has finished; drop it so that a failed one can be retried.
        m_ProductRequests.remove(productId);

        // A failed answer is thrown once; its entry is already removed, so the next call starts a
        // new query. An answer that maps to 0 falls through to error 5.
        int error = getResponseErr(productRequest.getResponseCode());

        if (error != 0) {
          System.err.println("[KDStore] GetProduct: " + productRequest.getDebugMessage());

          throw new KDNativeError(error);
        }
      } else if (!m_ProductRequests.containsKey(productId)) {
        // Marking the query as in flight before starting it means calls made while it waits do not
        // start another query.
        m_ProductRequests.put(productId, null);

        // Only this one id is queried, with the SKU type returned by guessSkuType.
        SkuDetailsParams.Builder skuParams = SkuDetailsParams.newBuilder()
            .setType(guessSkuType(productId))
            .setSkusList(Arrays.asList(productId));

        // The result arrives in onSkuDetailsResponse.
        m_BillingClient.querySkuDetailsAsync(skuParams.build(), new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList) {
            // The result is stored before the list check, so a failed query with a null list still
            // reaches the error path in GetProduct.
            m_ProductRequests.put(productId, result);

            if (detailsList == null)
              return;

            for (SkuDetails details : detailsList) {
              // Every returned SKU is cached, not only the requested one.
              m_Products.put(details.getSku(), new GoogleProduct(details));
            }

            // An OK result that lacks this SKU keeps null under it, so GetProduct gives 24.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !m_Products.containsKey(productId))
              m_Products.put(productId, null);
          }
        });
      }

      // Thrown on every call until the details arrive, including the call that starts the query.
      throw new KDNativeError(5);
    }

    KDNativeStore.Product product = m_Products.get(productId);

    // A null entry stays in the cache, so that SKU is never queried again and keeps throwing 24.
    if (product == null)
      throw new KDNativeError(24);

    return product;
  }

  @Override
  public KDNativeStore.Request RestorePurchases() {
    // The restore request has no product id. It is stored under the null key, replacing any
    // earlier restore request.
    final GooglePurchaseRequest request = new GooglePurchaseRequest(null);

    // The subscriptions query runs first. Its callback chains the in-app query, which settles and
    // reports this request.
    queryPurchasesAsync(m_BillingClient, BillingClient.SkuType.SUBS, new SubsRestoreCallback(this, request));

    m_Requests.put(null, request);

    return request;
  }

}
