package com.g5e.google;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.g5e.KDNativeStore;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * What the Google Play provider shares: its context, the work queue of blocking queries, the
 * configured public key and subscription groups, signature checks and response code mapping.
 */
public abstract class KDStoreBase implements KDNativeStore.Provider {

  final KDNativeStore.Context m_Context;
  final ExecutorService m_WorkQueue = Executors.newSingleThreadExecutor();
  /** The base64 X.509 RSA key that signs the purchases; null if not configured. */
  final String m_PublicKey;
  /** Groups of subscription SKUs of which one at a time is owned: [["a", "b"], ...]. */
  final ArrayList<ArrayList<String>> m_SubscriptionGroups = new ArrayList<>();

  KDStoreBase(KDNativeStore.Context context) throws JSONException {
    m_Context = context;
    m_PublicKey = context.getConfig().optString("PUBLIC_KEY", null);

    JSONArray groups = context.getConfig().optJSONArray("SUBSCRIPTION_GROUPS");

    for (int i = 0; groups != null && i < groups.length(); ++i) {
      JSONArray group = groups.getJSONArray(i);
      ArrayList<String> ids = new ArrayList<>();

      for (int j = 0; j < group.length(); ++j)
        ids.add(group.getString(j));

      m_SubscriptionGroups.add(ids);
    }
  }

  // findStringGroup - Returns the group holding the id, or null.

  static ArrayList<String> findStringGroup(ArrayList<ArrayList<String>> groups, String id) {
    for (ArrayList<String> group : groups) {
      if (group.contains(id))
        return group;
    }

    return null;
  }

  // guessSkuType - Products of a subscription group are subscriptions, all others in-app.

  final String guessSkuType(String id) {
    return findStringGroup(m_SubscriptionGroups, id) != null
        ? BillingClient.SkuType.SUBS
        : BillingClient.SkuType.INAPP;
  }

  // verifyPurchase - Throws unless the signature is the key's SHA1withRSA signature of the JSON.

  final void verifyPurchase(String publicKey, String json, String signature) throws Exception {
    if (TextUtils.isEmpty(publicKey))
      throw new SignatureException("[KDStore] No public key to verify the purchase");

    Signature verifier = Signature.getInstance("SHA1withRSA");

    verifier.initVerify(KeyFactory.getInstance("RSA")
        .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
    verifier.update(json.getBytes(StandardCharsets.UTF_8));

    if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
      throw new SignatureException(m_Context.getString("purchase_invalid"));
  }

  // getResponseDesc - Returns the text for a billing response code.

  final String getResponseDesc(int responseCode) {
    switch (responseCode) {
      case 0: // OK
        return null;
      case 1: // USER_CANCELED
        return m_Context.getString("purchase_canceled");
      case -3: // SERVICE_TIMEOUT
      case -1: // SERVICE_DISCONNECTED
      case 2: // SERVICE_UNAVAILABLE
        return m_Context.getString("service_offline");
      case -2: // FEATURE_NOT_SUPPORTED
      case 3: // BILLING_UNAVAILABLE
        return m_Context.getString("service_unavailable");
      case 4: // ITEM_UNAVAILABLE
      case 8: // ITEM_NOT_OWNED
        return m_Context.getString("purchase_invalid");
      case 7: // ITEM_ALREADY_OWNED
        return m_Context.getString("purchase_denied");
      default: // DEVELOPER_ERROR, ERROR
        return m_Context.getString("purchase_error");
    }
  }

  // getResponseErr - Returns 0 for OK, else the KD error number for a billing response code.

  static int getResponseErr(int responseCode) {
    switch (responseCode) {
      case 0: // OK
        return 0;
      case -3: // SERVICE_TIMEOUT
      case -1: // SERVICE_DISCONNECTED
      case 2: // SERVICE_UNAVAILABLE
        return 5; // KD_EAGAIN
      case -2: // FEATURE_NOT_SUPPORTED
      case 3: // BILLING_UNAVAILABLE
        return 31; // KD_EOPNOTSUPP
      case 4: // ITEM_UNAVAILABLE
        return 24; // KD_ENOENT
      default: // USER_CANCELED, DEVELOPER_ERROR, ERROR, ITEM_ALREADY_OWNED, ITEM_NOT_OWNED
        return 17; // KD_EINVAL
    }
  }

  @Override
  public void Close() {
    m_WorkQueue.shutdown();
  }

  // GetAppLink - Returns the Google Play page of this app.

  @Override
  public String GetAppLink() {
    return "https://play.google.com/store/apps/details?id=" + m_Context.getNative().getActivity().getPackageName();
  }

  // GetTitle - Returns the title for the storefront, shown in the user interface.

  @Override
  public String GetTitle() {
    return "Google Play";
  }

}
