/*
 * Drives UnityPluginPayment through its public calls and checks every reply it sends to Unity,
 * which under Robolectric shows up in the log under the tag "Unity". setUp builds an activity and
 * an initialized bridge. answer then parses exactly one logged reply per call. The tests share
 * static state: the Shop paid flag and the two debug switches. They also lean on order: a query
 * made before its register or purchase step is expected to fail.
 */
package net.talveren.gamelib.ggllibraryunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import net.talveren.gamelib.payment.internal.shop.PurchaseSettings;
import net.talveren.gamelib.payment.shop.Shop;
import net.torbetec.tenmega.SusanooActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginPaymentTest {
	private UnityPluginPayment bridge;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(SusanooActivity.class).setup().get();
		bridge = new UnityPluginPayment();
		// Only an initialized instance answers at all. authorizationNeedsInitializePayment shows
		// that a bare instance sends nothing and returns null or false.
		bridge.initializePayment(activity, "https://payment.invalid/", "game-key", new HashMap<String, String>());
		// Clearing here means answer's count of exactly one message covers only what the test
		// itself triggers.
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		// These flags live in static fields, so a test that sets them would change the outcome of
		// later tests unless they are reset here.
		Shop.setPaid(false);
		bridge.debugSetForceFailPurchaseCommit(false);
		bridge.debugSetSkipConsumePurchase(false);
	}

	/** The one message Unity got since the last call, checked for its key and result. */
	private static JSONObject answer(String key, String result) throws Exception {
		// Expects exactly one reply per call and clears the log after reading it, so the next
		// answer sees only the next reply. It returns the whole JSON so callers can read "data" or
		// "code".
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		assertEquals(1, logs.size());
		String msg = logs.get(0).msg;
		assertTrue(msg.startsWith(UnityMessageSender.GAME_OBJECT + "." + UnityMessageSender.METHOD + ": "));
		// Takes the text after the first ": ", which is the JSON body following the
		// GAME_OBJECT.METHOD prefix checked above.
		JSONObject json = new JSONObject(msg.substring(msg.indexOf(": ") + 2));
		assertEquals(key, json.getString("key"));
		assertEquals(result, json.getString("result"));
		ShadowLog.clear();
		return json;
	}

	@Test
	public void authorizationNeedsInitializePayment() throws Exception {
		// Uses a separate instance that never had initializePayment called on it. The shared
		// bridge from setUp would already be initialized.
		UnityPluginPayment idle = new UnityPluginPayment();
		idle.authorize("payload");
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		assertFalse(idle.isAuthorized());
		assertNull(idle.getUuid());
		assertNull(idle.sign("content"));

		bridge.authorize("payload");
		answer("payment_initialized", "success");
		assertTrue(bridge.isAuthorized());
		assertNotNull(bridge.getUuid());
		assertNotNull(bridge.sign("content"));
		// resetAuthorization drops the state that authorize set up, so isAuthorized turns false
		// again.
		bridge.resetAuthorization();
		assertFalse(bridge.isAuthorized());
	}

	@Test
	public void xuidIsRegisteredThenQueried() throws Exception {
		// Querying before any registration fails. After registerXuid, both queryXuid() and the int
		// overload succeed, returning user_id and user_name respectively.
		bridge.queryXuid();
		answer("queryXUserId", "failure");
		bridge.registerXuid("u1", "Taro");
		answer("registerXUserID", "success");
		bridge.queryXuid();
		assertEquals("u1", answer("queryXUserId", "success").getJSONObject("data").getString("user_id"));
		bridge.queryXuid(3);
		assertEquals("Taro", answer("queryXUserId", "success").getJSONObject("data").getString("user_name"));
	}

	@Test
	public void ageLimitAndItsCaution() throws Exception {
		// Registering age "15" with false makes verifyAge report limited. Orders are then flagged
		// need_caution until liftLimit is called.
		bridge.registerAge(false, "15");
		answer("registerAge", "success");
		bridge.verifyAge();
		JSONObject entry = answer("verifyAge", "success").getJSONObject("data");
		assertEquals("15", entry.getString("age"));
		assertTrue(entry.getBoolean("limited"));
		bridge.queryOrder("gem100");
		assertTrue(answer("queryForOrder", "success").getJSONObject("data").getBoolean("need_caution"));

		bridge.liftLimit();
		answer("queryForLiftLimit", "success");
		bridge.queryOrder("gem100");
		JSONObject order = answer("queryForOrder", "success").getJSONObject("data");
		assertFalse(order.getBoolean("need_caution"));
		assertEquals("gem100", order.getString("product_id"));
	}

	@Test
	public void migrationCodePasswordAndRequest() throws Exception {
		// The migration code returned here is reused below. A wrong password fails, and a
		// successful verify echoes the same code back.
		bridge.requestMigrationCode(60);
		String code = answer("requestMigrationCode", "success").getJSONObject("data").getString("migration_code");
		bridge.registerMigrationPassword("secret");
		answer("registerMigrationPassword", "success");
		bridge.verifyMigrationCode(code, "wrong");
		answer("verifyMigrationCode", "failure");
		bridge.verifyMigrationCode(code, "secret");
		JSONObject verified = answer("verifyMigrationCode", "success").getJSONObject("data");
		assertEquals(code, verified.getString("migration_code"));

		// Text that is not JSON fails with code 0. The verified data, serialized back to JSON, is
		// accepted.
		bridge.requestMigration("not json");
		assertEquals(0, answer("requestMigration", "failure").getInt("code"));
		bridge.requestMigration(verified.toString());
		answer("requestMigration", "success");
	}

	@Test
	public void purchaseFailsUnpaidAndIsRestoredOncePaid() throws Exception {
		bridge.queryProductList();
		answer("queryForProductList", "success");
		String order = "{\"product_id\":\"gem100\",\"purchase_id\":\"p-1\",\"amount\":100}";
		// While Shop is unpaid, the purchase fails with ERROR_UNPAID. It leaves at least one fault
		// record and no unfinished order.
		bridge.submit(order);
		assertEquals(Shop.ERROR_UNPAID, answer("purchase", "failure").getInt("code"));
		bridge.queryFaultReport();
		assertTrue(answer("queryFault", "success").getJSONObject("data").getJSONArray("faults").length() > 0);
		bridge.queryUnfinishedOrder();
		answer("queryUnfinishedOrder", "failure");

		Shop.setPaid(true);
		// Skipping consumption keeps the purchase pending, which is what lets queryUnfinishedOrder
		// find p-1 afterwards.
		bridge.debugSetSkipConsumePurchase(true);
		assertTrue(PurchaseSettings.sSkipConsumePurchase);
		bridge.submit(order);
		answer("purchase", "success");
		bridge.queryUnfinishedOrder();
		assertEquals("p-1", answer("queryUnfinishedOrder", "success").getJSONObject("data").getString("purchase_id"));
		// confirm reports status "true" while the order is pending. One restore succeeds, a second
		// fails with code 17000, and confirm then reports "false".
		bridge.confirmPurchaseTransaction();
		assertEquals("true", answer("confirmPurchaseTransaction", "success").getJSONObject("data").getString("status"));
		bridge.restorePurchaseTransaction();
		answer("restoreOrder", "success");
		bridge.restorePurchaseTransaction();
		assertEquals(17000, answer("restoreOrder", "failure").getInt("code"));
		bridge.confirmPurchaseTransaction();
		assertEquals("false", answer("confirmPurchaseTransaction", "success").getJSONObject("data").getString("status"));

		// Only Shop.REQUEST_CODE_PURCHASE is claimed; any other request code, such as 1, returns
		// false.
		assertTrue(bridge.handleActivityResult(Shop.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, null));
		assertFalse(bridge.handleActivityResult(1, Activity.RESULT_OK, null));
	}

	@Test
	public void forcedCommitFailure() throws Exception {
		Shop.setPaid(true);
		bridge.debugSetForceFailPurchaseCommit(true);
		assertTrue(PurchaseSettings.sForceFailPurchaseCommit);
		// An order holding only product_id is enough to reach the commit step, where the forced
		// failure yields ERROR_COMMIT.
		bridge.submit("{\"product_id\":\"gem100\"}");
		assertEquals(Shop.ERROR_COMMIT, answer("purchase", "failure").getInt("code"));
	}

	@Test
	public void balanceListAndHistory() throws Exception {
		// With -1, the whole balance is returned. A paid purchase of amount 100 raises it by
		// exactly 100, for example from 0 to 100.
		bridge.queryBalance(-1);
		int before = answer("queryBalance", "success").getJSONObject("data").getInt("balance");
		Shop.setPaid(true);
		bridge.submit("{\"product_id\":\"gem100\",\"purchase_id\":\"p-2\",\"amount\":100}");
		answer("purchase", "success");

		bridge.queryBalance(-1);
		assertEquals(before + 100, answer("queryBalance", "success").getJSONObject("data").getInt("balance"));
		// With 7, the reply echoes days_until_expired 7 and a zero balance. The list with 7 is
		// also empty, whereas with -1 it holds at least the new entry.
		bridge.queryBalance(7);
		JSONObject soon = answer("queryBalance", "success").getJSONObject("data");
		assertEquals(7, soon.getInt("days_until_expired"));
		assertEquals(0, soon.getInt("balance"));
		bridge.queryBalanceList(0, 100, -1);
		assertTrue(answer("queryBalanceUntilExpireDate", "success").getJSONObject("data").getJSONArray("balances").length() > 0);
		bridge.queryBalanceList(0, 100, 7);
		assertEquals(0, answer("queryBalanceUntilExpireDate", "success").getJSONObject("data").getJSONArray("balances").length());
		bridge.queryHistory(0, 100);
		assertTrue(answer("queryTransactionHistory", "success").getJSONObject("data").getJSONArray("transactions").length() > 0);
	}
}
