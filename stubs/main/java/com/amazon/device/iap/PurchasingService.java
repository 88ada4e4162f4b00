// Stand-in for Amazon In-App Purchasing's PurchasingService: a local store, unpaid unless a test adds catalog products, paid purchases or owned receipts; answers the registered listener on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.CoinsReward;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class PurchasingService {
    /**
     * Fixed at true here, whereas the library sets it from whether the app runs in sandbox mode.
     */
    public static final boolean IS_SANDBOX_MODE = true;
    /**
     * Page size used by getPurchaseUpdates in this stub: with receipts r1, r2 and r3, the first
     * call answers r1 and r2 with hasMore true, and the next answers r3 with hasMore false.
     */
    public static final int PAGE_SIZE = 2;
    // What reached the store, in order, e.g. "getProductData [gems]", "notifyFulfillment r1 FULFILLED".
    public static final List<String> calls = new ArrayList<>();

    private static final UserData user = new UserData("local-user");
    private static final Map<String, Product> catalog = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static PurchasingListener listener;
    private static int cursor;
    private static int lastReceipt;
    private static boolean offline;

    public static void reset() {
        calls.clear();
        catalog.clear();
        paid.clear();
        receipts.clear();
        listener = null;
        cursor = 0;
        lastReceipt = 0;
        offline = false;
    }

    // While offline, product data requests fail.
    public static void setOffline(boolean value) {
        offline = value;
    }

    public static void addProduct(String sku, String title, String price, String description, String smallIconUrl, int coins) {
        catalog.put(sku, new Product(sku, title, price, description, smallIconUrl, coins > 0 ? new CoinsReward(coins) : null));
    }

    // The next purchase of this catalog SKU is paid.
    public static void addPaidPurchase(String sku) {
        paid.add(sku);
    }

    public static String addOwnedReceipt(String sku, boolean canceled) {
        return newReceipt(sku, canceled).getReceiptId();
    }

    /**
     * The context is ignored; only the listener is kept, and a later registration replaces it.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getProductData(Set<String> skus) {
        calls.add("getProductData " + skus);
        final Map<String, Product> found = new HashMap<>();
        final Set<String> unavailable = new HashSet<>();
        final ProductDataResponse.RequestStatus status =
            offline ? ProductDataResponse.RequestStatus.FAILED : ProductDataResponse.RequestStatus.SUCCESSFUL;
        for (String sku : offline ? Set.<String>of() : skus) {
            if (catalog.containsKey(sku))
                found.put(sku, catalog.get(sku));
            else
                unavailable.add(sku);
        }
        return answer(new RequestId(), l -> l.onProductDataResponse(new ProductDataResponse(status, found, unavailable)));
    }

    public static RequestId purchase(String sku) {
        calls.add("purchase " + sku);
        final PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (!catalog.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (owns(sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (paid.remove(sku)) {
            receipt = newReceipt(sku, false);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        final Receipt answered = receipt;
        final RequestId id = new RequestId();
        return answer(id, l -> l.onPurchaseResponse(new PurchaseResponse(id, user, answered, status)));
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        calls.add("getPurchaseUpdates " + reset);
        if (reset)
            cursor = 0;
        final int from = cursor;
        cursor = Math.min(from + PAGE_SIZE, receipts.size());
        final List<Receipt> page = new ArrayList<>(receipts.subList(from, cursor));
        final boolean hasMore = cursor < receipts.size();
        final RequestId id = new RequestId();
        return answer(id, l -> l.onPurchaseUpdatesResponse(
            new PurchaseUpdatesResponse(id, user, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, page, hasMore)));
    }

    /**
     * Removes a receipt only on FULFILLED, the one result this stub's enum has; the library's
     * FulfillmentResult also has UNAVAILABLE.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        calls.add("notifyFulfillment " + receiptId + " " + result);
        // The catalog's products are consumables: a fulfilled one is used up and no longer owned.
        if (result == FulfillmentResult.FULFILLED)
            receipts.removeIf(receipt -> receipt.getReceiptId().equals(receiptId));
    }

    private static Receipt newReceipt(String sku, boolean canceled) {
        final Receipt receipt = new Receipt("r" + ++lastReceipt, sku, canceled);
        receipts.add(receipt);
        return receipt;
    }

    private static boolean owns(String sku) {
        for (Receipt receipt : receipts)
            if (receipt.getSku().equals(sku) && !receipt.isCanceled())
                return true;
        return false;
    }

    private static RequestId answer(RequestId id, Consumer<PurchasingListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> call.accept(listener));
        return id;
    }
}
