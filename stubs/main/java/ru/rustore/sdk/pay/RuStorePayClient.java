// Stand-in for the RuStore pay SDK's client: keeps the catalog, the user's purchases and the payments a test makes; unpaid unless a test pays.
package ru.rustore.sdk.pay;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.PreferredPurchaseType;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductPurchaseParams;
import ru.rustore.sdk.pay.model.ProductPurchaseResult;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseStatus;
import ru.rustore.sdk.pay.model.PurchaseType;

public class RuStorePayClient {
    public static final class Companion {
        public RuStorePayClient getInstance() {
            return instance;
        }
    }

    public static final Companion Companion = new Companion();
    private static final RuStorePayClient instance = new RuStorePayClient();

    private static final class Owned {
        final Purchase purchase;
        final ProductType productType;
        PurchaseStatus status = PurchaseStatus.PAID;

        Owned(Purchase purchase, ProductType productType) {
            this.purchase = purchase;
            this.productType = productType;
        }
    }

    private static final Map<String, Product> catalog = new LinkedHashMap<>();
    private static final List<String> payments = new ArrayList<>();
    private static final List<Owned> owned = new ArrayList<>();
    public static final List<Intent> intents = new ArrayList<>();
    private static boolean available = true;
    private static int count;

    public static void reset() {
        catalog.clear();
        payments.clear();
        owned.clear();
        intents.clear();
        available = true;
        count = 0;
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void addProduct(Product product) {
        catalog.put(product.getProductId().getValue(), product);
    }

    // The user pays for the next purchase of this product.
    public static void addPaidPurchase(String productId) {
        payments.add(productId);
    }

    // A paid purchase the user already owns.
    public static Purchase addOwnedPurchase(String productId, ProductType productType, PurchaseType purchaseType) {
        return own(productId, productType, purchaseType, null);
    }

    private static Purchase own(String productId, ProductType productType, PurchaseType purchaseType, OrderId orderId) {
        count++;
        // Every purchase made here is marked as sandbox, whereas the SDK reports per purchase
        // whether it was a test payment.
        final Purchase purchase = new Purchase(new PurchaseId("purchase-" + count), new ProductId(productId),
                new InvoiceId("invoice-" + count), orderId, purchaseType, true);
        owned.add(new Owned(purchase, productType));
        return purchase;
    }

    private static void checkAvailable() {
        if (!available) {
            throw new IllegalStateException("RuStore payments are unavailable");
        }
    }

    public PurchaseInteractor getPurchaseInteractor() {
        return new PurchaseInteractor();
    }

    public ProductInteractor getProductInteractor() {
        return new ProductInteractor();
    }

    public IntentInteractor getIntentInteractor() {
        return new IntentInteractor();
    }

    public static class PurchaseInteractor {
        public Task<PurchaseAvailabilityResult> getPurchaseAvailability() {
            return Task.post(() -> available ? new PurchaseAvailabilityResult.Available()
                    : new PurchaseAvailabilityResult.Unavailable());
        }

        /**
         * No payment screen opens in this stub: it succeeds only when a test has queued a payment
         * for this product, and it always returns the purchase type that was asked for, whereas
         * the SDK may fall back to a one-step purchase.
         */
        public Task<ProductPurchaseResult> purchase(ProductPurchaseParams params, PreferredPurchaseType type) {
            return Task.post(() -> {
                checkAvailable();
                final Product product = catalog.get(params.getProductId().getValue());
                if (product == null) {
                    throw new IllegalArgumentException("No product " + params.getProductId().getValue());
                }
                if (!payments.remove(params.getProductId().getValue())) {
                    throw new IllegalStateException("Payment canceled");
                }
                final Purchase p = own(params.getProductId().getValue(), product.getType(),
                        PurchaseType.valueOf(type.name()), params.getOrderId());
                return new ProductPurchaseResult(p.getPurchaseId(), p.getProductId(), p.getInvoiceId(), p.getOrderId(),
                        p.getPurchaseType(), p.getSandbox());
            });
        }

        /**
         * The developer payload is ignored in this stub, whereas the SDK passes it along with the
         * confirmation.
         */
        public Task<Void> confirmTwoStepPurchase(PurchaseId purchaseId, String developerPayload) {
            return Task.post(() -> {
                checkAvailable();
                for (Owned o : owned) {
                    if (o.purchase.getPurchaseId().getValue().equals(purchaseId.getValue())
                            && o.purchase.getPurchaseType() == PurchaseType.TWO_STEP
                            && o.status == PurchaseStatus.PAID) {
                        o.status = PurchaseStatus.CONFIRMED;
                        return null;
                    }
                }
                throw new IllegalStateException("No paid two-step purchase " + purchaseId.getValue());
            });
        }

        public Task<List<Purchase>> getPurchases(ProductType productType, PurchaseStatus status) {
            return Task.post(() -> {
                checkAvailable();
                final List<Purchase> found = new ArrayList<>();
                for (Owned o : owned) {
                    if (o.productType == productType && o.status == status) {
                        found.add(o.purchase);
                    }
                }
                return found;
            });
        }
    }

    public static class ProductInteractor {
        public Task<List<Product>> getProducts(List<ProductId> productIds) {
            return Task.post(() -> {
                checkAvailable();
                final List<Product> found = new ArrayList<>();
                for (ProductId id : productIds) {
                    if (catalog.containsKey(id.getValue())) {
                        found.add(catalog.get(id.getValue()));
                    }
                }
                return found;
            });
        }
    }

    public static class IntentInteractor {
        // Keeps each intent handed over, as the return from a payment app would be.
        public void proceedIntent(Intent intent) {
            intents.add(intent);
        }
    }
}
