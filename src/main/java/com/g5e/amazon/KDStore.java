/*
 * Adapts Amazon's in-app purchasing service to the engine's store provider interface. GetProduct,
 * BeginPurchase and RestorePurchases start asynchronous service requests and return at once. The
 * service later calls the PurchasingListener methods, which fill the product cache or update the
 * AmazonRequest stored under the service's RequestId, then report it through the context's
 * onRequestStateChanged. Receipts are JSON strings built here, and FinishPurchaseAsync reads
 * receiptId back out of them to confirm fulfillment.
 */
package com.g5e.amazon;

import androidx.core.util.Consumer;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.CoinsReward;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KDStore implements KDNativeStore.Provider, PurchasingListener
{
	/**
	 * Holds the SKUs whose product data is being fetched, so repeated GetProduct calls for the
	 * same SKU do not send duplicate requests.
	 */
	final Set<String> m_ProductRequests = new HashSet<>();
	/**
	 * Maps each SKU to its product. A null value marks a SKU the service reported as unavailable.
	 */
	final Map<String, AmazonProduct> m_Products = new HashMap<>();
	/**
	 * Keyed by the RequestId the service returns, which is how listener callbacks find the request
	 * they belong to.
	 */
	final Map<RequestId, AmazonRequest> m_Requests = new HashMap<>();

	private final KDNativeStore.Context context;

	public KDStore(final KDNativeStore.Context context)
	{
		this.context = context;
		// The activity is needed to register, and every service response for this provider arrives
		// at the listener methods below.
		PurchasingService.registerListener(context.getNative().getActivity(), this);
	}

	/**
	 * Builds the receipt JSON from the sandbox flag, the user id, the SKU and the receipt id, or
	 * returns null when no receipt came. userData is read only when a receipt is present.
	 */
	private String receiptToString(final Receipt receipt, final UserData userData)
	{
		if (receipt == null)
		{
			return null;
		}
		return String.format(
			"{\"iapVersion\":\"2.0\",\"sandbox\":%s,\"userId\":\"%s\",\"productId\":\"%s\",\"receiptId\":\"%s\"}",
			PurchasingService.IS_SANDBOX_MODE,
			userData.getUserId(),
			receipt.getSku(),
			receipt.getReceiptId()
		);
	}


	static class AmazonRequest extends KDNativeStore.Request
	{
		/**
		 * -1 until the first response. The listener methods set 0 on a successful purchase, 1 when
		 * the item is already owned, 2 for restored entries, and 3 on failure.
		 */
		private int state = -1;

		/**
		 * Holds the receipt JSON in states 0 and 2 and an error text in states 1 and 3, which is
		 * why GetReceipt filters by state.
		 */
		private String message = null;
		final String productId;

		AmazonRequest(final String productId)
		{
			this.productId = productId;
		}

		@Override
		public String GetLocalizedError()
		{
			return this.message;
		}

		@Override
		public Object GetNativeObject()
		{
			return this.message;
		}

		@Override
		public String GetOrderID() throws JSONException
		{
			// The order id is the Amazon receiptId field inside the receipt JSON built by
			// receiptToString.
			final JSONObject receipt = new JSONObject(this.GetReceipt());
			return receipt.getString("receiptId");
		}

		@Override
		public String GetProductID()
		{
			return this.productId;
		}

		@Override
		public String GetReceipt()
		{
			// The restore summary request ends in state 2 with a null message, so it returns null
			// here even though its state is 2.
			switch (this.state)
			{
				case 0:
				case 2:
					return this.message;

			}
			return null;
		}

		@Override
		public int GetState()
		{
			return this.state;
		}

		final void update(final int state, final String message)
		{
			this.state = state;
			this.message = message;
		}
	}


	static class AmazonProduct extends KDNativeStore.Product
	{
		final Product product;

		AmazonProduct(final Product product)
		{
			this.product = product;
		}

		@Override
		public String GetID()
		{
			return this.product.getSku();
		}

		@Override
		public String GetIconURL()
		{
			return this.product.getSmallIconUrl();
		}

		@Override
		public String GetLocalizedDescription()
		{
			return this.product.getDescription();
		}

		@Override
		public String GetLocalizedPrice()
		{
			return this.product.getPrice();
		}

		@Override
		public String GetLocalizedTitle()
		{
			return this.product.getTitle();
		}

		@Override
		public Object GetNativeObject()
		{
			return this.product;
		}

		@Override
		public int GetRewardAmount()
		{
			final CoinsReward reward = this.product.getCoinsReward();
			// A product without a coins reward reports 0.
			return (reward != null ? reward.getAmount() : 0);
		}

		@Override
		public String GetCurrencyCode()
		{
			return null;
		}
	}

	@Override
	public void AskReview()
	{
		// Review prompts are not offered for this store, so this always throws error 31.
		throw new KDNativeError(31);
	}

	@Override
	public KDNativeStore.Request BeginPurchase(final KDNativeStore.Product product)
	{
		// The request is stored under the RequestId the service returns, and onPurchaseResponse
		// later fills it in.
		final RequestId id = PurchasingService.purchase(product.GetID());
		final AmazonRequest request = new AmazonRequest(product.GetID());
		this.m_Requests.put(id, request);
		return request;
	}

	@Override
	public void FinishPurchaseAsync(final KDNativeStore.Request request, final boolean consumable, final Consumer<Integer> callback)
	{
		// Only requests holding a receipt, in states 0 or 2, can be fulfilled. Any other state
		// reports 17 through the callback instead of throwing.
		final String receipt = request.GetReceipt();
		if (receipt == null)
		{
			callback.accept(17);
			return;
		}

		try
		{
			final JSONObject json = new JSONObject(receipt);
			// The receiptId is passed to notifyFulfillment. Any parse or service exception reports
			// 29 instead of 0.
			String orderId = json.optString("receiptId", null);

			PurchasingService.notifyFulfillment(orderId, FulfillmentResult.FULFILLED);
			callback.accept(0);

		}
		catch (final Throwable e)
		{
			e.printStackTrace();
			callback.accept(29);
		}
	}

	@Override
	public String GetAppLink()
	{
		return "http://www.amazon.com/gp/mas/dl/android?p=" + this.context.getNative().getActivity().getPackageName();
	}

	@Override
	public KDNativeStore.Product GetProduct(final String id)
	{
		// A lookup has three outcomes. An unknown id starts one fetch and throws 5 until the data
		// arrives. An id mapped to null throws 24. Otherwise the product is returned.
		if(!m_Products.containsKey(id))
		{
			if (!this.m_ProductRequests.contains(id))
			{
				final Set<String> skus = new HashSet<>();
				skus.add(id);
				PurchasingService.getProductData(skus);
				this.m_ProductRequests.add(id);
			}

			throw new KDNativeError(5);
		}

		final KDNativeStore.Product product = this.m_Products.get(id);
		if (product != null)
		{
			return product;
		}

		throw new KDNativeError(24);
	}

	@Override
	public String GetTitle()
	{
		return "Amazon Appstore";
	}

	@Override
	public KDNativeStore.Request RestorePurchases()
	{
		final RequestId id = PurchasingService.getPurchaseUpdates(true);
		final AmazonRequest request = new AmazonRequest(null);
		this.m_Requests.put(id, request);
		return request;
	}

	@Override
	public void Close()
	{

	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response)
	{
		// A failed request leaves nothing pending, so the next GetProduct asks again.
		if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL)
		{
			this.m_ProductRequests.clear();
			return;
		}

		final Map<String, Product> productData = response.getProductData();
		for (final Map.Entry<String, Product> entry : productData.entrySet())
		{
			final String id = entry.getKey();
			this.m_Products.put(id, new AmazonProduct(entry.getValue()));
			this.m_ProductRequests.remove(id);
		}

		final Collection<String> fails = response.getUnavailableSkus();
		for (final String fail : fails)
		{
			// Storing null for an unavailable SKU makes later GetProduct calls throw 24 without
			// fetching the SKU again.
			this.m_Products.put(fail, null);
			this.m_ProductRequests.remove(fail);
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response)
	{
		final RequestId requestId = response.getRequestId();
		// A response for a request not started here gets a new request built from the receipt's
		// SKU, or with no product id when no receipt came.
		if (!this.m_Requests.containsKey(requestId))
		{
			final Receipt receipt = response.getReceipt();
			this.m_Requests.put(requestId, new AmazonRequest(receipt == null ? null : receipt.getSku()));
		}

		final AmazonRequest request = this.m_Requests.get(requestId);
		// The old state is kept so that a change is reported only once. For example, a second
		// SUCCESSFUL response for a request already in state 0 is not reported again.
		final int oldState = request.GetState();

		switch (response.getRequestStatus())
		{
			case SUCCESSFUL:
			{
				request.update(0, this.receiptToString(response.getReceipt(), response.getUserData()));
			}
			break;

			case ALREADY_PURCHASED:
			{
				request.update(1, "Failure to purchase since item is already owned");
			}
			break;

			case FAILED:
			case INVALID_SKU:
			default:
			{
				// FAILED, INVALID_SKU and any other status all become state 3, with the localized
				// "purchase_canceled" text as the message.
				request.update(3, this.context.getString("purchase_canceled"));
			}
			break;
		}

		if (oldState != request.GetState())
		{
			this.context.onRequestStateChanged(request);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
	{
		final RequestId requestId = response.getRequestId();
		if (!this.m_Requests.containsKey(requestId))
		{
			// A response with no stored request gets a summary request with no product id.
			this.m_Requests.put(requestId, new AmazonRequest(null));
		}

		final AmazonRequest request = this.m_Requests.get(requestId);

		switch (response.getRequestStatus())
		{
			case SUCCESSFUL:
			{
				final Collection<Receipt> receipts = response.getReceipts();
				// Each non-canceled receipt is reported as its own state-2 request. request stays
				// unchanged until the last page.
				for (final Receipt receipt : receipts)
				{
					if (receipt.isCanceled())
					{
						continue;
					}

					final AmazonRequest remoteRequest = new AmazonRequest(receipt.getSku());
					remoteRequest.update(2, this.receiptToString(receipt, response.getUserData()));

					this.context.onRequestStateChanged(remoteRequest);
				}


				if (response.hasMore())
				{
					/// continue request

					this.m_Requests.remove(requestId);
					// request is re-keyed under the follow-up RequestId so the next page reaches the
					// same request.
					this.m_Requests.put(PurchasingService.getPurchaseUpdates(false), request);

				}
				else
				{
					// On the last page the summary request moves to state 2 with no message, so
					// its GetReceipt returns null.
					request.update(2, null);
				}
			}
			break;

			case FAILED:
			case NOT_SUPPORTED:
			default:
			{
				request.update(3, this.context.getString("purchase_canceled"));
			}
			break;
		}

		if (this.context.getNative().getActivity().getPackageName().endsWith(".amzn.full"))
		{
			// full-version Amazon builds always report the unlock as restored
			final AmazonRequest unlockRequest = new AmazonRequest(this.context.getNative().getActivity().getPackageName() + ".unlock");
			unlockRequest.update(2, null);
			this.context.onRequestStateChanged(unlockRequest);
		}

		// request is reported after every page, even when its state did not change.
		this.context.onRequestStateChanged(request);
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response)
	{

	}
}
