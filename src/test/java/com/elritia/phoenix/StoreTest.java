/*
 * Tests DDStoreGoogle the way the engine uses it on a launched game, with its billing helper's
 * hooks supplying catalogue details, owned purchases and whether a purchase is paid. Each test
 * creates the store after Game.clearCalls, so Game.calls holds only what the store sent to the
 * engine. The asserts read state flags, purchase errors and validation lines from those calls,
 * together with the purchase screens and dialogs shown on the activity.
 */
package com.elritia.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.store.billing.iab.IabResult;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The store, started as the engine starts it on the launched game, over the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	/**
	 * Installs the store package before the launch so setup can succeed; the tests then address
	 * the products by lower-cased ids, so "Coins" is referred to as coins.
	 */
	private static DDStoreGoogle store(String... ids)
	{
		Game.install("com.android.vending");
		Game.start();
		Game.clearCalls();
		DDStoreGoogle store = DDStoreGoogle.createInstance();
		store.setProducts(ids);
		return(store);
	}

	private static List<String> calls(String prefix)
	{
		// Keeps the recorded calls that start with the prefix, in the order they were made.
		return(Game.calls().stream().filter(call -> call.startsWith(prefix)).collect(Collectors.toList()));
	}

	private static IntentForResult screen()
	{
		// Takes the next screen started for a result on the launched activity, or null when there
		// is none, so a second call does not see the same screen.
		return(shadowOf(Game.controller.get()).getNextStartedActivityForResult());
	}

	private static void answer(IntentForResult screen, Intent data)
	{
		// Always answers RESULT_OK; whether the purchase succeeds depends on the data and on the
		// helper's paying setting.
		shadowOf(Game.controller.get()).receiveResult(screen.intent, Activity.RESULT_OK, data);
	}

	/**
	 * Builds a regex for a validation call in which the payload is quoted literally. For example,
	 * valid("coins", "old", "0 null false") matches "nativeValidatePurchase null coins
	 * {…"developerPayload":"old"…} old X 0 null false", where X is any single token without
	 * spaces.
	 */
	private static String valid(String sku, String payload, String tail)
	{
		String p = Pattern.quote(payload);
		return("nativeValidatePurchase null " + sku + " \\{.*\"developerPayload\":\"" + p + "\".*\\} " + p + " \\S+ " + tail);
	}

	@Test
	public void setupNeedsThePlayStoreWithoutWhichBuyOnlyRetries()
	{
		Game.start();
		Game.clearCalls();
		DDStoreGoogle store = DDStoreGoogle.createInstance();
		assertFalse(store.canPurchase());
		// Without the store package, buy opens no screen; the flag sequence 8, 0, 8 shows setup
		// failing again when buy retries it.
		store.buy(0);
		assertNull(screen());
		assertEquals(Arrays.asList("nativeSetStateFlags 8", "nativeSetStateFlags 0", "nativeSetStateFlags 8"), calls("nativeSetStateFlags"));

		// A store created with the package installed reaches state 1 and can purchase.
		assertTrue(store().canPurchase());
		assertEquals(Arrays.asList("nativeSetStateFlags 1"), calls("nativeSetStateFlags"));
	}

	@Test
	public void pricesOfTheCatalogueFillTheProducts()
	{
		DDStoreGoogle store = store("Coins", "Gems");
		// Only coins gets catalogue details, so gems keeps a null price, and the state ends at 5
		// after the query, not 1.
		store.iabHelper.addSkuDetails("coins", "$0.99", 990000, "USD");
		store.queryAllProducts();
		DDStore.Product coins = store.getProduct("coins");
		assertEquals("$0.99 990000 USD", coins.price + " " + coins.priceMicros + " " + coins.currencyCode);
		assertNull(store.getProduct("gems").price);
		List<String> flags = calls("nativeSetStateFlags");
		assertEquals("nativeSetStateFlags 5", flags.get(flags.size() - 1));
	}

	@Test
	public void buyOpensThePurchaseScreenWhoseAnswerReachesTheEngine()
	{
		DDStoreGoogle store = store("Coins", "Gems");
		store.iabHelper.addSkuDetails("coins", "$0.99", 990000, "USD");
		store.queryAllProducts();
		store.buy(0);
		IntentForResult screen = screen();
		assertEquals(100001, screen.requestCode);
		// The purchase screen carries a 64-character payload, and an unpaid answer with no data
		// reports error 1 for coins.
		assertEquals(64, screen.intent.getStringExtra("payload").length());
		answer(screen, null);
		assertEquals(Arrays.asList("nativePurchaseError coins 1"), calls("nativePurchase"));

		Game.clearCalls();
		// When paid, the same answer becomes a single validation call carrying the catalogue's
		// micros and currency; the final false marks it as a purchase rather than a restore.
		store.iabHelper.setPaying(true);
		store.buy(0);
		screen = screen();
		answer(screen, null);
		List<String> calls = calls("nativeValidatePurchase");
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).matches(valid("coins", screen.intent.getStringExtra("payload"), "990000 USD false")));

		store.buy(1);
		// An answer whose payload does not match the one sent is reported as error -1003.
		answer(screen(), new Intent().putExtra("payload", "forged"));
		assertEquals(Arrays.asList("nativePurchaseError gems -1003"), calls("nativePurchase"));
	}

	@Test
	public void anOwnedProductIsRevalidatedOnceTheUserConfirms()
	{
		DDStoreGoogle store = store("Coins");
		store.iabHelper.addPurchase("coins", "old");
		// For an owned product, buy shows a confirmation dialog instead of the purchase screen,
		// and nothing is validated yet.
		store.buy(0);
		assertNull(screen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase", shadowOf(dialog).getTitle());
		assertTrue(calls("nativeValidatePurchase").isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirmation's work runs from the main looper, so the looper must be idled before
		// the validation call appears; with no catalogue details, the micros and currency are 0
		// and null.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls("nativeValidatePurchase").get(0).matches(valid("coins", "old", "0 null false")));
	}

	@Test
	public void consumeUsesUpAValidatedPurchaseOnce()
	{
		DDStoreGoogle store = store("Coins");
		store.iabHelper.setPaying(true);
		store.buy(0);
		answer(screen(), null);
		// Clears the buy's calls so only what the two consumes send is counted.
		Game.clearCalls();
		store.consume(0);
		store.consume(0);
		// One consume answered; the purchase is no longer owned, so buying opens the screen again.
		assertEquals(Arrays.asList("nativeSetStateFlags 1"), Game.calls());
		store.buy(0);
		assertNotNull(screen());
	}

	@Test
	public void restoreValidatesEachOwnedProductOfTheList()
	{
		DDStoreGoogle store = store("Coins", "Gems", "Gold");
		for (String sku : new String[] {"coins", "gold", "other"})
		{
			store.iabHelper.addPurchase(sku, "p");
		}
		// Only coins and gold are both owned and listed, so the other product and the unowned gems
		// are skipped; the validations come in list order, and true marks them as restores.
		store.restore();
		List<String> calls = calls("nativeValidatePurchase");
		assertEquals(2, calls.size());
		assertTrue(calls.get(0).matches(valid("coins", "p", "0 null true")));
		assertTrue(calls.get(1).matches(valid("gold", "p", "0 null true")));
	}

	@Test
	public void queuedTasksStartInOrderAndAnOwnedPurchaseGoneFromTheInventoryIsAnError()
	{
		DDStoreGoogle store = store("A", "B");
		store.iabHelper.addPurchase("b", "p");
		// The restore and the first buy run first; the purchase screen stays open while later
		// tasks wait in the queue.
		store.restore();
		store.buy(0);
		IntentForResult screen = screen();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Queued behind the open purchase screen: buying the owned b, then consuming it.
		store.buy(1);
		store.consume(1);
		assertEquals(2, store.pendingTasks.size());
		answer(screen, null);
		// b answers "owned", its check is queued behind the consume, which removes b first.
		assertEquals(Arrays.asList("nativePurchaseError a 1", "nativePurchaseError b 0"), calls("nativePurchase"));
		// No new dialog appears for b, and afterwards the queue is empty with no task running.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(store.pendingTasks.isEmpty());
		assertFalse(store.taskRunning);
	}

	@Test
	public void response3MarksTheStoreUnavailable5And6LeaveItAndSuccessClearsIt()
	{
		DDStoreGoogle store = store();
		Game.clearCalls();
		// Result 3 moves the state from 1 to 9; results 5 and 6 send nothing and leave the store
		// unavailable; result 0 brings the state back to 1.
		store.checkResultForUnreachable(new IabResult(3, "unavailable"));
		store.checkResultForUnreachable(new IabResult(5, "developer error"));
		store.checkResultForUnreachable(new IabResult(6, "error"));
		assertFalse(store.canPurchase());
		store.checkResultForUnreachable(new IabResult(0, "ok"));
		assertTrue(store.canPurchase());
		assertEquals(Arrays.asList("nativeSetStateFlags 9", "nativeSetStateFlags 1"), Game.calls());
	}
}
