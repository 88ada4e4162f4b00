/*
 * Adapts the RuStore pay SDK to the engine's store provider interface, and passes new activity
 * intents on to the SDK. The constructor registers the intent listener, takes the shared pay
 * client, and checks purchase availability; if purchases are unavailable, Close drops the client
 * and unregisters. Purchases, product fetches and restores run as SDK tasks. Their success and
 * completion listeners update the product map or a RuStoreRequest and report through
 * onRequestStateChanged. Requests are keyed by product id, with null for a restore, so a new
 * purchase of the same product replaces the earlier entry.
 */
package com.g5e.rustore;

import android.app.Activity;
import android.content.Intent;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.rustore.sdk.pay.RuStorePayClient;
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
import ru.rustore.sdk.review.RuStoreReviewManager;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;

public class KDStore implements KDNativeStore.Provider, KDNativeContext.OnNewIntentListener
{
	/**
	 * Product ids with a product fetch in flight, so GetProduct does not start duplicate fetches.
	 */
	final Set<String> m_ProductRequests = new HashSet<>();
	/**
	 * Maps each product id to its product. A null value marks an id whose fetch finished without
	 * returning that product.
	 */
	final Map<String, RuStoreProduct> m_Products = new HashMap<>();
	final Map<String, RuStoreRequest> m_Requests = new HashMap<>();

	private final KDNativeStore.Context m_Context;
	private RuStorePayClient m_Client;

	public KDStore(final KDNativeStore.Context context)
	{
		this.m_Context = context;
		this.m_Context.getNative().onNewIntentListeners.add(this);
		this.m_Client = RuStorePayClient.Companion.getInstance();
		this.m_Client.getPurchaseInteractor().getPurchaseAvailability().addOnSuccessListener(this::onPurchaseAvailability);
	}

	//region Internal Callbacks

	private static void onPurchaseSucceeded(final RuStoreRequest request, final ProductPurchaseResult result)
	{
		// Only stores the result as state 0. Reporting is left to onPurchaseCompleted, which runs
		// on both success and failure.
		request.update(0, result);
	}

	private void onPurchaseCompleted(final RuStoreRequest request, final Throwable throwable)
	{
		if (throwable != null)
		{
			// A failure becomes state 1 with the throwable as payload. The request is reported
			// either way.
			request.update(1, throwable);
		}
		this.m_Context.onRequestStateChanged(request);
	}

	/**
	 * Reports 29 if confirming the two-step purchase failed, else 0.
	 */
	private static void onConfirmComplete(final androidx.core.util.Consumer<Integer> callback, final Throwable err)
	{
		if (err != null)
		{
			callback.accept(29);
			return;
		}

		callback.accept(0);
	}

	private void onProductsLoaded(final List<Product> productList)
	{
		for (final Product product : productList)
		{
			this.m_Products.put(product.getProductId().getValue(), new RuStoreProduct(product));
		}
	}

	private void onProductsCompleted(final String id, final Throwable err)
	{
		// Putting the current value back makes sure the key exists. If the fetch failed or did not
		// return this id, the id maps to null, and GetProduct then throws 24 instead of fetching
		// again.
		this.m_Products.put(id, this.m_Products.get(id));
		this.m_ProductRequests.remove(id);
	}

	private void onPurchasesLoaded(final List<Purchase> purchasesList)
	{
		for (final Purchase purchase : purchasesList)
		{
			final String id = purchase.getProductId().getValue();
			// A restored purchase reuses any request already stored for its product id, such as
			// one started by BeginPurchase, and overwrites it with state 2 and the Purchase as
			// payload.
			RuStoreRequest request = this.m_Requests.get(id);
			if (request == null)
			{
				request = new RuStoreRequest(id);
				this.m_Requests.put(id, request);
			}
			request.update(2, purchase);
			this.m_Context.onRequestStateChanged(request);
		}
	}

	private void onPurchaseAvailability(final PurchaseAvailabilityResult result)
	{
		if (result instanceof PurchaseAvailabilityResult.Unavailable)
		{
			// Purchases are unavailable, so the provider drops its client and stops taking
			// intents.
			this.Close();
		}
	}

	private void onRestoreComplete(final RuStoreRequest request, final Throwable error)
	{
		if (error != null)
		{
			request.update(1, error);
		}
		else
		{
			// A successful restore leaves the summary request in state 2 with a null payload. Each
			// purchase has already been reported by onPurchasesLoaded.
			request.update(2, null);
		}
		this.m_Context.onRequestStateChanged(request);
	}

	//endregion


	static class RuStoreRequest extends KDNativeStore.Request
	{
		/**
		 * -1 until the first update. The payload is a ProductPurchaseResult, a Purchase, a
		 * Throwable, or null, depending on which callback set it.
		 */
		private int state = -1;
		private Object payload = null;

		final String productId;

		RuStoreRequest(final String productId)
		{
			this.productId = productId;
		}

		@Override
		public String GetProductID()
		{
			return this.productId;
		}

		@Override
		public int GetState()
		{
			return this.state;
		}

		@Override
		public String GetLocalizedError()
		{
			if (!(this.payload instanceof Throwable))
			{
				return null;
			}

			Throwable err = (Throwable) this.payload;
			// One level of cause is unwrapped, so the message comes from the underlying error when
			// there is one.
			if (err.getCause() != null)
			{
				err = err.getCause();
			}

			return err.getLocalizedMessage();

		}

		@Override
		public String GetReceipt()
		{
			// Only states 0 and 2 with a ProductPurchaseResult or Purchase payload produce a
			// receipt. The restore summary, in state 2 with a null payload, yields null.
			switch (this.state)
			{
				case 0:
				case 2:
					break;
				default:
					return null;
			}

			final Boolean sandbox;
			final String productId;
			final String purchaseId;
			final String invoiceId;

			if (this.payload instanceof ProductPurchaseResult)
			{
				final ProductPurchaseResult pp = (ProductPurchaseResult) this.payload;
				sandbox = pp.getSandbox();
				purchaseId = pp.getPurchaseId().getValue();
				productId = pp.getProductId().getValue();
				invoiceId = pp.getInvoiceId().getValue();
			}
			else if (this.payload instanceof Purchase)
			{
				final Purchase p = (Purchase) this.payload;
				sandbox = p.getSandbox();
				purchaseId = p.getPurchaseId().getValue();
				productId = p.getProductId().getValue();
				invoiceId = p.getInvoiceId().getValue();
			}
			else
			{
				return null;
			}

			// A missing order id is formatted by %s as the text null, giving "orderId":"null" in
			// the JSON.
			return String.format("{\"sandbox\":%s,\"purchaseId\":\"%s\",\"productId\":\"%s\",\"orderId\":\"%s\",\"invoiceId\":\"%s\"}",
				sandbox,
				purchaseId,
				productId,
				this.GetOrderID(),
				invoiceId
			);
		}

		@Override
		public String GetOrderID()
		{
			final OrderId orderId;
			if (this.payload instanceof ProductPurchaseResult)
			{
				orderId = ((ProductPurchaseResult) this.payload).getOrderId();
			}
			else if (this.payload instanceof Purchase)
			{
				orderId = ((Purchase) this.payload).getOrderId();
			}
			else
			{
				return null;
			}

			return (orderId != null ? orderId.getValue() : null);
		}

		@Override
		public Object GetNativeObject()
		{
			return this.payload;
		}

		final void update(final int state, final Object payload)
		{
			this.state = state;
			this.payload = payload;
		}
	}


	static class RuStoreProduct extends KDNativeStore.Product
	{
		final Product product;

		RuStoreProduct(final Product product)
		{
			this.product = product;
		}

		public String GetID()
		{
			return this.product.getProductId().getValue();
		}

		public String GetIconURL()
		{
			return this.product.getImageUrl().getValue();
		}

		public String GetLocalizedDescription()
		{
			return this.product.getDescription().getValue();
		}

		public String GetLocalizedPrice()
		{
			return this.product.getAmountLabel().getValue();
		}

		public String GetLocalizedTitle()
		{
			return this.product.getTitle().getValue();
		}

		@Override
		public String GetCurrencyCode()
		{
			return this.product.getCurrency().getValue(); // ISO 4217
		}

		@Override
		public Object GetNativeObject()
		{
			return this.product;
		}
	}


	//region implementation

	@Override
	public void AskReview()
	{
		RuStoreReviewManager reviewManager = RuStoreReviewManagerFactory.INSTANCE.create(this.m_Context.getNative().getActivity());
		// The review flow is launched only when the request succeeds. No failure listener is
		// attached.
		reviewManager.requestReviewFlow().addOnSuccessListener((reviewInfo) ->
		{
			reviewManager.launchReviewFlow(reviewInfo);
		});
	}

	@Override
	public KDNativeStore.Request BeginPurchase(final KDNativeStore.Product product)
	{
		final Product ruStoreProduct = (Product) product.GetNativeObject();
		// The cast expects a product that came from this provider. Any type other than a
		// consumable is rejected with UnsupportedOperationException.
		if (!ruStoreProduct.getType().equals(ProductType.CONSUMABLE_PRODUCT))
		{
			throw new UnsupportedOperationException();
		}

		final RuStoreRequest request = new RuStoreRequest(product.GetID());

		// Only the product id is set; every other purchase parameter is passed as null.
		final ProductPurchaseParams params = new ProductPurchaseParams(ruStoreProduct.getProductId(), null, null, null, null, null);

		// The SDK is asked for a two-step purchase, which FinishPurchaseAsync later confirms
		// through confirmTwoStepPurchase.
		this.m_Client.getPurchaseInteractor()
			.purchase(params, PreferredPurchaseType.TWO_STEP)
			.addOnSuccessListener(p -> onPurchaseSucceeded(request, p))
			.addOnCompletionListener(e -> onPurchaseCompleted(request, e));

		// Keyed by product id, so a second purchase of the same product replaces the earlier
		// request in the map.
		this.m_Requests.put(product.GetID(), request);
		return request;
	}

	@Override
	public void Close()
	{
		this.m_Client = null;
		this.m_Context.getNative().onNewIntentListeners.remove(this);
	}

	@Override
	public void FinishPurchaseAsync(KDNativeStore.Request request, boolean consumable, androidx.core.util.Consumer<Integer> callback)
	{
		final PurchaseId purchaseId;
		final PurchaseType purchaseType;
		// The payload type picks the purchase id and type. Requests without a Purchase or
		// ProductPurchaseResult payload, such as failed ones or the restore summary, throw 17 here
		// instead of calling the callback.
		if (request.GetNativeObject() instanceof Purchase)
		{
			Purchase purchase = (Purchase) request.GetNativeObject();
			purchaseType = purchase.getPurchaseType();
			purchaseId = purchase.getPurchaseId();
		}
		else if (request.GetNativeObject() instanceof ProductPurchaseResult)
		{
			ProductPurchaseResult purchase = (ProductPurchaseResult) request.GetNativeObject();
			purchaseType = purchase.getPurchaseType();
			purchaseId = purchase.getPurchaseId();
		}
		else
		{
			throw new KDNativeError(17);
		}

		if (purchaseType.equals(PurchaseType.TWO_STEP))
		{
			// The user has paid for the purchase but has not received it yet.
			this.m_Client.getPurchaseInteractor()
				.confirmTwoStepPurchase(purchaseId, null)
				.addOnCompletionListener(e -> onConfirmComplete(callback, e));

			return;
		}

		// Purchases that are not two-step need no confirmation and report success immediately.
		callback.accept(0);
	}

	@Override
	public String GetAppLink()
	{
		return "https://rustore.ru/catalog/app/" + this.m_Context.getNative().getActivity().getPackageName();
	}

	@Override
	public KDNativeStore.Product GetProduct(final String productId)
	{
		// An unknown id starts one fetch and throws 5 until it completes. An id mapped to null
		// throws 24.
		if (!this.m_Products.containsKey(productId))
		{
			if (!this.m_ProductRequests.contains(productId))
			{
				final List<ProductId> productIds = Collections.singletonList(new ProductId(productId));
				this.m_Client.getProductInteractor()
					.getProducts(productIds)
					.addOnSuccessListener(this::onProductsLoaded)
					.addOnCompletionListener((e) -> this.onProductsCompleted(productId, e));

				this.m_ProductRequests.add(productId);
			}

			throw new KDNativeError(5);
		}


		final KDNativeStore.Product product = this.m_Products.get(productId);
		if (product != null)
		{
			return product;
		}

		throw new KDNativeError(24);
	}

	@Override
	public String GetTitle()
	{
		return "RuStore";
	}

	@Override
	public KDNativeStore.Request RestorePurchases()
	{
		final RuStoreRequest request = new RuStoreRequest(null);

		this.m_Client.getPurchaseInteractor()
			.getPurchases(ProductType.CONSUMABLE_PRODUCT, PurchaseStatus.PAID)
			.addOnSuccessListener(this::onPurchasesLoaded)
			.addOnCompletionListener((error) -> this.onRestoreComplete(request, error));
		// Restores are stored under a null key, so each new restore replaces the previous one.
		this.m_Requests.put(null, request);
		return request;
	}

	//endregion

	//region KDNativeContext.OnNewIntentListener
	@Override
	public void onNewIntent(final Activity activity, final Intent intent)
	{
		// After Close the client is null, so intents are ignored.
		if (this.m_Client != null)
		{
			this.m_Client.getIntentInteractor().proceedIntent(intent);
		}
	}
	//endregion
}
