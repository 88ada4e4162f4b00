/*
 * Bridges the engine to one store provider: the constructor parses the JSON config, wraps it with
 * the KDNativeContext in a Context and builds the named Provider by reflection, and the engine's
 * calls are then forwarded to that provider. Results flow back to native code through
 * Context.onRequestStateChanged and through FinishPurchaseAsync's callback.
 */
package com.g5e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the engine makes to reach a store: it builds the named provider, gives it its Context,
 * and passes the engine's calls on to it.
 */
public class KDNativeStore {

  public interface Provider {
    default void AskReview() {
      // Unsupported unless overridden: 31 is KD_EOPNOTSUPP in KDStoreBase's mapping.
      throw new KDNativeError(31);
    }

    Request BeginPurchase(Product product);

    void Close();

    /** Providers that finish synchronously implement this one. */
    default void FinishPurchase(Request request, boolean consumable) {
      throw new KDNativeError(31);
    }

    /** The engine's call: finishes through FinishPurchase and reports 0, or the error it throws. */
    default void FinishPurchaseAsync(Request request, boolean consumable, androidx.core.util.Consumer<Integer> callback) {
      // Only KDNativeError is caught: FinishPurchase throwing KDNativeError(31) reports 31 once
      // and returns, and any other exception propagates so the callback never runs.
      try {
        FinishPurchase(request, consumable);
      } catch (KDNativeError e) {
        callback.accept(e.error);
        return;
      }
      callback.accept(0);
    }

    String GetAppLink();

    Product GetProduct(String id);

    String GetTitle();

    Request RestorePurchases();
  }

  public static abstract class Request {
    public abstract String GetLocalizedError();

    public abstract Object GetNativeObject();

    public abstract String GetOrderID() throws JSONException;

    public abstract String GetProductID();

    public abstract String GetReceipt();

    public abstract int GetState();
  }

  public static abstract class Product {
    public abstract String GetID();

    public abstract String GetIconURL();

    public abstract String GetLocalizedDescription();

    public abstract String GetLocalizedPrice();

    public abstract String GetLocalizedTitle();

    public abstract Object GetNativeObject();

    public abstract String GetCurrencyCode();

    /**
     * Products without a reward report 0 unless a subclass overrides this.
     */
    public int GetRewardAmount() {
      return 0;
    }
  }

  public interface Context {
    KDNativeContext getNative();

    JSONObject getConfig();

    String getString(String name);

    void onRequestStateChanged(Request request);
  }

  private final Provider m_Provider;

  KDNativeStore(KDNativeContext nativeContext, String providerClass, String config) throws Exception {
    // Parsed first, so malformed config throws JSONException before any provider is built.
    final JSONObject jsonConfig = new JSONObject(config);
    final Context context = new Context() {
      @Override
      public KDNativeContext getNative() {
        return nativeContext;
      }

      @Override
      public JSONObject getConfig() {
        return jsonConfig;
      }

      @Override
      public String getString(String name) {
        android.content.Context activity = nativeContext.getActivity();
        // An unknown name gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
      }

      @Override
      public void onRequestStateChanged(Request request) {
        // Providers reach native code only through this forward to the store's native method.
        KDNativeStore.this.onRequestStateChanged(request);
      }
    };
    // The class needs a public constructor taking KDNativeStore.Context; reflection failures
    // propagate, and a class that is not a Provider throws ClassCastException.
    m_Provider = (Provider) Class.forName(providerClass).getConstructor(Context.class).newInstance(context);
  }

  private native void onRequestStateChanged(Request request);

  private native void onPurchaseFinished(Request request, int result);

  // The engine's calls

  public void AskReview() {
    m_Provider.AskReview();
  }

  public Request BeginPurchase(Product product) {
    return m_Provider.BeginPurchase(product);
  }

  public void Close() {
    m_Provider.Close();
  }

  public void FinishPurchaseAsync(Request request, boolean consumable) {
    // The lambda pairs the provider's result, 0 or an error number, with the same request for
    // native onPurchaseFinished, on whichever thread the provider calls back.
    m_Provider.FinishPurchaseAsync(request, consumable, result -> onPurchaseFinished(request, result));
  }

  public String GetAppLink() {
    return m_Provider.GetAppLink();
  }

  public Product GetProduct(String id) {
    return m_Provider.GetProduct(id);
  }

  public String GetTitle() {
    return m_Provider.GetTitle();
  }

  public Request RestorePurchases() {
    return m_Provider.RestorePurchases();
  }

}
