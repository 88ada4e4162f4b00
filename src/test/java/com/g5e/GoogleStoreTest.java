/*
 * Checks the Google Play billing bridge. The store is built with a freshly generated RSA public
 * key and one subscription group, silver and gold. Each test queues products and purchases in
 * BillingClient, then idles the main looper, or waits in settle() when reports come from a worker
 * thread. Purchase JSON is signed with the matching private key, so the signature check can be
 * made to pass or fail. The store is closed after each test.
 */
package com.g5e;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {

  /**
   * A new key pair per test: the public half goes into the store settings, and the private half
   * signs purchase JSON in pay().
   */
  private KeyPair keys;
  private KDNativeStore store;

  @Before
  public void setUp() throws Exception {
    Engine.calls.clear();
    BillingClient.reset();
    keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Start.launch(new Intent());
    KDNativeContext ctx = (KDNativeContext) Engine.argsOf("onCreateContext").get(0)[0];
    String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    // Settings use single-quoted JSON: PUBLIC_KEY is the Base64 of the encoded public key, and
    // SUBSCRIPTION_GROUPS is a list of SKU lists.
    store = new KDNativeStore(ctx, "com.g5e.google.KDStore", "{'PUBLIC_KEY':'" + key + "','SUBSCRIPTION_GROUPS':[['silver','gold']]}");
    settle(1); // the restore started by the connection
    // Drops that startup restore's report, so tests count only their own requests.
    Engine.calls.clear();
  }

  @After
  public void close() {
    store.Close();
  }

  private List<KDNativeStore.Request> reported() {
    List<KDNativeStore.Request> requests = new ArrayList<>();
    for (Object[] args : Engine.argsOf("onRequestStateChanged"))
      requests.add((KDNativeStore.Request) args[0]);
    return requests;
  }

  /** Runs the main looper until the engine has n requests: purchase queries run on a worker thread. */
  private List<KDNativeStore.Request> settle(int n) {
    // Gives up after ten seconds and returns whatever was reported, so a missing report fails the
    // caller's assertion instead of hanging; Thread.yield lets the worker progress between idles.
    for (long end = System.nanoTime() + 10_000_000_000L; reported().size() < n && System.nanoTime() < end; Thread.yield())
      shadowOf(getMainLooper()).idle();
    return reported();
  }

  private void add(String type, String sku) throws Exception {
    // Titles are "T " plus the SKU, with a price of $1.99 and currency USD, which
    // productIsQueriedOnceThenGivenAndUnknownIdIsMissing checks.
    BillingClient.addProduct("{'productId':'" + sku + "','type':'" + type + "','title':'T " + sku + "','price':'$1.99','price_currency_code':'USD'}");
  }

  private KDNativeStore.Product product(String type, String sku) throws Exception {
    add(type, sku);
    // The first lookup answers 5 while the query is pending; idling delivers the answer.
    assertEquals(5, assertThrows(KDNativeError.class, () -> store.GetProduct(sku)).error);
    shadowOf(getMainLooper()).idle();
    return store.GetProduct(sku);
  }

  /** The user pays for sku; the purchase JSON is signed with the configured key, or wrongly. */
  private String pay(String sku, boolean valid) throws Exception {
    // Order ID GPA.<sku> and token t.<sku> come from the SKU, so assertions can predict them; for
    // example, gem gives GPA.gem.
    String json = "{'productId':'" + sku + "','orderId':'GPA." + sku + "','purchaseToken':'t." + sku + "','purchaseState':0}";
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(keys.getPrivate());
    // A wrong signature is made over the JSON plus a trailing space, so it fails to match the
    // exact JSON handed to BillingClient.
    signer.update((valid ? json : json + " ").getBytes(StandardCharsets.UTF_8));
    BillingClient.addPaidPurchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    return json;
  }

  /**
   * Two lookups of gem before idling both give 5, then gem is answered with its title, price and
   * currency. Nope gives 5 until its query is answered, and 24 on every lookup after that.
   */
  @Test
  public void productIsQueriedOnceThenGivenAndUnknownIdIsMissing() throws Exception {
    add("inapp", "gem");
    assertEquals(5, assertThrows(KDNativeError.class, () -> store.GetProduct("gem")).error);
    assertEquals(5, assertThrows(KDNativeError.class, () -> store.GetProduct("gem")).error);
    shadowOf(getMainLooper()).idle();
    KDNativeStore.Product gem = store.GetProduct("gem");
    assertEquals(Arrays.asList("T gem", "$1.99", "USD"), Arrays.asList(gem.GetLocalizedTitle(), gem.GetLocalizedPrice(), gem.GetCurrencyCode()));

    assertEquals(5, assertThrows(KDNativeError.class, () -> store.GetProduct("nope")).error);
    shadowOf(getMainLooper()).idle();
    assertEquals(24, assertThrows(KDNativeError.class, () -> store.GetProduct("nope")).error);
    assertEquals(24, assertThrows(KDNativeError.class, () -> store.GetProduct("nope")).error);
  }

  /**
   * With nothing paid the purchase ends in state 3. A correctly signed payment gives state 0, with
   * the exact JSON as receipt and its orderId. A wrongly signed one gives state 1. Each is
   * reported once, in order.
   */
  @Test
  public void purchaseIsCanceledUnpaidDoneWhenPaidAndFailsOnWrongSignature() throws Exception {
    KDNativeStore.Product gem = product("inapp", "gem");
    KDNativeStore.Request canceled = store.BeginPurchase(gem);
    shadowOf(getMainLooper()).idle();
    assertEquals(3, canceled.GetState());

    String json = pay("gem", true);
    KDNativeStore.Request paid = store.BeginPurchase(gem);
    shadowOf(getMainLooper()).idle();
    assertEquals(0, paid.GetState());
    assertEquals(json, paid.GetReceipt());
    assertEquals("GPA.gem", paid.GetOrderID());

    KDNativeStore.Product coin = product("inapp", "coin");
    pay("coin", false);
    KDNativeStore.Request wrong = store.BeginPurchase(coin);
    shadowOf(getMainLooper()).idle();
    assertEquals(1, wrong.GetState());
    assertEquals(Arrays.asList(canceled, paid, wrong), reported());
  }

  /**
   * Buying gold while silver from the same group is paid leaves silver with no state in
   * BillingClient and gold paid.
   */
  @Test
  public void subscriptionOfAGroupReplacesTheOwnedOne() throws Exception {
    add("subs", "silver");
    pay("silver", true);
    KDNativeStore.Product gold = product("subs", "gold");
    pay("gold", true);
    KDNativeStore.Request request = store.BeginPurchase(gold);
    shadowOf(getMainLooper()).idle();
    assertEquals(0, request.GetState());
    assertNull(BillingClient.stateOf("silver"));
    assertEquals("paid", BillingClient.stateOf("gold"));
  }

  /**
   * Finishing with true consumes gem, leaving it no state; finishing with false only acknowledges
   * sword. Both report onPurchaseFinished with 0, in call order.
   */
  @Test
  public void finishConsumesConsumableAndAcknowledgesOthers() throws Exception {
    KDNativeStore.Product gem = product("inapp", "gem"), sword = product("inapp", "sword");
    pay("gem", true);
    pay("sword", true);
    KDNativeStore.Request g = store.BeginPurchase(gem), s = store.BeginPurchase(sword);
    shadowOf(getMainLooper()).idle();

    store.FinishPurchaseAsync(g, true);
    store.FinishPurchaseAsync(s, false);
    shadowOf(getMainLooper()).idle();
    assertNull(BillingClient.stateOf("gem"));
    assertEquals("acknowledged", BillingClient.stateOf("sword"));
    List<Object[]> finished = Engine.argsOf("onPurchaseFinished");
    assertEquals(2, finished.size());
    assertArrayEquals(new Object[] {g, 0}, finished.get(0));
    assertArrayEquals(new Object[] {s, 0}, finished.get(1));
  }

  /**
   * A restore reports from a worker thread, so settle waits for three reports: gold before sword,
   * then the restore request with a null product ID, all in state 2.
   */
  @Test
  public void restoreReportsSubscriptionsThenInAppThenItselfOnce() throws Exception {
    add("inapp", "sword");
    add("subs", "gold");
    pay("sword", true);
    pay("gold", true);
    KDNativeStore.Request restore = store.RestorePurchases();
    List<KDNativeStore.Request> requests = settle(3);

    assertEquals(3, requests.size());
    assertEquals(Arrays.asList("gold", "sword", null), Arrays.asList(requests.get(0).GetProductID(), requests.get(1).GetProductID(), requests.get(2).GetProductID()));
    assertSame(restore, requests.get(2));
    for (KDNativeStore.Request request : requests)
      assertEquals(2, request.GetState());
  }

  /**
   * The app link points at the store page for package com.g5e.
   */
  @Test
  public void titleAndAppLinkAreGooglePlays() {
    assertEquals("Google Play", store.GetTitle());
    assertEquals("https://play.google.com/store/apps/details?id=com.g5e", store.GetAppLink());
  }
}
