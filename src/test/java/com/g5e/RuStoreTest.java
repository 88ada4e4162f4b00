/*
 * Exercises the RuStore store provider through KDNativeStore in Robolectric. Each test launches
 * the app's launcher activity and takes the KDNativeContext the engine received through
 * onCreateContext. It then opens a store by class name with an empty JSON config. Store work is
 * posted to the main looper, so tests call the store, idle the looper, then read results or the
 * calls recorded in Engine.calls. RuStorePayClient, RuStoreReviewManager and Engine.calls keep
 * static state across tests, so setUp clears it before each launch and re-adds the "gems"
 * consumable.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import engine.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.pay.RuStorePayClient;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.Purchase;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.review.RuStoreReviewManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuStoreTest {

  private Activity activity;
  /**
   * The context the activity handed to the engine; stores are built on it and register their
   * new-intent listeners in it.
   */
  private KDNativeContext ctx;

  @Before
  public void setUp() throws Exception {
    // Cleared before launching so that argsOf("onCreateContext").get(0) below is this launch's
    // call and not one left by an earlier test.
    Engine.calls.clear();
    RuStorePayClient.reset();
    RuStoreReviewManager.reset();
    activity = Start.launch(new Intent());
    ctx = (KDNativeContext) Engine.argsOf("onCreateContext").get(0)[0];
    // Every test starts with this one consumable; tests that need other products add them before
    // opening the store.
    RuStorePayClient.addProduct(new Product("gems", ProductType.CONSUMABLE_PRODUCT, "Gems", "99 ₽", "RUB",
        "A pile of gems", "https://example.com/gems.png"));
  }

  /**
   * Builds the RuStore store and idles the main looper, so the set-up work it posts there has
   * finished before a test uses it.
   */
  private KDNativeStore open() throws Exception {
    KDNativeStore store = new KDNativeStore(ctx, "com.g5e.rustore.KDStore", "{}");
    shadowOf(getMainLooper()).idle();
    return store;
  }

  /**
   * Runs the call, requires it to throw KDNativeError and returns that error's code, so assertions
   * can compare codes directly.
   */
  private static int error(Runnable call) {
    return assertThrows(KDNativeError.class, call::run).error;
  }

  /**
   * The first GetProduct for an id is expected to throw code 5 while the product is fetched; once
   * the looper idles, the same call returns the loaded product.
   */
  private static KDNativeStore.Product load(KDNativeStore store, String id) {
    assertEquals(5, error(() -> store.GetProduct(id)));
    shadowOf(getMainLooper()).idle();
    return store.GetProduct(id);
  }

  /**
   * Collects the argument at position index from every recorded engine call to method, in call
   * order; args("onPurchaseFinished", 1) gives the second argument of each call.
   */
  private static List<Object> args(String method, int index) {
    List<Object> found = new ArrayList<>();
    for (Object[] args : Engine.argsOf(method))
      found.add(args[index]);
    return found;
  }

  /**
   * Goes through instrumentation so the activity's own onNewIntent runs and forwards the intent to
   * listeners registered on the context.
   */
  private void newIntent(Intent intent) {
    ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, intent);
  }

  /**
   * With payments unavailable, the store first adds one new-intent listener. Once the looper runs
   * its availability check, it removes that listener again, so a later pay intent never reaches
   * RuStorePayClient.
   */
  @Test
  public void unavailablePurchasesCloseTheProvider() throws Exception {
    RuStorePayClient.setAvailable(false);
    int others = ctx.onNewIntentListeners.size();
    new KDNativeStore(ctx, "com.g5e.rustore.KDStore", "{}");
    assertEquals(others + 1, ctx.onNewIntentListeners.size());
    shadowOf(getMainLooper()).idle();

    assertEquals(others, ctx.onNewIntentListeners.size());
    newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("g5e://pay")));
    assertTrue(RuStorePayClient.intents.isEmpty());
  }

  /**
   * Every GetProduct for an id not yet known throws 5, yet only two looper tasks run before it is
   * idle, so the repeated "gems" request posts no second fetch. Afterwards a known id returns all
   * its fields, and an unknown id throws 24 without posting new work.
   */
  @Test
  public void productIsAskedOnceThenFoundOrMissing() throws Exception {
    KDNativeStore store = open();

    assertEquals(5, error(() -> store.GetProduct("gems")));
    assertEquals(5, error(() -> store.GetProduct("gems")));
    assertEquals(5, error(() -> store.GetProduct("gold")));
    shadowOf(getMainLooper()).runOneTask();
    shadowOf(getMainLooper()).runOneTask();
    assertTrue(shadowOf(getMainLooper()).isIdle());

    KDNativeStore.Product gems = store.GetProduct("gems");
    assertEquals(List.of("gems", "Gems", "99 ₽", "RUB", "A pile of gems", "https://example.com/gems.png"),
        List.of(gems.GetID(), gems.GetLocalizedTitle(), gems.GetLocalizedPrice(), gems.GetCurrencyCode(),
            gems.GetLocalizedDescription(), gems.GetIconURL()));
    assertEquals(24, error(() -> store.GetProduct("gold")));
    assertTrue(shadowOf(getMainLooper()).isIdle());
  }

  /**
   * With one paid purchase queued for "gems", the first BeginPurchase takes it and ends in state 0
   * with a JSON receipt naming the product. The second finds none and ends in state 1 with
   * "Payment canceled". Each request is reported once, in that order. A non-consumable is refused
   * at BeginPurchase.
   */
  @Test
  public void consumablePurchaseEndsPaidOrFailedAndNonConsumableIsRefused() throws Exception {
    RuStorePayClient.addProduct(new Product("sword", ProductType.NON_CONSUMABLE_PRODUCT, "Sword", "199 ₽", "RUB",
        "A sword", "https://example.com/sword.png"));
    KDNativeStore store = open();
    KDNativeStore.Product gems = load(store, "gems");

    RuStorePayClient.addPaidPurchase("gems");
    KDNativeStore.Request paid = store.BeginPurchase(gems);
    KDNativeStore.Request unpaid = store.BeginPurchase(gems);
    shadowOf(getMainLooper()).idle();

    assertEquals(0, paid.GetState());
    assertEquals("gems", new JSONObject(paid.GetReceipt()).getString("productId"));
    assertEquals(1, unpaid.GetState());
    assertEquals("Payment canceled", unpaid.GetLocalizedError());
    assertEquals(List.of(paid, unpaid), args("onRequestStateChanged", 0));
    KDNativeStore.Product sword = load(store, "sword");
    assertThrows(UnsupportedOperationException.class, () -> store.BeginPurchase(sword));
  }

  /**
   * Finishing a two-step purchase reports 0 the first time and 29 the second time. A one-step
   * purchase found by restore reports 0 at once, without a looper run. Finishing the restore
   * request itself throws 17.
   */
  @Test
  public void finishConfirmsTwoStepAndPassesOneStep() throws Exception {
    KDNativeStore store = open();
    RuStorePayClient.addPaidPurchase("gems");
    KDNativeStore.Request twoStep = store.BeginPurchase(load(store, "gems"));
    shadowOf(getMainLooper()).idle();

    store.FinishPurchaseAsync(twoStep, true);
    shadowOf(getMainLooper()).idle();
    store.FinishPurchaseAsync(twoStep, true);
    shadowOf(getMainLooper()).idle();
    assertEquals(List.of(0, 29), args("onPurchaseFinished", 1));

    RuStorePayClient.addOwnedPurchase("coins", ProductType.CONSUMABLE_PRODUCT, PurchaseType.ONE_STEP);
    KDNativeStore.Request restore = store.RestorePurchases();
    shadowOf(getMainLooper()).idle();
    // The first onRequestStateChanged call was the two-step request above; the second carries the
    // restored "coins" purchase.
    KDNativeStore.Request oneStep = (KDNativeStore.Request) Engine.argsOf("onRequestStateChanged").get(1)[0];
    assertEquals("coins", oneStep.GetProductID());
    store.FinishPurchaseAsync(oneStep, true);
    assertEquals(List.of(0, 29, 0), args("onPurchaseFinished", 1));
    assertEquals(17, error(() -> store.FinishPurchaseAsync(restore, true)));
  }

  /**
   * Restore reports each owned consumable in state 2, here the two-step "gems" and the one-step
   * "coins" but not "sword". Each receipt carries product, purchase and invoice ids. The restore
   * request itself is reported last, also in state 2, and fails with state 1 when payments are
   * unavailable.
   */
  @Test
  public void restoreReportsPaidConsumablesThenEnds() throws Exception {
    KDNativeStore store = open();
    Purchase gems = RuStorePayClient.addOwnedPurchase("gems", ProductType.CONSUMABLE_PRODUCT, PurchaseType.TWO_STEP);
    RuStorePayClient.addOwnedPurchase("sword", ProductType.NON_CONSUMABLE_PRODUCT, PurchaseType.ONE_STEP);
    Purchase coins = RuStorePayClient.addOwnedPurchase("coins", ProductType.CONSUMABLE_PRODUCT, PurchaseType.ONE_STEP);

    KDNativeStore.Request restore = store.RestorePurchases();
    shadowOf(getMainLooper()).idle();

    List<Object> reported = args("onRequestStateChanged", 0);
    // Two consumables plus the restore request; the non-consumable sword is not reported.
    assertEquals(3, reported.size());
    Purchase[] owned = {gems, coins};
    for (int i = 0; i < 2; i++) {
      KDNativeStore.Request request = (KDNativeStore.Request) reported.get(i);
      JSONObject receipt = new JSONObject(request.GetReceipt());
      assertEquals(2, request.GetState());
      assertEquals(owned[i].getProductId().getValue(), receipt.getString("productId"));
      assertEquals(owned[i].getPurchaseId().getValue(), receipt.getString("purchaseId"));
      assertEquals(owned[i].getInvoiceId().getValue(), receipt.getString("invoiceId"));
    }
    assertSame(restore, reported.get(2));
    assertEquals(2, restore.GetState());

    RuStorePayClient.setAvailable(false);
    KDNativeStore.Request failed = store.RestorePurchases();
    shadowOf(getMainLooper()).idle();
    assertEquals(1, failed.GetState());
    assertEquals("RuStore payments are unavailable", failed.GetLocalizedError());
  }

  /**
   * A pay intent sent while the store is open reaches RuStorePayClient; after Close, the later
   * intent is not passed on. AskReview shows the review flow on the launched activity. The title
   * and the catalog link come from the store name and the package name.
   */
  @Test
  public void intentsReachOpenClientAndReviewRuns() throws Exception {
    KDNativeStore store = open();
    Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("g5e://pay"));
    newIntent(back);
    store.AskReview();
    shadowOf(getMainLooper()).idle();
    store.Close();
    newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("g5e://later")));

    assertEquals(List.of(back), RuStorePayClient.intents);
    assertEquals(List.of(activity), RuStoreReviewManager.shown);
    assertEquals("RuStore", store.GetTitle());
    assertEquals("https://rustore.ru/catalog/app/" + activity.getPackageName(), store.GetAppLink());
  }
}
