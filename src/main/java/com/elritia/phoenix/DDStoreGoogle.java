/*
 * Connects the DDStore product model to an in-app billing helper and runs each billing operation
 * one at a time. Buying, consuming, restoring and price queries are each wrapped as a Runnable and
 * passed to enqueueTask. That method starts the task on the UI thread if nothing is running, or
 * queues it. Each asynchronous completion listener then starts the next queued task or clears
 * taskRunning. Completed purchases go through validatePurchaseInline, which keeps them in
 * transientPurchases until consume is called. Billing results also update DDStore state flags:
 * flag 1 on setup success, flag 4 after prices load, and flag 8 per checkResultForUnreachable.
 */
package com.elritia.phoenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;

import com.store.billing.iab.IabHelper;
import com.store.billing.iab.IabResult;
import com.store.billing.iab.Inventory;
import com.store.billing.iab.Purchase;
import com.store.billing.iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DDStoreGoogle extends DDStore
{
  private static DDStoreGoogle instance = null; 
  
  /**
   * Builds a fresh store and runs the inherited setup, replacing any earlier instance. getInstance
   * returns null before the first call.
   */
  public static DDStoreGoogle createInstance()
  {
    instance = new DDStoreGoogle();
    instance.setup();
    return instance;
  }
  
  public static DDStoreGoogle getInstance()
  {
    return instance;
  }

  protected DDStoreGoogle()
  {
  }

  // IABHelper listeners.
  IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener()
  {
    // This listener is passed to querySkuDetailsAsync in queryAllProducts. It copies price, micros
    // and currency into the matching product entries. The three early branches only hand off to
    // the next task and leave prices and flag 4 untouched.
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
      logMsg("DDStoreGoogle.m_queryAllInventoryListener.onQueryInventoryFinished(result=" + result.isSuccess() + ", " + inventory + ")");
      checkResultForUnreachable(result);
      if(result.isFailure())
      {
        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
      else if(inventory == null)
      {
        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
      else if(products == null || products.length == 0)
      {
        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
      else
      {
        for(int i = 0; i < products.length; ++i)
        {
          String productId = products[i].id;
          // Products that the result has no details for keep their previous price fields.
          if(!inventory.hasDetails(productId)) continue;

          SkuDetails details = inventory.getSkuDetails(productId);
          products[i].price = details.getPrice();
          products[i].priceMicros = details.getPriceMicros();
          products[i].currencyCode = details.getCurrencyCode();

          logMsg("[" + i + "] " + productId + " = " + products[i].price + " (micro " + products[i].priceMicros + " " + products[i].currencyCode + ")"); 
        }
        // Flag 4 is applied after the loop even if no product had details.
        applyStateFlag(4);

        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
    }
  };

  /**
   * Used by restore. Each product that the inventory shows as owned is validated with isRestore
   * true. Unowned products are skipped.
   */
  IabHelper.QueryInventoryFinishedListener restoreInventoryListener = new IabHelper.QueryInventoryFinishedListener()
  {
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
      logMsg("DDStoreGoogle.m_restoreInventoryListener.onQueryInventoryFinished(result=" + result.isSuccess() + ", " + inventory + ")");
      checkResultForUnreachable(result);
      if(result.isFailure())
      {
        // Failure occurred,
        // we're not doing much here.
        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
      else if(inventory == null)
      {
        // The inventory was null for some reason,
        // we're not doing much here.
        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
      else if(products == null || products.length == 0)
      {
        // For some reason there are no products defined anyway...
        // we're not doing much here.
        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
      else
      {
        for(int i = 0; i < products.length; ++i)
        {
          String productId = products[i].id;
          if(!inventory.hasPurchase(productId)) continue;

          final Purchase purchase = inventory.getPurchase(productId);

          // Send each owned purchase for validation as a restored purchase.
          logMsg("[" + i + "] " + productId + " sent for validation...");
          // Validation also stores the purchase in transientPurchases, so a restored product can
          // be consumed later by its index.
          validatePurchaseInline(purchase, true);
        }

        if(!pendingTasks.isEmpty())
        {
          taskRunning = true;
          DCCore.runOnUiThread(pendingTasks.remove());
        }
        else
        {
          taskRunning = false;
        }
      }
    }
  };

  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
  {
    // Handles the outcome of launchPurchaseFlow, delivered through activityResult. On success, the
    // returned developer payload must equal the random payload made in buy before validation
    // starts.
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
      logMsg("DDStoreGoogle.m_purchaseFinishedListener.onIabPurchaseFinished(result=" + result.isSuccess() + ", " + purchase + ")");
      checkResultForUnreachable(result);
      if(result.isSuccess())
      {
        // The purchase completed successfully. Verify the payload to
        // make sure that it's the same as what we sent out. 
        String inspectedPayload = purchase.getDeveloperPayload();
        if(inspectedPayload.equals(pendingPayload))
        {
          logMsg("[" + getProductIndex(purchase.getSku()) + "] " + purchase.getSku() + " sent for validation...");
          validatePurchaseInline(purchase, false);
        }
        else
        {
          // The payloads didn't match. We cannot be sure the user has purchased the item,
          // so callback with an error code.
          doPurchaseError(purchase.getSku(), -1003);
        }
        pendingProductId = null;
      }
      else if(result.isFailure())
      {
        // The purchase was cancelled or failed.
        switch(result.getResponse())
        {
          // Code 7 does not clear pendingProductId, so AlreadyPurchasedChecker can still use it if
          // the result carries no purchase. taskRunning is still true here, so enqueueTask only
          // queues the checker. The hand-off at the end of this method then starts it.
          case 7:
            // Ok, it's been already purchased by the user;
            // this isn't an error because we just need to require some validation.
            AlertDialog.Builder builder = new AlertDialog.Builder(DCCore.getInstance().getActivity());
            builder.setTitle("Purchase");
            builder.setMessage("This item has already been purchased on your account. The existing purchase will now be revalidated.");
            builder.setCancelable(false);
            logMsg("DDStoreGoogle.checkPurchaseAlreadyBought(" + purchase + ")");
            enqueueTask(new AlreadyPurchasedChecker(DDStoreGoogle.this, purchase, builder));
            break;
          // Any other failure sends back an error event.
          default:
            if(purchase != null)
            {
              doPurchaseError(purchase.getSku(), result.getResponse());              
            }
            else
            {
              doPurchaseError(pendingProductId, result.getResponse());
            }
            pendingProductId = null;
            break;
        }
      }

      // The payload is cleared on every outcome, so a later result cannot match an old payload.
      pendingPayload = null;

      if(!pendingTasks.isEmpty())
      {
        taskRunning = true;
        DCCore.runOnUiThread(pendingTasks.remove());
      }
      else
      {
        taskRunning = false;
      }
    }
  };

  // Called when consumption is complete
  IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
  {
    // The consume result only updates the unavailable flag. Its only other effect is to hand off
    // to the next task.
    @Override
    public void onConsumeFinished(final Purchase purchase, final IabResult result)
    {
      checkResultForUnreachable(result);
      logMsg("DDStoreGoogle.m_consumeFinishedListener.onConsumeFinished(" + purchase + ", result=" + result.isSuccess() + ")");

      if(!pendingTasks.isEmpty())
      {
        taskRunning = true;
        DCCore.runOnUiThread(pendingTasks.remove());
      }
      else
      {
        taskRunning = false;
      }
    }
  };

  
  
  
  // Internal helper used in binding calls.
  IabHelper iabHelper = null;
  /**
   * Holds the product ID of the purchase in progress. buy sets it, and the purchase listener or
   * AlreadyPurchasedChecker clears it.
   */
  String pendingProductId = null; 
  private String pendingPayload = null;

  /**
   * Purchases kept by product index after validation until consume removes them. It is created in
   * setupIAB, so consume and validation need setup to have run.
   */
  SparseArray<Purchase> transientPurchases = null;

  /**
   * Tasks waiting for the current billing operation to finish. Each one is started only from a
   * completion listener or from enqueueTask.
   */
  ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
  /**
   * True from the moment a task starts until a completion listener finds the queue empty.
   */
  boolean                         taskRunning  = false;

  @Override
  protected String convertProductID(String in)
  {
    // For example, "Gem_Pack" becomes "gem_pack".
    return in.toLowerCase();
  }

  @Override
  public void buy(int productIndex)
  {
    logMsg("DDStoreGoogle.buy(" + productIndex + ")");
    // If purchasing is not possible yet, setup is retried and this buy request is dropped, not
    // queued.
    if(!canPurchase())
    {
      retrySetup();
    }
    else
    {
      // Retrieve an instance of the activity
      final DCCore core = DCCore.getInstance();
      final String productId = getProductID(productIndex);
      final Activity activity = core.getActivity();
      enqueueTask(new Runnable()
      {
        @Override
        public void run()
        {
          // The payload is built when the task runs, not when buy is called, so it matches what
          // the purchase listener will compare.
          pendingProductId = productId;
          SecureRandom random = new SecureRandom();
          pendingPayload = "";
          final int length = 64;
          for (int i = 0; i < length; ++i)
          {
              // The 64 characters each fall in the code range 48 to 89, because nextInt(42) gives
              // 0 to 41. For example, 17 gives 65, which is 'A'.
              int nextChar = 48 + random.nextInt(10 + 26 + 6);
              pendingPayload += (char)nextChar;
          }
          // Launch the purchase UI flow.
          // We will be notified of completion by the purchaseFinishedListener
          iabHelper.launchPurchaseFlow(activity, productId, "inapp", 100001, purchaseFinishedListener, pendingPayload);          
        }
      });
    }
  }

  @Override
  public void consume(int productIndex)
  {
    logMsg("DDStoreGoogle.consume(" + productIndex + ")");
    if(!canPurchase())
    {
      retrySetup();
    }
    else
    {
      Purchase purchase = transientPurchases.get(productIndex);
      if(purchase != null)
      {
        // Consume the stored purchase for this product.
        logMsg("Consuming transient purchase... (" + purchase + ")");
        // The entry is removed before the consume is queued, so a second consume for the same
        // index finds nothing and does nothing.
        transientPurchases.remove(productIndex);
        final Purchase purchaseToDestroy = purchase;
        enqueueTask(new Runnable()
        {
          @Override
          public void run()
          {
            iabHelper.consumeAsync(purchaseToDestroy, consumeFinishedListener);
          }
        });
      }
    }
  }

  public void activityResult(final int requestCode, final int resultCode, final Intent data)
  {
    logMsg("DDStoreGoogle.activityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    // Passes the purchase screen's result to the helper, which completes the purchase flow started
    // in buy.
    iabHelper.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void setupIAB()
  {
    logMsg("DDStoreGoogle.setupIAB()");

    // Setup the billing service.
    DCCore core = DCCore.getInstance();
    String licenseKey = ((DCLicensingGoogle)core.getDCLicensing()).getLicenseKey();
    iabHelper = new IabHelper(core.getActivity(), licenseKey);
    iabHelper.initialize();
    // Setup finishes asynchronously. Flag 1 marks success and flag 8 marks failure.
    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    {
      @Override
      public void onIabSetupFinished(IabResult result)
      {
        logMsg("onIabSetupFinished(success=" + result.isSuccess() + ")");
        if(result.isSuccess())
        {
          applyStateFlag(1);
        }
        else
        {
          applyStateFlag(8);          
        }
      }
    });

    // Initialize the transient purchases collection.
    transientPurchases = new SparseArray<>();
  }

  @Override
  protected void restore()
  {
    logMsg("DDStoreGoogle.restore()");
    enqueueTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Execute the inventory query with the restore listener.
          iabHelper.queryInventoryAsync(restoreInventoryListener);
        }
        catch(Exception e)
        {
        }
      }
    });
  }

  @Override
  protected void queryAllProducts()
  {
    logMsg("DDStoreGoogle.queryAllProducts()"); 
    final List<String> skus = new ArrayList<>();
    for(DDStore.Product product : products)
    {
      skus.add(product.id);
    }
    enqueueTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The product IDs are collected before queuing, so the query uses the product list as it
          // was at call time.
          iabHelper.querySkuDetailsAsync(skus, queryInventoryListener);
        }
        catch(Exception e)
        {
        }
      }
    });
  }

  void validatePurchaseInline(final Purchase purchase, final boolean isRestore)
  {
    logMsg("DDStoreGoogle.validatePurchase(" + purchase + ")");
    String productId = purchase.getSku();
    // The purchase is filed under its product index, so consume(index) can later find and consume
    // it.
    transientPurchases.put(getProductIndex(productId), purchase);
    Product product = getProduct(productId);
    // Price and currency come from the product entry. They are set only if queryAllProducts has
    // already filled them in.
    doValidatePurchase(null, productId, purchase.getOriginalJson(), purchase.getDeveloperPayload(), purchase.getSignature(), product.priceMicros, product.currencyCode, isRestore);
  }

  // Updates the unavailable flag from a result's response code.
  void checkResultForUnreachable(IabResult result)
  {
    logMsg("checkResultForUnreachable(" + result + ")");
    // Response 3 sets flag 8. Responses 5 and 6 leave flag 8 as it is. Success or any other
    // response clears it.
    if(!result.isSuccess())
    {
      switch(result.getResponse())
      {
        case 3:
          applyStateFlag(8);
          return;
        case 5:
        case 6:
          return;
        default:
          break;
      }
    }
    removeStateFlag(8);
  }

  private void enqueueTask(Runnable task)
  {
    // The task starts at once only when nothing is queued and nothing is running. Otherwise a
    // completion listener starts it later in the order it arrived.
    if(pendingTasks.isEmpty() && !taskRunning)
    {
      taskRunning = true;
      DCCore.runOnUiThread(task);
    }
    else
    {
      pendingTasks.add(task);
    }
  }
}
