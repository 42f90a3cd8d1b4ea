/*
 * Checks the user's owned items again after a purchase attempt returned response code 7, then
 * feeds the owned purchase into validation. It runs as a task from the store's queue. It queries
 * the inventory through the store's billing helper, then finds the SKU, taken from the returned
 * purchase or, failing that, from the store's pending product. If that SKU is owned, a dialog is
 * shown and validation starts when OK is pressed. Otherwise a purchase error is reported. Like
 * every store callback, it ends by starting the next queued task.
 */
package com.elritia.phoenix;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.store.billing.iab.IabHelper;
import com.store.billing.iab.IabResult;
import com.store.billing.iab.Inventory;
import com.store.billing.iab.Purchase;

final class AlreadyPurchasedChecker implements Runnable
{
  private final Purchase purchase;
  private final AlertDialog.Builder dialogBuilder;
  final DDStoreGoogle store;

  AlreadyPurchasedChecker(final DDStoreGoogle store, final Purchase purchase, final AlertDialog.Builder dialogBuilder)
  {
    this.store = store;
    this.purchase = purchase;
    this.dialogBuilder = dialogBuilder;
  }

  @Override
  public final void run()
  {
    try
    {
      // The query is asynchronous, so the task queue stays blocked (taskRunning true) until this
      // listener hands off at its end.
      store.iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
      {
        @Override
        public final void onQueryInventoryFinished(final IabResult result, final Inventory inventory)
        {
          store.checkResultForUnreachable(result);
          if(inventory != null)
          {
            // The purchase object here is whatever the failed purchase result carried, and it may
            // be null. If it is null, the branch below uses pendingProductId instead; the purchase
            // listener leaves that field set for response code 7.
            if(purchase != null)
            {
              // Check to see if the inventory already contains the purchase details.
              if(inventory.hasPurchase(purchase.getSku()))
              {
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                  @Override
                  public final void onClick(DialogInterface dialog, int which)
                  {
                    dialog.dismiss();
                    // The inventory's own record is validated as a new purchase (isRestore false),
                    // not the object from the failed result.
                    store.validatePurchaseInline(inventory.getPurchase(purchase.getSku()), false);
                  }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
              }
              else
              {
                // The purchase reported itself as already owned,
                // but the item was not found in the query result.
                store.doPurchaseError(purchase.getSku(), result.getResponse());
              }
            }
            else
            {
              if(inventory.hasPurchase(store.pendingProductId))
              {
                final Purchase ownedPurchase = inventory.getPurchase(store.pendingProductId);
                // The field is cleared only after the owned purchase is captured, because the
                // click handler uses the captured local, not the field.
                store.pendingProductId = null;
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                  @Override
                  public final void onClick(DialogInterface dialog, int which)
                  {
                    dialog.dismiss();
                    store.validatePurchaseInline(ownedPurchase, false);
                  }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
              }
              else
              {
                store.doPurchaseError(store.pendingProductId, result.getResponse());
              }
            }
          }
          else
          {
            store.doPurchaseError(store.pendingProductId, result.getResponse());
          }

          // The hand-off runs on every inventory outcome. If no task is waiting, taskRunning is
          // cleared so that the next enqueueTask call runs at once.
          if(!store.pendingTasks.isEmpty())
          {
            store.taskRunning = true;
            DCCore.runOnUiThread(store.pendingTasks.remove());
          }
          else
          {
            store.taskRunning = false;
          }          
        }
      });
    }
    catch(Exception e)
    {
      // This is reached only if starting the query throws. The pending product is reported with
      // response code -1.
      store.doPurchaseError(store.pendingProductId, -1);     
    }
  }
}
