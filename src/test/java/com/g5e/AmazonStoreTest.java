/*
 * Checks the store bridge against the Amazon PurchasingService for both provider names, running
 * each scenario once per provider. Each test builds a KDNativeStore on the context the engine got
 * when Start launched. It drives product lookups, purchases, finishing and restores, then idles
 * the main looper so queued answers arrive before it asserts. PurchasingService's reset,
 * addProduct and calls set up the catalogue and record service calls. Engine.calls records what
 * reached the engine, and reported() reads the requests passed to onRequestStateChanged, in order.
 */
package com.g5e;

import android.content.Intent;

import com.amazon.device.iap.PurchasingService;

import engine.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {

  /**
   * Every looping test runs through both provider class names, so both must pass the same
   * assertions.
   */
  private static final String[] PROVIDERS = {"com.g5e.amazon.KDStore", "com.g5e.amzn.KDStore"};

  /** The launcher activity as a full-version Amazon build would name its package. */
  public static class AmznFullActivity extends KDNativeActivity {
    /**
     * Its package name decides which unlock product a restore reports;
     * restoreReportsEachLiveReceiptAcrossPages expects com.g5e.amzn.full.unlock.
     */
    @Override
    public String getPackageName() {
      return "com.g5e.amzn.full";
    }
  }

  /**
   * Context the engine received through onCreateContext when setUp launched Start; every store in
   * this class is built on it.
   */
  private KDNativeContext ctx;

  @Before
  public void setUp() throws Exception {
    // Engine.calls and PurchasingService are static, so they are cleared before launching;
    // otherwise argsOf("onCreateContext").get(0) could return a context from an earlier test.
    Engine.calls.clear();
    PurchasingService.reset();
    Start.launch(new Intent());
    ctx = (KDNativeContext) Engine.argsOf("onCreateContext").get(0)[0];
  }

  /**
   * Clears the logs again so each provider loop starts with an empty call log and one catalogue
   * entry, gems, and builds the store with empty JSON settings.
   */
  private KDNativeStore fresh(String provider) throws Exception {
    Engine.calls.clear();
    PurchasingService.reset();
    PurchasingService.addProduct("gems", "Gems", "$0.99", "A bag of gems", "http://127.0.0.1/gems.png", 50);
    return new KDNativeStore(ctx, provider, "{}");
  }

  private static void idle() {
    shadowOf(getMainLooper()).idle();
  }

  /**
   * Runs a call that must throw KDNativeError and returns its error code, so tests can compare
   * codes directly.
   */
  private static int error(Runnable call) {
    return assertThrows(KDNativeError.class, call::run).error;
  }

  /**
   * The first lookup must answer 5 while the query is outstanding; idling delivers the answer, and
   * the second lookup returns the product.
   */
  private static KDNativeStore.Product product(KDNativeStore store, String sku) {
    assertEquals(5, error(() -> store.GetProduct(sku)));
    idle();
    return store.GetProduct(sku);
  }

  /**
   * First argument of each onRequestStateChanged call, in arrival order; a request reported twice
   * appears twice.
   */
  private static List<Object> reported() {
    List<Object> requests = new ArrayList<>();
    for (Object[] args : Engine.argsOf("onRequestStateChanged"))
      requests.add(args[0]);
    return requests;
  }

  /**
   * Two pending lookups of gems and one of gone cost exactly one getProductData call per SKU.
   * After idling, gems is answered in full and gone gets 24. A lookup made while offline still
   * answers 5, and once back online a new lookup of the same SKU asks again and succeeds.
   */
  @Test
  public void productLookupAsksOnceThenAnswersProductOrUnavailable() throws Exception {
    for (String provider : PROVIDERS) {
      KDNativeStore store = fresh(provider);
      assertEquals(5, error(() -> store.GetProduct("gems")));
      assertEquals(5, error(() -> store.GetProduct("gems")));
      assertEquals(5, error(() -> store.GetProduct("gone")));
      idle();
      KDNativeStore.Product gems = store.GetProduct("gems");
      assertEquals(List.of("Gems", "$0.99", "A bag of gems", "http://127.0.0.1/gems.png", 50), List.of(gems.GetLocalizedTitle(),
          gems.GetLocalizedPrice(), gems.GetLocalizedDescription(), gems.GetIconURL(), gems.GetRewardAmount()));
      // An SKU the answered query did not return gets 24 without a new query, as the call log on
      // the next line confirms.
      assertEquals(24, error(() -> store.GetProduct("gone")));
      assertEquals(List.of("getProductData [gems]", "getProductData [gone]"), PurchasingService.calls);
      PurchasingService.addProduct("vip", "VIP", "$9.99", "Forever", null, 0);
      PurchasingService.setOffline(true);
      assertEquals(5, error(() -> store.GetProduct("vip")));
      idle();
      PurchasingService.setOffline(false);
      assertEquals("VIP", product(store, "vip").GetLocalizedTitle());
    }
  }

  /**
   * A purchase with no paid purchase queued ends in state 3 with the canceled message. A queued
   * paid gems ends in state 0 with its receipt and order ID. The already owned vip ends in state
   * 1. Each is reported once, in the order begun.
   */
  @Test
  public void purchaseEndsCanceledPaidOrOwnedReportedOncePerChange() throws Exception {
    for (String provider : PROVIDERS) {
      KDNativeStore store = fresh(provider);
      PurchasingService.addProduct("vip", "VIP", "$9.99", "Forever", null, 0);
      PurchasingService.addOwnedReceipt("vip", false);
      // Begun before addPaidPurchase, so this purchase has nothing paid to collect, which is why
      // it ends in state 3.
      KDNativeStore.Request unpaid = store.BeginPurchase(product(store, "gems"));
      idle();
      PurchasingService.addPaidPurchase("gems");
      KDNativeStore.Request paid = store.BeginPurchase(store.GetProduct("gems"));
      KDNativeStore.Request owned = store.BeginPurchase(product(store, "vip"));
      idle();
      assertEquals(List.of(unpaid, paid, owned), reported());
      assertEquals(3, unpaid.GetState());
      assertEquals("The purchase was canceled.", unpaid.GetLocalizedError());
      assertEquals(0, paid.GetState());
      assertEquals("gems", new JSONObject(paid.GetReceipt()).getString("productId"));
      assertEquals("r2", paid.GetOrderID());
      assertEquals(1, owned.GetState());
      // A failed answer to a purchase this store did not start is reported too.
      Engine.calls.clear();
      PurchasingService.purchase("lost");
      idle();
      assertEquals(3, ((KDNativeStore.Request) reported().get(0)).GetState());
    }
  }

  /**
   * Finishing a paid purchase with true makes notifyFulfillment FULFILLED for its receipt the
   * third recorded service call, and tells the engine onPurchaseFinished with 0. The same SKU can
   * then be bought again. The single-provider part after the loop covers failures: finishing an
   * unpaid request gives 17, finishing one whose SKU holds a quote gives 29, and neither reaches
   * notifyFulfillment.
   */
  @Test
  public void finishReportsReceiptFulfilledSoItCanBeBoughtAgain() throws Exception {
    for (String provider : PROVIDERS) {
      KDNativeStore store = fresh(provider);
      PurchasingService.addPaidPurchase("gems");
      KDNativeStore.Request paid = store.BeginPurchase(product(store, "gems"));
      idle();
      store.FinishPurchaseAsync(paid, true);
      assertEquals("notifyFulfillment r1 FULFILLED", PurchasingService.calls.get(2));
      assertEquals(List.of(List.of(paid, 0)), Engine.argsOf("onPurchaseFinished").stream().map(List::of).toList());

      PurchasingService.addPaidPurchase("gems");
      KDNativeStore.Request again = store.BeginPurchase(store.GetProduct("gems"));
      idle();
      assertEquals(0, again.GetState());
      assertEquals("r2", again.GetOrderID());
      store.FinishPurchaseAsync(again, true);
      // Once both purchases are finished, a restore reports only its own request, so fulfilled
      // receipts are not reported again.
      Engine.calls.clear();
      KDNativeStore.Request restore = store.RestorePurchases();
      idle();
      assertEquals(List.of(restore), reported());
    }
    // Runs once, with the first provider only.
    KDNativeStore store = fresh(PROVIDERS[0]);
    PurchasingService.addProduct("bad\"sku", "Bad", "$1", "", null, 0);
    PurchasingService.addPaidPurchase("bad\"sku");
    KDNativeStore.Request unpaid = store.BeginPurchase(product(store, "gems"));
    KDNativeStore.Request broken = store.BeginPurchase(product(store, "bad\"sku"));
    idle();
    store.FinishPurchaseAsync(unpaid, true);
    store.FinishPurchaseAsync(broken, true);
    assertEquals(17, Engine.argsOf("onPurchaseFinished").get(0)[1]);
    assertEquals(29, Engine.argsOf("onPurchaseFinished").get(1)[1]);
    assertFalse(PurchasingService.calls.toString().contains("notifyFulfillment"));
  }

  /**
   * Owned receipts a, b and c come back over two getPurchaseUpdates calls. Only a and c are
   * reported; b, added with true, is left out. The restore request is reported after each of the
   * two pages, and c and the restore end in state 2.
   */
  @Test
  public void restoreReportsEachLiveReceiptAcrossPages() throws Exception {
    for (String provider : PROVIDERS) {
      KDNativeStore store = fresh(provider);
      PurchasingService.addOwnedReceipt("a", false);
      PurchasingService.addOwnedReceipt("b", true);
      PurchasingService.addOwnedReceipt("c", false);
      KDNativeStore.Request restore = store.RestorePurchases();
      idle();
      List<Object> reported = reported();
      assertEquals(List.of(reported.get(0), restore, reported.get(2), restore), reported);
      assertEquals("r1", ((KDNativeStore.Request) reported.get(0)).GetOrderID());
      assertEquals("r3", ((KDNativeStore.Request) reported.get(2)).GetOrderID());
      assertEquals(2, ((KDNativeStore.Request) reported.get(2)).GetState());
      assertEquals(2, restore.GetState());
      assertEquals(List.of("getPurchaseUpdates true", "getPurchaseUpdates false"), PurchasingService.calls);

      Engine.calls.clear();
      PurchasingService.reset();
      // An activity whose package is com.g5e.amzn.full makes a restore report an unlock product
      // named after that package, in state 2.
      Robolectric.buildActivity(AmznFullActivity.class).setup();
      KDNativeContext full = (KDNativeContext) Engine.argsOf("onCreateContext").get(0)[0];
      new KDNativeStore(full, provider, "{}").RestorePurchases();
      idle();
      KDNativeStore.Request unlock = (KDNativeStore.Request) reported().get(0);
      assertEquals("com.g5e.amzn.full.unlock", unlock.GetProductID());
      assertEquals(2, unlock.GetState());
    }
  }

  /**
   * Title and app link are fixed strings for both providers, and AskReview throws 31 for each.
   */
  @Test
  public void titleAppLinkAndNoReview() throws Exception {
    for (String provider : PROVIDERS) {
      KDNativeStore store = fresh(provider);
      assertEquals("Amazon Appstore", store.GetTitle());
      assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.g5e", store.GetAppLink());
      assertEquals(31, error(store::AskReview));
    }
  }
}
