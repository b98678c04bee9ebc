/*
 * Connects a Cocos2d-x game to in-app billing through IabHelper and reports each outcome to native
 * callbacks. The constructor splits product ids into consumable and non-consumable lists, then
 * creates the helper and starts setup on the UI thread. Setup queries the inventory again and
 * again until details for every id have arrived, and isReady gates the public calls until then.
 * Purchases, consumption and restore each start an async inventory query that ends in its own
 * listener, and owned consumables are consumed after setup, after a purchase and during restore.
 * The UI-thread runnables and these listeners share state through mPurchasingProduct,
 * mConsumingProduct, mInventory and mProductDetails, and native code is always reached through the
 * wrappers that post to the GL thread.
 */
package com.talmedor.game.MSInterface.IAP;

import android.app.Activity;
import android.util.Log;

import com.talmedor.game.MSInterface.IAP.util.IabHelper;
import com.talmedor.game.MSInterface.IAP.util.IabHelper.IabAsyncInProgressException;
import com.talmedor.game.MSInterface.IAP.util.IabHelper.QueryInventoryFinishedListener;
import com.talmedor.game.MSInterface.IAP.util.IabResult;
import com.talmedor.game.MSInterface.IAP.util.Inventory;
import com.talmedor.game.MSInterface.IAP.util.Purchase;
import com.talmedor.game.MSInterface.IAP.util.SkuDetails;
import com.talmedor.game.risingsuperchef2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSIAPGooglePlay 
{
	static final String EXTRA_PRODUCT_TYPE = "product_type";
	static final String EXTRA_PRODUCT_ID = "product_id";
	static final String EXTRA_PURCHASE_PAYLOAD = "purchase_payload";

	// request code for the purchase flow
	static final int RC_REQUEST = 1049003;
	
	/**
	 * True while startSetup is pending, so setUpIAP returns early instead of starting a second
	 * setup; the setup callback and mGotInventoryListener clear it.
	 */
	boolean mSettingUp = false;
	/**
	 * Set once setup succeeds; after that, setUpIAP skips startSetup and only queries the
	 * inventory again.
	 */
	boolean mHasSetup = false;
	
	/**
	 * Set to mAct when the purchase flow is launched and cleared when the purchase listener runs.
	 */
	Activity mPurchaseAct = null;
	
	/**
	 * Id from the last purchase_product call; the purchase listener uses it when it gets a null
	 * purchase, and mPurchaseQuerryFinished uses it to decide whether to consume.
	 */
	String mPurchasingProduct;
	/**
	 * Read inside a runnable that runs later, so a second consume_product call made before that
	 * runnable runs replaces the id that gets consumed.
	 */
	String mConsumingProduct;
	/**
	 * Latest inventory; consume_product looks up the purchase here and queries again when this is
	 * null or lacks the purchase.
	 */
	Inventory mInventory;
	Cocos2dxActivity mAct;
	
	/**
	 * Assigned at the end of the constructor, so each new instance replaces the previous one.
	 */
	static MSIAPGooglePlay _instance = null;
	
	public static MSIAPGooglePlay getCurInstance()
	{
		return _instance;
	}
	
	public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener()
	{
		return mPurchaseFinishedListener;
	}
	
	public IabHelper getIabHelper()
	{
		return mIAP;
	}
	
	/**
	 * Makes the same flagEndAsync call that setUpIAP and purchase_product make before they start
	 * async work on the helper.
	 */
	public void endPurchase()
	{
		if(mIAP != null)
		{
			mIAP.flagEndAsync();
		}
	}
	
	public void setPurchaseActivty(Activity act)
	{
		mPurchaseAct = act;
	}


	
	
    /**
     * The native methods below are only called through the wrapper methods at the end of the
     * class, each posted to the GL thread.
     */
    protected native void onProductsReady();
    protected native void onProductNeedRestore(String productId);
    
    protected native void onConsumeFailed(String productId);
    protected native void onConsumeSuccess(String productId);
    protected native void onRestoreFailed();
    protected native void onRestoreSuccess(String productId);
    
    protected native void onTransactionSuccess(String productId, String orderId, String currencyCode, double pricePoint);
    protected native void onTransactionFailed(String productId);
    
    /**
     * Holds every id, consumables first and then non-consumables; isReady compares its size with
     * the number of loaded details. The 32 is only the initial capacity.
     */
    ArrayList<String> mProductIdList = new ArrayList<String>(32);
    
	ArrayList<String> mConsumableSku = new ArrayList<String>();
	ArrayList<String> mNonConsumableSku = new ArrayList<String>();
    /**
     * Created only when at least one product id is given; otherwise it stays null and isReady
     * stays false.
     */
    HashMap<String, SkuDetails> mProductDetails;
    IabHelper mIAP;
	
	/**
	 * 	Constructor of the MSIAPGooglePlay
	 * 	@params consumableIAP     the product id set of consumable IAP product, pass null if there is no consumable product
	 *  @params nonConsumableIAP  the product id set of non-consumable IAP product, pass null if there is no non-consumable product.
	 */
	public MSIAPGooglePlay(String[] consumableIAP, String[] nonConsumableIAP)
	{
		
		if(consumableIAP != null)
		{
			for(String id: consumableIAP)
			{
				mProductIdList.add(id);
				mConsumableSku.add(id);
			}
		}
		
		if(nonConsumableIAP != null)
		{
			for(String id: nonConsumableIAP)
			{
				mProductIdList.add(id);
				mNonConsumableSku.add(id);
			}
		}
		
		// Requires the current Cocos2dx context to be a Cocos2dxActivity, because the cast fails
		// otherwise.
		mAct =(Cocos2dxActivity)Cocos2dxActivity.getContext();
		
		String publisherKey = mAct.getString(R.string.base64_publisher_key);
		
		// Without a publisher key the helper cannot be created, so the process is killed rather
		// than going on without billing.
		if(publisherKey == null)
		{
			Log.e("MSIAP_GooglePlay", "Can not find base64_publisher_key!!");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		// With no ids, mIAP stays null, so purchase_product does nothing and restore_products
		// reports failure.
		if(mProductIdList.size() > 0)
		{
			mProductDetails = new HashMap<String, SkuDetails>();
			// Create the helper, passing it our context and the public key to verify signatures with
			mIAP = new IabHelper(mAct, publisherKey);
			
			// start setup this purchase environment
			setUpIAP();
		}
		
		_instance = this;
	}
    
	/**
	 *  Verifies the developer payload of a purchase.
	 *  Don't support developer payload now.
	 */
	private boolean verifyDeveloperPayload(Purchase p) 
	{
		return true;
	}
    
	/**
	 * Runs on the UI thread. The first call starts setup, a call made while setup is pending does
	 * nothing, and a call after setup has succeeded only queries again. mGotInventoryListener
	 * calls it again on each failure or incomplete result, so the query repeats until every detail
	 * loads.
	 */
	private void setUpIAP()
	{
		mAct.runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
		        if(mSettingUp)
		        	return;
		        
		        if(mHasSetup)
		        {
					// Ending any pending async flag first means a stale operation does not make
					// queryInventoryAsync throw IabAsyncInProgressException.
					mIAP.flagEndAsync();
					try {
						mIAP.queryInventoryAsync(true, mProductIdList, null, mGotInventoryListener);
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
					}catch(NullPointerException e){
						e.printStackTrace();
					}
		        }
		        else
		        {
		        	mSettingUp = true;
		        	mIAP.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		        		public void onIabSetupFinished(IabResult result) {
		        			// On failure mHasSetup stays false, so a later setUpIAP call starts
		        			// the whole setup again.
		        			mSettingUp = false;
		        			Log.i("onIabSetupFinished", "Setup finished.");
		        			if (!result.isSuccess()) {
		        				// Oh noes, there was a problem.
		        				Log.i("onIabSetupFinished", "Problem setting up in-app billing: " + result);
		        				return;
		        			}else if(mIAP != null)
		        			{
		        				Log.i("onIabSetupFinished", "Setup successful. Querying inventory.");
		        				mHasSetup = true;
		        				try {
		        					mIAP.queryInventoryAsync(true, mProductIdList, null, mGotInventoryListener);
		        				}
		        				catch (IllegalStateException e) {
		        					e.printStackTrace();
		        				} catch (IabAsyncInProgressException e) {
									e.printStackTrace();
								}catch(NullPointerException e){
									e.printStackTrace();
								}
		        			}
		        		}
		        	});
		        }
			}
			
		});
		
	}
	
    // Listener that's called when we finish querying the items and subscriptions we own
    QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() 
    {
        // Consumes any owned consumable, then copies the details for each id into mProductDetails.
        // When every id has details, it notifies native code once; otherwise it clears the details
        // and starts again. For example, with 3 ids and 2 details found, the map is cleared and
        // setUpIAP runs again.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
			mSettingUp = false;
			
			// Have we been disposed of in the meantime? If so, quit.
			if(mIAP == null)
				return;
			
			if (result.isFailure()) 
				setUpIAP();
			else
			{
				// check purchase that has not been consumed
				List<String> allOwnedSkus = inventory.getAllOwnedSkus();
				// mInventory is set before each consume_product call, so its runnable finds the
				// purchase without another query.
				int itemCount = mConsumableSku.size();
				for (int i = 0; i < itemCount; ++i) 
				{
					String sku = mConsumableSku.get(i);
					if (allOwnedSkus.contains(sku)) 
					{
						mInventory = inventory;
						consume_product(sku);
					}
				}
				
	        	itemCount = mProductIdList.size();
	        	for(int i = 0; i < itemCount; ++i)
	        	{
	        		String pId = mProductIdList.get(i);
	        		SkuDetails product = inventory.getSkuDetails(pId);
	        		if(product != null)
						mProductDetails.put(pId, product);
	        	}
	        	
	        	// This is the same test isReady uses, so onProductsReady is only posted once all
	        	// products can be looked up.
	        	if(mProductDetails.size() == mProductIdList.size())
	        	{	
	        		productsReady();
	        		mInventory = inventory;
		        }
	        	else
	        	{
	        		mProductDetails.clear();
	        		mInventory = null;
	        		setUpIAP();
	        	}
			}
        }
    };

    
    /**
     * Returns null unless isReady holds and the id is non-null; the price is the formatted string
     * from SkuDetails.
     */
    public ProductInfo getProductInfo(String product_id)
    {
    	ProductInfo pInfo = null;
    	
    	if(mProductDetails == null || product_id == null || !isReady())
    		;
    	else
    	{
    		SkuDetails product = mProductDetails.get(product_id);
    		pInfo = new ProductInfo(product_id, product.getTitle(), product.getDescription(), product.getPrice());
    	}
    	
    	return pInfo;
    }
    
    /**
     * Walks mProductIdList by index, up to the number of loaded details. isReady makes that count
     * equal to the list size, so the result follows list order. Returns null when not ready.
     */
    public ProductInfo[] getAllProductInfo()
    {
    	ProductInfo[] productInfos = null;
    	
    	if(!isReady())
    		;
    	else
    	{
    		int itemCount = mProductDetails.size();
    		ArrayList<ProductInfo> pInfoList = new ArrayList<ProductInfo>();
    		
    		for(int i = 0; i < itemCount; ++i)
    		{
    			SkuDetails product = mProductDetails.get(mProductIdList.get(i));
    			
    			if(product == null)
    				;
    			else
    			{
    				ProductInfo pInfo = new ProductInfo(product.getSku(), product.getTitle(), product.getDescription(), product.getPrice());
    				pInfoList.add(pInfo);
    			}
    		}
    		
    		productInfos = pInfoList.toArray(new ProductInfo[0]);
    	}
    	
    	return productInfos;
    }
    
	/**
	 * Finds the product id from the purchase, or from mPurchasingProduct when the purchase is
	 * null. Response 7 is not reported as a transaction: a non-consumable is reported as restored
	 * and a consumable is consumed. On success it queries the inventory into
	 * mPurchaseQuerryFinished and reports the transaction at once, without waiting for
	 * consumption.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if(mIAP == null)
				return;
			
			if(mPurchaseAct != null)
			{
				mPurchaseAct = null;
			}
			
			String productId = (purchase == null? mPurchasingProduct: purchase.getSku());
			// The order id is empty when there is no purchase object.
			String orderID = (purchase == null? "": purchase.getOrderId());
				
			SkuDetails product = mProductDetails.get(productId);
			String priceCode = product.getPriceCurrencyCode();
			// Converts micros to units: 1990000 micros gives 1.99.
			double pricePoint = (double)product.getPriceAmountMicros() / 1e6;
			
			if(result.isFailure())
			{
				// 7: item already owned
				if(result.getResponse() == 7)
				{
					if(mNonConsumableSku.contains(productId))
					{
						restoreSuccess(productId);
					}
					else if(mConsumableSku.contains(productId))
						consume_product(productId);
				}
				else
					transactionFailed(productId);
				return;
			}
			if(!verifyDeveloperPayload(purchase))
			{
				transactionFailed(productId);
				return;
			}
			
			//now the product has been bought, start consume it:
			try {
			mIAP.queryInventoryAsync(true, mProductIdList, null, mPurchaseQuerryFinished);
			}
			catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			} catch(NullPointerException e){
				e.printStackTrace();
			}
			transactionSuccess(productId, orderID, priceCode, pricePoint);
		}
	};
    
    /**
     * Returns silently, with no callback, when the helper is missing, the id is null or details
     * are not loaded. Launch errors reach the listener as response 4 with a null purchase, so it
     * uses mPurchasingProduct, and since 4 is not 7, a failing result goes to transactionFailed.
     */
    public void purchase_product(String product_id)
    {
    	if(mIAP == null || product_id == null || !isReady())
    	;
    	else
    	{
    		mPurchasingProduct = product_id;
    		mAct.runOnUiThread(new Runnable()
    		{

				@Override
				public void run() 
				{
					setPurchaseActivty(mAct);
					if(mPurchasingProduct != null)
	    	    	{
	    				mIAP.flagEndAsync();
	    				try 
	    				{
	    					// Passes an empty developer payload.
	    					mIAP.launchPurchaseFlow(mAct, mPurchasingProduct, RC_REQUEST, mPurchaseFinishedListener, "");
	    				}
	    				catch (IabAsyncInProgressException e) 
	    				{
	    					e.printStackTrace();
	    					mPurchaseFinishedListener.onIabPurchaseFinished
	    					(new IabResult(4, ""),null);
	    				}
	    				catch(NullPointerException e)
	    				{
	    					mPurchaseFinishedListener.onIabPurchaseFinished
	    					(new IabResult(4, ""),null);
	    				}
	    	    	}
					else
						mPurchaseFinishedListener.onIabPurchaseFinished
    					(new IabResult(4, ""),null);
				}
    			
    		});
    	}
		
    }
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			String TAG = "onConsumeFinished";
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			if(mIAP == null)
				return;

			if (result.isSuccess()) 
			{
			}
			
			Log.d(TAG, "End consumption flow.");
		}
	};
    
    /**
     * After a purchase, stores the new inventory and consumes the bought product if it is
     * consumable. A failed query is repeated with no limit.
     */
    IabHelper.QueryInventoryFinishedListener mPurchaseQuerryFinished = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) 
        {
			Log.d("mPurchaseQuerryFinished", "Query inventory finished.");
			
			if(mIAP == null)
				return;

			if (result.isFailure()) 
			{
				Log.d("mPurchaseQuerryFinished", "Failed to querry purchase!");
				try
				{
					mIAP.queryInventoryAsync(true, mProductIdList, null, mPurchaseQuerryFinished);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
			}
			else
			{
				mInventory = inv;
				Log.d("mPurchaseQuerryFinished", "Success querry purchase: " 
						+ inv.getPurchase(mPurchasingProduct));
				
				if(mConsumableSku.contains(mPurchasingProduct))
					consume_product(mPurchasingProduct);
			}
        }
    };
    
    /**
     * Does nothing for a null id or missing helper. Otherwise, on the UI thread, it consumes the
     * purchase found in mInventory; if it is not found, it queries into mConsumeQuerryFinished,
     * which stores the inventory and calls this method again. The cycle repeats until the purchase
     * appears.
     */
    private void consume_product(String product_id) 
    {
    	if(mIAP == null || product_id == null)
    		;
    	else
    	{
    		mConsumingProduct = product_id;
    		mAct.runOnUiThread(new Runnable()
    		{

				@Override
				public void run() 
				{
					try 
					{
						if(mInventory != null)
						{
							Purchase purchase = mInventory.getPurchase(mConsumingProduct);
							if(purchase != null)
							{
								Log.i("consume_product", "going to consume product:" + mConsumingProduct);
								mIAP.consumeAsync(purchase, mConsumeFinishedListener);
							}
							else
							{
								Log.i("consume_product", "can not consume product, not found: " + mConsumingProduct);
								mIAP.queryInventoryAsync(true, mProductIdList, null, mConsumeQuerryFinished);
							}
						}
						else
							mIAP.queryInventoryAsync(true, mProductIdList, null, mConsumeQuerryFinished);
						
					} 
    				catch (IllegalStateException e) 
    				{
						e.printStackTrace();
					}
					catch (IabAsyncInProgressException e) 
					{
						e.printStackTrace();
					}catch(NullPointerException e){
						e.printStackTrace();
					}
				}
    			
    		});
    	}
    }
    
    /**
     * Repeats a failed query; a successful one refreshes mInventory and calls consume_product
     * again for the current mConsumingProduct.
     */
    IabHelper.QueryInventoryFinishedListener mConsumeQuerryFinished = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
			Log.d("mConsumeQuerryFinished", "Query inventory finished.");
			
        	if(mIAP == null)
        		return;

			if(result.isFailure()) 
			{
				try 
				{
					mIAP.queryInventoryAsync(true, mProductIdList, null, mConsumeQuerryFinished);
				} 
				catch (IabAsyncInProgressException e) 
				{
					e.printStackTrace();
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Log.d("mConsumeQuerryFinished", "Query inventory was successful.");
				mInventory = inventory;
				consume_product(mConsumingProduct);
			}
        }
    };
	
	/**
	 * 	Restore purchased and not consumed products.
	 *  Call this if your outer handles on restoring purchased products.
	 */
	public void restore_products()
	{
		// Reports restore failure right away if there is no helper or details are not yet loaded.
		if(mIAP == null || !isReady())
			restoreFailed();
    	else
    	{
    		mAct.runOnUiThread(new Runnable()
    		{
				@Override
				public void run() 
				{
					try 
					{
						mIAP.queryInventoryAsync(true, mProductIdList, null, mOnRestore);
					} 
    				catch (IabAsyncInProgressException e) 
					{
						e.printStackTrace();
						restoreFailed();
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
						restoreFailed();
					}
				}
    		});
    	}
	}
	
	/**
	 * Reports each owned id with restoreSuccess, and also consumes it if it is consumable, so a
	 * restored consumable is reported and then used up. An empty owned list counts as a failed
	 * restore.
	 */
	IabHelper.QueryInventoryFinishedListener mOnRestore = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
    		String TAG = "onRestore";
    		
			if(result.isFailure()) 
			{
				Log.i(TAG, "Failed to restore, result="+result.getMessage());
				restoreFailed();
			}
			else
			{
				Log.i(TAG, "Success restore");
				
				List<String> restore_products = inventory.getAllOwnedSkus();
				if(restore_products.size() > 0)
				{
					for(int i=0; i<restore_products.size(); i++)
					{
						String product_id = restore_products.get(i);
						restoreSuccess(product_id);
						
						if(mConsumableSku.contains(product_id))
						{
							consume_product(product_id);
						}
							
						Log.i(TAG, "Owned Sku:"+product_id);
					}
				}
				else
				{
					restoreFailed();
				}
			}
        }
    };
    
	
	public boolean isReady()
	{
		// False while mProductDetails is null, which is always the case when no product ids were
		// given.
		if(mProductDetails != null && mProductDetails.size() == mProductIdList.size())
    		return true;
    	else
    		return false;
	}
	
	/**
	 * Each wrapper posts its native callback with runOnGLThread, so native code runs on the
	 * Cocos2d-x GL thread instead of the thread that calls the wrapper.
	 */
	protected void productsReady()
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onProductsReady();
			}
			
		});
	}
	
	protected void productNeedRestore(final String productId)
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onProductNeedRestore(productId);
			}
			
		});
	}
	
	protected void cusumeFailed(final String productId)
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onConsumeFailed(productId);
			}
			
		});
	}
	
	protected void cusumeSuccess(final String productId)
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onConsumeSuccess(productId);
			}
			
		});
	}
	
	protected void restoreFailed()
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onRestoreFailed();
			}
			
		});
	}
	
	protected void restoreSuccess(final String productId)
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onRestoreSuccess(productId);
			}
			
		});
	}
	
	protected void transactionSuccess(final String productId, final String orderId, final String currencyCode, final double pricePoint)
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onTransactionSuccess(productId, orderId, currencyCode, pricePoint);
			}
			
		});
	}
	
	protected void transactionFailed(final String productId)
	{
		mAct.runOnGLThread(new Runnable(){
			@Override
			public void run() 
			{
				onTransactionFailed(productId);
			}
			
		});
	}
	
	/**
	 * Plain holder built by getProductInfo and getAllProductInfo; mPrice is the formatted price
	 * string, not a micro amount.
	 */
	class ProductInfo
	{
		String mProductId = null;
		String mTitle = null;
		String mDescription = null;
		String mPrice = null;
		
		public ProductInfo(){};
		
		public ProductInfo(String pId, String title, String desc, String price)
		{
			mProductId = pId;
			mTitle = title;
			mDescription = desc;
			mPrice = price;
		}
	}

}
