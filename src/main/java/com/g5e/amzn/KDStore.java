package com.g5e.amzn;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.CoinsReward;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store provider over Amazon IAP that keeps product data and maps SDK request ids to requests so
 * callbacks can find them.
 */
public class KDStore implements PurchasingListener, KDNativeStore.Provider {

  /**
   * Holds SKUs asked for but not yet answered.
   */
  final Set<String> m_ProductRequests = new HashSet<String>();
  /**
   * Maps a SKU to its product, or to null when Amazon reported it unavailable.
   */
  final Map<String, AmazonProduct> m_Products = new HashMap<String, AmazonProduct>();
  final Map<RequestId, AmazonPurchaseRequest> m_Requests = new HashMap<RequestId, AmazonPurchaseRequest>();

  private final KDNativeStore.Context context;

  public KDStore(KDNativeStore.Context _context) {
    context = _context;

    // Every callback of this class is delivered by PurchasingService after this registration.
    PurchasingService.registerListener(context
        .getNative()
        .getActivity(), this);
  }

  // onProductDataResponse

  @Override
  public void onProductDataResponse(final ProductDataResponse response) {
    // A failed request leaves nothing pending, so the next GetProduct asks again.
    if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
      m_ProductRequests.clear();
      return;
    }

    Map<String, Product> productData = response.getProductData();
    final Set<String> unavailableSkus = response.getUnavailableSkus();

    for (Map.Entry<String, Product> entry : productData.entrySet()) {
      String productSku = entry.getKey();
      Product product = entry.getValue();

      m_Products.put(productSku, new AmazonProduct(product));
      m_ProductRequests.remove(productSku);
    }

    for (String productSku : unavailableSkus) {
      // The null entry marks a known-unavailable SKU, so GetProduct throws 24 instead of asking
      // again.
      m_Products.put(productSku, null);
      m_ProductRequests.remove(productSku);
    }
  }

  // onPurchaseResponse

  @Override
  public void onPurchaseResponse(final PurchaseResponse response) {
    RequestId requestId = response.getRequestId();

    // A response whose request id is not tracked gets a new request built from the receipt's SKU,
    // or with no product id when no receipt came.
    if (!m_Requests.containsKey(requestId)) {
      Receipt receipt = response.getReceipt();
      String productId = receipt == null ? null : receipt.getSku();

      m_Requests.put(requestId, new AmazonPurchaseRequest(productId));
    }

    AmazonPurchaseRequest purchaseRequest = m_Requests.get(requestId);
    int oldState = purchaseRequest.GetState();
    int newState;
    String variant;

    // States: 0 success with receipt JSON, 1 already owned, 3 any other status with the localized
    // cancel text.
    switch (response.getRequestStatus()) {
    case SUCCESSFUL:
      newState = 0;
      variant = receiptToString(response.getReceipt(), response.getUserData());
      break;
    case ALREADY_PURCHASED:
      newState = 1;
      variant = "Failure to purchase since item is already owned";
      break;
    default:
      newState = 3;
      variant = context.getString("purchase_canceled");
      break;
    }

    purchaseRequest.setResult(newState, variant);

    // Only a real state change is reported; a repeat of the same status stays silent.
    if (oldState != purchaseRequest.GetState())
      context.onRequestStateChanged(purchaseRequest);
  }

  // onPurchaseUpdatesResponse

  @Override
  public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
    RequestId requestId = response.getRequestId();

    if (!m_Requests.containsKey(requestId)) {
      m_Requests.put(requestId, new AmazonPurchaseRequest(null));
    }

    AmazonPurchaseRequest restoreRequest = m_Requests.get(requestId);

    switch (response.getRequestStatus()) {
    case SUCCESSFUL:
      // Canceled receipts are skipped; each other one is reported at once as its own restored
      // request in state 2.
      for (Receipt receipt : response.getReceipts()) {
        if (receipt.isCanceled())
          continue;

        String productId = receipt.getSku();
        AmazonPurchaseRequest purchaseRequest = new AmazonPurchaseRequest(productId);
        String variant = receiptToString(receipt, response.getUserData());

        purchaseRequest.setResult(2, variant);

        context.onRequestStateChanged(purchaseRequest);
      }

      if (!response.hasMore()) {
        restoreRequest.setResult(2, null);
      } else {
        m_Requests.remove(requestId);
        RequestId nextRequestId = PurchasingService.getPurchaseUpdates(false);
        m_Requests.put(nextRequestId, restoreRequest);
      }

      break;
    default:
      restoreRequest.setResult(3, context.getString("purchase_canceled"));
      break;
    }

    // A package name ending in ".amzn.full" always reports "<package>.unlock" as restored on every
    // updates response, whatever its status.
    if (context.getNative().getActivity().getPackageName().endsWith(".amzn.full")) {
      String productId = context.getNative().getActivity().getPackageName() + ".unlock";
      AmazonPurchaseRequest purchaseRequest = new AmazonPurchaseRequest(productId);

      purchaseRequest.setResult(2, null);
      context.onRequestStateChanged(purchaseRequest);
    }

    // The restore request is reported on every response, including pages where its state has not
    // changed.
    context.onRequestStateChanged(restoreRequest);
  }

  // onUserDataResponse (nothing to do)

  @Override
  public void onUserDataResponse(final UserDataResponse response) {
  }

  // receiptToString - Builds the receipt JSON from an Amazon receipt and user.

  private String receiptToString(Receipt receipt, UserData userData) {
    if (receipt == null)
      return null;

    // Example output:
    // {"iapVersion":"2.0","sandbox":false,"userId":"u1","productId":"gems","receiptId":"r9"}.
    return String.format(
        "{\"iapVersion\":\"2.0\",\"sandbox\":%s,\"userId\":\"%s\",\"productId\":\"%s\",\"receiptId\":\"%s\"}",
        PurchasingService.IS_SANDBOX_MODE,
        userData.getUserId(),
        receipt.getSku(),
        receipt.getReceiptId());
  }

  ///////////////////////////////////////////
  // KDNativeStore.Provider Implementation //
  ///////////////////////////////////////////

  // BeginPurchase - Begins a new purchase via the Amazon IAP API.

  @Override
  public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product) {
    // The request is keyed by the SDK request id so onPurchaseResponse can match it.
    RequestId requestId = PurchasingService.purchase(product.GetID());
    AmazonPurchaseRequest purchaseRequest = new AmazonPurchaseRequest(product.GetID());

    m_Requests.put(requestId, purchaseRequest);

    return purchaseRequest;
  }

  // Close (nothing to do)

  @Override
  public void Close() {}

  // FinishPurchase - Reports the purchase as fulfilled to the Amazon IAP.

  @Override
  public void FinishPurchase(KDNativeStore.Request request, boolean consumable) {
    // consumable is not used here; every receipt is reported as fulfilled.
    String receipt = request.GetReceipt();

    // Nothing to fulfil without a receipt.
    if (receipt == null)
      return;

    // Any parse or SDK failure becomes native error 29.
    try {
      String receiptId = new JSONObject(receipt).optString("receiptId", null);

      PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    } catch (Throwable e) {
      e.printStackTrace();

      throw new KDNativeError(29);
    }
  }

  // GetAppLink - Returns the Amazon Appstore app link.

  @Override
  public String GetAppLink() {
    return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getNative().getActivity().getPackageName();
  }

  // GetProduct - Returns information about the specified product, if
  // available, or initiates a product information request for the next time the
  // product data is queried.

  @Override
  public KDNativeStore.Product GetProduct(String productId) {
    // The first call for an unknown SKU starts one product data request and throws 5; later calls
    // throw 5 without asking again until the answer arrives.
    if (!m_Products.containsKey(productId)) {
      if (!m_ProductRequests.contains(productId)) {
        Set<String> productRequest = new HashSet<String>();

        productRequest.add(productId);
        PurchasingService.getProductData(productRequest);
        m_ProductRequests.add(productId);
      }

      throw new KDNativeError(5);
    }

    KDNativeStore.Product product = m_Products.get(productId);

    // Null here means Amazon listed the SKU as unavailable.
    if (product == null)
      throw new KDNativeError(24);

    return product;
  }

  // GetTitle - Returns the title
  // for the storefront, shown in the user
  // interface.

  @Override
  public String GetTitle() {
    return "Amazon Appstore";
  }

  // RestorePurchases - Requests all purchase updates from the Amazon IAP.

  @Override
  public KDNativeStore.Request RestorePurchases() {
    RequestId requestId = PurchasingService
        .getPurchaseUpdates(true);
    AmazonPurchaseRequest purchaseRequest = new AmazonPurchaseRequest(null);

    m_Requests.put(requestId, purchaseRequest);

    return purchaseRequest;
  }

  //////////////////////////////
  // Native Purchase Requests //
  //////////////////////////////

  static class AmazonPurchaseRequest extends KDNativeStore.Request {

    /**
     * -1 means no result yet; receiptOrError holds the receipt JSON in states 0 and 2 and the
     * error text otherwise.
     */
    private int state = -1;
    private String receiptOrError = null;

    final String productId;

    AmazonPurchaseRequest(String _productId) {
      productId = _productId;
    }

    // GetNativeObject - Returns the receipt JSON or the error text.

    @Override
    public Object GetNativeObject() {
      return receiptOrError;
    }

    // GetOrderID - Returns the receipt id stored in the receipt JSON.

    @Override
    public String GetOrderID() throws JSONException {
      final String receipt = GetReceipt();

      // Meaningful only in a state that holds a receipt, 0 or 2.
      return new JSONObject(receipt).getString("receiptId");
    }

    // GetProductID - Returns the server-sided product identifier associated
    // with the ongoing purchase request.

    @Override
    public String GetProductID() {
      return productId;
    }

    // GetReceipt - Returns the receipt JSON, or null when the request
    // holds none.

    @Override
    public String GetReceipt() {
      switch (state) {
      // A finished restore is also in state 2 but holds null, so it has no receipt.
      case 0:
      case 2:
        return receiptOrError;
      default:
        return null;
      }
    }

    // GetState - Returns the current state of the ongoing purchase request.

    @Override
    public int GetState() {
      return state;
    }

    // GetLocalizedError - Returns the error message.

    @Override
    public String GetLocalizedError() {
      return receiptOrError;
    }

    final void setResult(int _state, String _receiptOrError) {
      state = _state;
      receiptOrError = _receiptOrError;
    }

  }

  ///////////////////////
  // Product Wrappers //
  ///////////////////////

  static class AmazonProduct extends KDNativeStore.Product {

    final Product product;

    AmazonProduct(Product _product) {
      product = _product;
    }

    @Override
    public String GetCurrencyCode() {
      // No currency code is reported for Amazon products.
      return null;
    }

    // GetID - Returns the product SKU.

    @Override
    public String GetID() {
      return product.getSku();
    }
    
    // GetIconURL - Returns the URL of the small product icon.

    @Override
    public String GetIconURL() {
      return product.getSmallIconUrl();
    }

    // GetNativeObject - Returns the raw Amazon Product object.

    @Override
    public Object GetNativeObject() {
      return product;
    }

    // GetLocalizedDescription - Returns the product description.

    @Override
    public String GetLocalizedDescription() {
      return product.getDescription();
    }

    // GetLocalizedPrice - Returns the product price.

    @Override
    public String GetLocalizedPrice() {
      return product.getPrice();
    }

    // GetLocalizedTitle - Returns the product name.

    @Override
    public String GetLocalizedTitle() {
      return product.getTitle();
    }

    @Override
    public int GetRewardAmount() {
      // Products without a coins reward report 0.
      CoinsReward coinsReward = product.getCoinsReward();
      if (coinsReward != null) {
        return coinsReward.getAmount();
      }
      return 0;
    }

  }

}
