// Stand-in for HMS In-App Purchases' IapClient: a store with a catalog, owned purchases and a payment screen, answering on the main looper; unpaid unless a test adds products, paid or owned purchases.
package com.huawei.hms.iap;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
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
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The catalog, the owned purchases and the payment outcome are static, set by tests, with no
 * account or server. isEnvReady succeeds unless offline, while HMS fails it when no HUAWEI ID is
 * signed in.
 */
public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    private record Owned(String token, int type, String data) {}

    private static final int PAGE_SIZE = 2;
    private static final Map<String, ProductInfo> catalog = new HashMap<>();
    private static final List<Owned> owned = new ArrayList<>();
    private static int serial;
    private static int payResultCode = Activity.RESULT_OK;
    private static int payReturnCode = 60000;
    private static boolean offline;

    public static void reset() {
        catalog.clear();
        owned.clear();
        payResultCode = Activity.RESULT_OK;
        payReturnCode = 60000;
        offline = false;
    }

    public static void addProduct(String id, int priceType, String name, String price, String currency, String description) {
        catalog.put(priceType + "/" + id, new ProductInfo(id, name, price, currency, description));
    }

    public static String addOwnedPurchase(String productId, int priceType) {
        final String token = "token" + (++serial);
        // The purchase JSON here holds only these four fields, fewer than HMS sends.
        final String data = new JSONObject(Map.of("orderId", "order" + serial, "productId", productId,
                "kind", priceType, "purchaseToken", token)).toString();
        owned.add(new Owned(token, priceType, data));
        return data;
    }

    // How the payment screen ends next time: its activity result code and the IAP return code (0 pays).
    public static void setPaymentResult(int resultCode, int returnCode) {
        payResultCode = resultCode;
        payReturnCode = returnCode;
    }

    public static void setOffline(boolean value) {
        offline = value;
    }

    /**
     * Failures here are plain Exception. HMS fails its tasks with IapApiException, which carries a
     * status code.
     */
    private static <T> Task<T> answer(Callable<T> work) {
        return new Task<>(() -> {
            if (offline) throw new Exception("The network is not connected.");
            return work.call();
        });
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return answer(IsEnvReadyResult::new);
    }

    public Task<IsSandboxActivatedResult> isSandboxActivated(IsSandboxActivatedReq req) {
        return answer(IsSandboxActivatedResult::new);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return answer(() -> {
            final List<ProductInfo> found = new ArrayList<>();
            for (String id : req.getProductIds()) {
                final ProductInfo info = catalog.get(req.getPriceType() + "/" + id);
                if (info != null) found.add(info);
            }
            return new ProductInfoResult(found);
        });
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return answer(() -> {
            final List<String> all = new ArrayList<>();
            for (Owned purchase : owned)
                if (purchase.type == req.getPriceType()) all.add(purchase.data);
            // The continuation token here is the next list index as text, with two purchases to a
            // page. HMS gives an opaque token.
            final int from = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
            final int to = Math.min(all.size(), from + PAGE_SIZE);
            return new OwnedPurchasesResult(new ArrayList<>(all.subList(from, to)), to < all.size() ? String.valueOf(to) : null);
        });
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return answer(() -> {
            if (!owned.removeIf(p -> p.type == PriceType.IN_APP_CONSUMABLE && p.token.equals(req.getPurchaseToken())))
                throw new Exception("The product is not owned.");
            return new ConsumeOwnedPurchaseResult();
        });
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return answer(() -> {
            if (!catalog.containsKey(req.getPriceType() + "/" + req.getProductId()))
                throw new Exception("The product does not exist.");
            final Intent screen = new Intent("com.huawei.hms.iap.PAYMENT").putExtra("productId", req.getProductId());
            return new PurchaseIntentResult(new Status(screen, () -> pay(req.getProductId(), req.getPriceType())));
        });
    }

    // The payment screen ends as set, then falls back to a cancel.
    private static Instrumentation.ActivityResult pay(String productId, int priceType) {
        Intent data = null;
        if (payResultCode == Activity.RESULT_OK) {
            data = new Intent().putExtra("returnCode", payReturnCode);
            if (payReturnCode == 0) data.putExtra("inAppPurchaseData", addOwnedPurchase(productId, priceType));
        }
        final Instrumentation.ActivityResult result = new Instrumentation.ActivityResult(payResultCode, data);
        payResultCode = Activity.RESULT_OK;
        payReturnCode = 60000;
        return result;
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"));
    }
}
