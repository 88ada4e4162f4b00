/*
 * Checks the Huawei IAP bridge. Each test queues products, owned purchases and payment results in
 * IapClient, then builds a store with STORE_ID 104, sub_ as the subscription prefix and unlock_ as
 * the non-consumable prefix. It idles the main looper to deliver answers. Unfinished consumables
 * are kept in a SharedPreferences file keyed by purchase data, so tests inspect that file before
 * and after idling to see when consumption clears it. Purchases go through the launched activity.
 */
package com.g5e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.iap.IapClient;

import org.robolectric.RuntimeEnvironment;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuaweiStoreTest {

  /**
   * Set by store(), so purchase tests can inspect the activities started for result.
   */
  private Activity activity;

  @Before
  public void reset() {
    Engine.calls.clear();
    IapClient.reset();
  }

  /**
   * Launches Start anew on each call. IapClient must be set up first, because the store reports
   * unfinished purchases while it is being built.
   */
  private KDNativeStore store() throws Exception {
    Start.launch(new Intent());
    KDNativeContext ctx = (KDNativeContext) Engine.argsOf("onCreateContext").get(0)[0];
    activity = ctx.getActivity();
    return new KDNativeStore(ctx, "com.g5e.huawei.KDStore",
        "{\"STORE_ID\":\"104\",\"SUBSCRIPTIONS\":\"sub_\",\"NONCONSUMABLES\":\"unlock_\"}");
  }

  /**
   * Keys are the purchase data of consumables not yet consumed.
   */
  private SharedPreferences unfinished() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("com.g5e.huawei.KDStore.unfinished", Context.MODE_PRIVATE);
  }

  private List<KDNativeStore.Request> reported() {
    List<KDNativeStore.Request> requests = new ArrayList<>();
    for (Object[] args : Engine.argsOf("onRequestStateChanged"))
      requests.add((KDNativeStore.Request) args[0]);
    return requests;
  }

  /**
   * Most recent request passed to onRequestStateChanged; throws when none was reported.
   */
  private KDNativeStore.Request last() {
    List<KDNativeStore.Request> requests = reported();
    return requests.get(requests.size() - 1);
  }

  private static int error(Runnable call) {
    return assertThrows(KDNativeError.class, call::run).error;
  }

  private static void idle() {
    shadowOf(getMainLooper()).idle();
  }

  /**
   * The valid unfinished purchase is reported at once, in state 0 with its data as receipt. The
   * "not json" key is dropped straight away. The valid key stays until idling lets the consume
   * complete.
   */
  @Test
  public void startReportsAndConsumesUnfinishedPurchases() throws Exception {
    String data = IapClient.addOwnedPurchase("gems", IapClient.PriceType.IN_APP_CONSUMABLE);
    unfinished().edit().putBoolean(data, true).putBoolean("not json", true).commit();

    store();

    assertEquals(1, reported().size());
    assertEquals(0, last().GetState());
    assertEquals("gems", last().GetProductID());
    assertEquals(data, last().GetReceipt());
    assertEquals(Set.of(data), unfinished().getAll().keySet());
    idle();
    assertTrue(unfinished().getAll().isEmpty());
  }

  /**
   * Three lookups cost one query, but the answer is only taken in by the next lookup, which still
   * gives 5. Lost, whose query failed while offline, then gets 24 rather than being asked again.
   */
  @Test
  public void productLookupAsksOnceThenGivesProductOr24() throws Exception {
    IapClient.addProduct("gems", IapClient.PriceType.IN_APP_CONSUMABLE, "Gems", "$0.99", "USD", "A pile of gems");
    KDNativeStore store = store();

    assertEquals(5, error(() -> store.GetProduct("gems")));
    assertEquals(5, error(() -> store.GetProduct("gems")));
    assertEquals(5, error(() -> store.GetProduct("none")));
    idle();
    IapClient.setOffline(true);
    assertEquals(5, error(() -> store.GetProduct("lost")));
    idle();
    // The call that takes the answer in still says "again later".
    assertEquals(5, error(() -> store.GetProduct("gems")));
    KDNativeStore.Product product = store.GetProduct("gems");
    assertEquals("Gems", product.GetLocalizedTitle());
    assertEquals("$0.99", product.GetLocalizedPrice());
    assertEquals("USD", product.GetCurrencyCode());
    assertEquals("A pile of gems", product.GetLocalizedDescription());
    assertEquals(24, error(() -> store.GetProduct("none")));
    assertEquals(24, error(() -> store.GetProduct("lost")));
  }

  /**
   * A result of RESULT_OK with code 0 gives state 0 with an order ID and receipt. A second
   * purchase made without a new payment result ends in state 3 with the canceled message. Code
   * 60050 gives state 1, denied. RESULT_CANCELED gives state 1 with Unknown error, and offline
   * gives state 1 with the network message. Each purchase is reported once.
   */
  @Test
  public void purchaseResultComesThroughTheActivity() throws Exception {
    IapClient.addProduct("unlock_all", IapClient.PriceType.IN_APP_NONCONSUMABLE, "All", "$4.99", "USD", "Everything");
    KDNativeStore store = store();
    // The lookup after idling is needed to take in the answer before the product can be returned.
    error(() -> store.GetProduct("unlock_all"));
    idle();
    error(() -> store.GetProduct("unlock_all"));
    KDNativeStore.Product product = store.GetProduct("unlock_all");

    IapClient.setPaymentResult(Activity.RESULT_OK, 0);
    KDNativeStore.Request paid = store.BeginPurchase(product);
    idle();
    // The purchase goes through an activity started for result, whose intent carries the
    // productId.
    assertEquals("unlock_all", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("productId"));
    assertSame(paid, last());
    assertEquals(0, paid.GetState());
    assertTrue(paid.GetOrderID().startsWith("order"));
    assertTrue(paid.GetReceipt().contains("unlock_all"));

    KDNativeStore.Request canceled = store.BeginPurchase(product);
    idle();
    assertEquals(3, canceled.GetState());
    assertEquals("The purchase was canceled.", canceled.GetLocalizedError());
    IapClient.setPaymentResult(Activity.RESULT_OK, 60050);
    KDNativeStore.Request denied = store.BeginPurchase(product);
    idle();
    assertEquals(1, denied.GetState());
    assertEquals("The purchase was denied.", denied.GetLocalizedError());
    IapClient.setPaymentResult(Activity.RESULT_CANCELED, 0);
    KDNativeStore.Request closed = store.BeginPurchase(product);
    idle();
    assertEquals(1, closed.GetState());
    assertEquals("Unknown error", closed.GetLocalizedError());
    IapClient.setOffline(true);
    KDNativeStore.Request offline = store.BeginPurchase(product);
    idle();
    assertEquals(1, offline.GetState());
    assertEquals("The network is not connected.", offline.GetLocalizedError());
    assertEquals(5, reported().size());
  }

  /**
   * Finishing the restored consumable with true reports 0 to the engine at once, but its key
   * leaves the unfinished file only after the consume runs on idle. A later restore reports a
   * single request, so the consumed purchase is not reported again.
   */
  @Test
  public void finishConsumesConsumableAndDropsIt() throws Exception {
    String data = IapClient.addOwnedPurchase("gems", IapClient.PriceType.IN_APP_CONSUMABLE);
    KDNativeStore store = store();
    store.RestorePurchases();
    idle();
    KDNativeStore.Request owned = reported().get(0);

    store.FinishPurchaseAsync(owned, true);

    assertEquals(Set.of(data), unfinished().getAll().keySet());
    assertArrayEquals(new Object[] {owned, 0}, Engine.argsOf("onPurchaseFinished").get(0));
    idle();
    assertTrue(unfinished().getAll().isEmpty());
    Engine.calls.clear();
    store.RestorePurchases();
    idle();
    assertEquals(1, reported().size());
  }

  /**
   * Restore reports consumables in the order added, then the unlock_ product, then the sub_
   * product, and finally the restore request with a null product ID, all in state 0. Offline, the
   * restore ends in state 1 with the network message.
   */
  @Test
  public void restoreReportsOwnedPurchasesByTypeAndPage() throws Exception {
    IapClient.addOwnedPurchase("sub_month", IapClient.PriceType.IN_APP_SUBSCRIPTION);
    IapClient.addOwnedPurchase("unlock_all", IapClient.PriceType.IN_APP_NONCONSUMABLE);
    for (String id : new String[] {"gems", "coins", "gold"})
      IapClient.addOwnedPurchase(id, IapClient.PriceType.IN_APP_CONSUMABLE);
    KDNativeStore store = store();

    KDNativeStore.Request restore = store.RestorePurchases();
    idle();

    List<String> ids = new ArrayList<>();
    for (KDNativeStore.Request request : reported()) {
      ids.add(request.GetProductID());
      assertEquals(0, request.GetState());
    }
    assertEquals(java.util.Arrays.asList("gems", "coins", "gold", "unlock_all", "sub_month", null), ids);
    assertSame(restore, last());
    IapClient.setOffline(true);
    KDNativeStore.Request failed = store.RestorePurchases();
    idle();
    assertSame(failed, last());
    assertEquals(1, failed.GetState());
    assertEquals("The network is not connected.", failed.GetLocalizedError());
  }

  /**
   * The app link is built from STORE_ID 104, prefixed with C.
   */
  @Test
  public void titleAndAppLink() throws Exception {
    KDNativeStore store = store();

    assertEquals("HUAWEI AppGallery", store.GetTitle());
    assertEquals("https://appgallery.cloud.huawei.com/ag/n/app/C104", store.GetAppLink());
  }
}
