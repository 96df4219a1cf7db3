/*
 * Connects a Unity game to the payment library. Each public method forwards a call to Payment,
 * Shop or DepositBook, then turns the listener's answer into a success or failure message sent
 * through UnityMessageSender under a fixed message name. Results that come back as library objects
 * are parsed again from their toString() text into a JSONObject, often cut down to the "entry"
 * child. A parse failure becomes a failure message with code 0. initializePayment must run first
 * because it stores the Activity and the Payment instance; until then, methods backed by Payment
 * do nothing, and some log an error or return null or false. Shop and DepositBook methods do not
 * check mPayment.
 */
package net.talveren.gamelib.ggllibraryunity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

import net.talveren.gamelib.payment.AgeVerification;
import net.talveren.gamelib.payment.Payment;
import net.talveren.gamelib.payment.PaymentListener;
import net.talveren.gamelib.payment.Xuid;
import net.talveren.gamelib.payment.depositbook.Balance;
import net.talveren.gamelib.payment.depositbook.BalanceList;
import net.talveren.gamelib.payment.depositbook.DepositBook;
import net.talveren.gamelib.payment.depositbook.TransactionHistory;
import net.talveren.gamelib.payment.internal.shop.PurchaseSettings;
import net.talveren.gamelib.payment.migration.MigrationCodeVerifyResult;
import net.talveren.gamelib.payment.shop.FaultReport;
import net.talveren.gamelib.payment.shop.Order;
import net.talveren.gamelib.payment.shop.OrderListener;
import net.talveren.gamelib.payment.shop.ProductList;
import net.talveren.gamelib.payment.shop.Shop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared object holds the Activity and the Payment handle used by every bridged call; the
 * Unity side reaches it through instance().
 */
public class UnityPluginPayment {
	private static final String TAG = "UnityPluginPayment";
	private static final boolean LOG_ENABLE = false;

	/**
	 * Created lazily on the first instance() call; the constructor does not set it.
	 */
	private static UnityPluginPayment sUnityPluginPayment = null;
	/**
	 * Replaced on every initializePayment call, even when mPayment already exists, and passed to
	 * Shop by submit, so submit uses the Activity from the latest initializePayment.
	 */
	private Activity mActivity;
	/**
	 * Stays null until the first initializePayment; after that it is never replaced, so later
	 * calls with another server URL or game key do not initialize Payment again.
	 */
	private Payment mPayment = null;

	/**
	 * Returns the same object on every call once created. Objects built through the public
	 * constructor do not share its mPayment.
	 */
	public static UnityPluginPayment instance() {
		if (sUnityPluginPayment == null) {
			sUnityPluginPayment = new UnityPluginPayment();
		}
		return sUnityPluginPayment;
	}

	/**
	 * Only the first call with mPayment still null initializes the library; later calls just
	 * update mActivity.
	 */
	public void initializePayment(Activity activity, final String serverUrl, final String gameKey, final Map<String, String> map) {
		mActivity = activity;
		if (mPayment == null) {
			// Payment.initialize runs before Payment.getInstance, so the instance read on the next
			// line is the one set up with these arguments.
			Payment.initialize(activity, serverUrl, gameKey, map);
			mPayment = Payment.getInstance();
		}
	}

	/**
	 * The outcome is reported under "payment_initialized", not under the method's own name, so the
	 * Unity side must listen for that name. Before initializePayment this does nothing, with no
	 * log and no message.
	 */
	public void authorize(String kgPayload) {
		if (mPayment != null) {
			mPayment.authorize(kgPayload, new PaymentListener<Void>() {

				@Override
				public void onError(int errorCode, String message) {
					// The library's error code and message go through unchanged; only local JSON
					// failures use code 0.
					UnityMessageSender
					        .sendFailureMessage("payment_initialized", errorCode, message);
					return;

				}

				@Override
				public void onSuccess(Void data) {
					UnityMessageSender.sendSuccessMessage("payment_initialized", null);
					return;
				}
			});
		}
	}

	/**
	 * Before initializePayment this does nothing and sends no message; the outcome is reported as
	 * "registerXUserID".
	 */
	public void registerXuid(String userId, String userName) {

		if (mPayment != null) {
			mPayment.registerXuid(userId, userName, new PaymentListener<Void>() {

				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("registerXUserID", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(Void result) {
					UnityMessageSender.sendSuccessMessage("registerXUserID", null);
					return;
				}
			});
		}
	}

	/**
	 * Both arguments go to the library unchanged, and the outcome is reported as "registerAge".
	 * Without mPayment nothing is sent.
	 */
	public void registerAge(boolean empty, String value) {

		if (mPayment != null) {
			mPayment.registerAge(empty, value, new PaymentListener<Void>() {
				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("registerAge", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(Void result) {
					UnityMessageSender.sendSuccessMessage("registerAge", null);
				}
			});
		}

	}

	/**
	 * On success, only the "entry" object of the result's JSON text is sent. If that text is not
	 * JSON or has no "entry" object, getJSONObject throws, and a failure with code 0 and "illegal
	 * response." goes out instead.
	 */
	public void verifyAge() {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
			return;
		}
		mPayment.verifyAge(new PaymentListener<AgeVerification>() {
			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("verifyAge", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(AgeVerification result) {
				JSONObject jsonObject;
				try {
					// For example, result text {"entry":{...}} leads to sending just the {...}
					// part.
					jsonObject = new JSONObject(result.toString());
					jsonObject = jsonObject.getJSONObject("entry");
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("verifyAge", 0, "illegal response.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("verifyAge", jsonObject);
				return;
			}
		});
	}

	/**
	 * Reported to Unity as "queryForLiftLimit", with no payload on success.
	 */
	public void liftLimit() {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
			return;
		}
		mPayment.liftLimit(new PaymentListener<Void>() {
			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryForLiftLimit", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Void nothing) {
				UnityMessageSender.sendSuccessMessage("queryForLiftLimit", null);
				return;
			}
		});
	}

	/**
	 * Returns null when called before initializePayment, so callers must expect null as well as a
	 * real value.
	 */
	public String getUuid() {
		String uuid = null;
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
		} else {
			uuid = mPayment.getUuid();
		}
		return uuid;
	}

	/**
	 * Unlike verifyAge, the whole JSON object from the Xuid text is sent, with no "entry" step.
	 */
	public void queryXuid() {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
			return;
		}
		mPayment.queryXuid(new PaymentListener<Xuid>() {
			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryXUserId", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Xuid xuid) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(xuid.toString());
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryXUserId", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryXUserId", jsonObject);
				return;
			}
		});
	}

	/**
	 * Returns false before initializePayment, which the caller cannot tell apart from a real "not
	 * authorized" answer.
	 */
	public boolean isAuthorized() {
		boolean isAuthorized = false;
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
			return isAuthorized;
		} else {
			isAuthorized = mPayment.isAuthorized();
		}
		return isAuthorized;
	}

	/**
	 * Acts right away with no callback, so no message goes to Unity.
	 */
	public void resetAuthorization() {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
			return;
		}
		mPayment.resetAuthorization();
	}

	/**
	 * Returns the library's signature of content, or null when Payment is not initialized.
	 */
	public String sign(String content) {
		String signed = null;
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
		} else {
			signed = mPayment.sign(content);
		}
		return signed;
	}

	/**
	 * This overload passes retryCount to the library but reports under the same "queryXUserId"
	 * name as the overload without arguments, so Unity cannot tell which call a message answers.
	 */
	public void queryXuid(int retryCount) {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null.");
			return;
		}
		mPayment.queryXuid(retryCount, new PaymentListener<Xuid>() {
			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryXUserId", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Xuid xuid) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(xuid.toString());
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryXUserId", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryXUserId", jsonObject);
				return;
			}
		});
	}

	/**
	 * lifetime goes through unchanged. The plain string result is wrapped as {"migration_code":
	 * result} because the sender takes a JSON object.
	 */
	public void requestMigrationCode(int lifetime) {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null");
			return;
		}
		mPayment.requestMigrationCode(lifetime, new PaymentListener<String>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("requestMigrationCode", errorCode, message);
				return;

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("migration_code", result);
					UnityMessageSender.sendSuccessMessage("requestMigrationCode", jsonObject);
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("requestMigrationCode", 0, "Illegal data.");
					return;
				}
				return;
			}
		});
	}

	/**
	 * The password goes to the library unchanged; success sends no payload.
	 */
	public void registerMigrationPassword(String password) {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null");
			return;
		}

		mPayment.registerMigrationPassword(password, new PaymentListener<Void>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("registerMigrationPassword", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Void nothing) {
				UnityMessageSender.sendSuccessMessage("registerMigrationPassword", null);
				return;
			}
		});
	}

	/**
	 * On success, the full JSON of the verify result is sent. requestMigration later takes a
	 * string and builds a MigrationCodeVerifyResult from it.
	 */
	public void verifyMigrationCode(String code, String password) {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null");
			return;
		}

		mPayment.verifyMigrationCode(code, password, new PaymentListener<MigrationCodeVerifyResult>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("verifyMigrationCode", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(MigrationCodeVerifyResult verifyResult) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(verifyResult.toString());
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("verifyMigrationCode", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("verifyMigrationCode", jsonObject);
				return;
			}
		});
	}

	/**
	 * The MigrationCodeVerifyResult constructor parses result and may throw JSONException. In that
	 * case requestMigration is never called, and a failure with code 0 is sent instead.
	 */
	public void requestMigration(String result) {
		if (mPayment == null) {
			Log.e(TAG, "Payment is null");
			return;
		}

		MigrationCodeVerifyResult codeVerifyResult;
		try {
			codeVerifyResult = new MigrationCodeVerifyResult(result);
			mPayment.requestMigration(codeVerifyResult, new PaymentListener<Void>() {

				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("requestMigration", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(Void nothing) {
					UnityMessageSender.sendSuccessMessage("requestMigration", null);
					return;
				}
			});
		} catch (JSONException e) {
			UnityMessageSender.sendFailureMessage("requestMigration", 0, "Illegal data.");
			return;
		}
	}

	/**
	 * Uses the Shop singleton directly and does not check mPayment; the "entry" object of the
	 * product list is sent.
	 */
	public void queryProductList() {
		Shop.getInstance().queryProductList(new PaymentListener<ProductList>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryForProductList", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(ProductList productList) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(productList.toString());
					jsonObject = jsonObject.getJSONObject("entry");
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryForProductList", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryForProductList", jsonObject);
			}
		});
	}

	/**
	 * productId is copied into a final local so the anonymous listener can read it. Both success
	 * paths report under "queryForOrder" and differ only in need_caution.
	 */
	public void queryOrder(String productId) {
		final String pId = productId;
		Shop.getInstance().queryOrder(productId, new OrderListener() {

			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryForOrder", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Order order) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(order.toString());
					// put replaces any key of the same name from the order text. For example,
					// queryOrder("p1") on the plain success path sends the order fields plus
					// "need_caution": false and "product_id": "p1".
					jsonObject.put("need_caution", false);
					jsonObject.put("product_id", pId);
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryForOrder", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryForOrder", jsonObject);
				return;
			}

			@Override
			public void onNeedCautionBeforePurchase(Order order) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(order.toString());
					jsonObject.put("need_caution", true);
					jsonObject.put("product_id", pId);
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryForOrder", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryForOrder", jsonObject);
				return;
			}
		});
	}

	/**
	 * need_caution is always false here, and purchase_id is filled from order.getPurchaseId(),
	 * which replaces any purchase_id already in the order text.
	 */
	public void queryUnfinishedOrder() {
		Shop.getInstance().queryUnfinishedOrder(new PaymentListener<Order>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryUnfinishedOrder", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Order order) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(order.toString());
					jsonObject.put("need_caution", false);
					jsonObject.put("purchase_id", order.getPurchaseId());
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryUnfinishedOrder", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryUnfinishedOrder", jsonObject);
				return;
			}

		});
	}

	/**
	 * Builds an Order from the JSON string and starts the purchase with the Activity from the
	 * latest initializePayment. The outcome is reported as "purchase", with no payload on success.
	 */
	public void submit(String json) {
		Order order = null;
		try {
			order = new Order(json);
		} catch (JSONException e) {
			Log.e(TAG, "UnityPluginPayment#submit illegal JSON string. json["
			        + json + "]");
		}

		Shop.getInstance().submit(mActivity, order, new PaymentListener<Void>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("purchase", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Void nothing) {
				UnityMessageSender.sendSuccessMessage("purchase", null);
				return;
			}
		});
	}

	/**
	 * Takes the same three values as Activity.onActivityResult and returns Shop's answer
	 * unchanged.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return Shop.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The Boolean result is sent as the string "true" or "false" under the "status" key, not as a
	 * JSON boolean.
	 */
	public void confirmPurchaseTransaction() {
		Shop.getInstance().confirmPurchaseTransaction(new PaymentListener<Boolean>() {

			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("confirmPurchaseTransaction", errorCode, message);
				return;
			}

			// This listener method has no @Override annotation, unlike most in this class, so a
			// mismatched signature would not be caught at compile time.
			public void onSuccess(Boolean status) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					if (status) {
						jsonObject.put("status", "true");
					} else {
						jsonObject.put("status", "false");
					}

				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("confirmPurchaseTransaction", 0, "Illegal data.");
					return;
				}

				UnityMessageSender.sendSuccessMessage("confirmPurchaseTransaction", jsonObject);
			}
		});
	}

	/**
	 * A false result is sent as a failure with code 17000 and "There is no remain order", so Unity
	 * sees success only when a remaining order exists.
	 */
	public void restorePurchaseTransaction() {
		Shop.getInstance().restorePurchaseTransaction(new PaymentListener<Boolean>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("restoreOrder", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(Boolean hasRemainOrder) {
				if (hasRemainOrder) {
					UnityMessageSender.sendSuccessMessage("restoreOrder", null);
				} else {
					UnityMessageSender.sendFailureMessage("restoreOrder", 17000, "There is no remain order");
				}
				return;
			}
		});
	}

	/**
	 * The "entry" object of the fault report is sent as "queryFault"; a report without it becomes
	 * a failure with code 0.
	 */
	public void queryFaultReport() {
		Shop.getInstance().queryFaultReport(new PaymentListener<FaultReport>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryFault", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(FaultReport report) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(report.toString());
					jsonObject = jsonObject.getJSONObject("entry");
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryFault", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryFault", jsonObject);
				return;
			}
		});
	}

	/**
	 * -1 picks the DepositBook overload without a day argument. Any other value, including 0 or
	 * other negatives, goes to the overload that takes daysUntilExpired. For example,
	 * queryBalance(-1) calls queryBalance(listener), and queryBalance(30) calls queryBalance(30,
	 * listener). Both branches send the "entry" object as "queryBalance".
	 */
	public void queryBalance(int daysUntilExpired) {
		if (daysUntilExpired == -1) {
			DepositBook.getInstance().queryBalance(new PaymentListener<Balance>() {

				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("queryBalance", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(Balance balance) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(balance.toString());
						jsonObject = jsonObject.getJSONObject("entry");
					} catch (JSONException e) {
						UnityMessageSender.sendFailureMessage("queryBalance", 0, "Illegal data.");
						return;
					}
					UnityMessageSender.sendSuccessMessage("queryBalance", jsonObject);
					return;
				}
			});

		} else {
			DepositBook.getInstance().queryBalance(daysUntilExpired, new PaymentListener<Balance>() {

				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("queryBalance", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(Balance balance) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(balance.toString());
						jsonObject = jsonObject.getJSONObject("entry");
					} catch (JSONException e) {
						UnityMessageSender.sendFailureMessage("queryBalance", 0, "Illegal data.");
						return;
					}
					UnityMessageSender.sendSuccessMessage("queryBalance", jsonObject);
					return;
				}
			});

		}
	}

	/**
	 * The same -1 rule as queryBalance picks between the two overloads. offset and limit go
	 * through unchanged in both branches, and both report under "queryBalanceUntilExpireDate".
	 */
	public void queryBalanceList(int offset, int limit, int daysUntilExpired) {
		if (daysUntilExpired == -1) {
			DepositBook.getInstance().queryBalanceList(offset, limit, new PaymentListener<BalanceList>() {
				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(BalanceList list) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(list.toString());
						jsonObject = jsonObject.getJSONObject("entry");
					} catch (JSONException e) {
						UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", 0, "Illegal data.");
						return;
					}
					UnityMessageSender.sendSuccessMessage("queryBalanceUntilExpireDate", jsonObject);
					return;
				}
			});
		} else {
			DepositBook.getInstance().queryBalanceList(offset, limit, daysUntilExpired, new PaymentListener<BalanceList>() {
				@Override
				public void onError(int errorCode, String message) {
					UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", errorCode, message);
					return;
				}

				@Override
				public void onSuccess(BalanceList list) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(list.toString());
						jsonObject = jsonObject.getJSONObject("entry");
					} catch (JSONException e) {
						UnityMessageSender.sendFailureMessage("queryBalanceUntilExpireDate", 0, "Illegal data.");
						return;
					}
					UnityMessageSender.sendSuccessMessage("queryBalanceUntilExpireDate", jsonObject);
					return;
				}
			});

		}

	}

	/**
	 * offset and limit go to DepositBook unchanged. The "entry" object of the history is sent as
	 * "queryTransactionHistory".
	 */
	public void queryHistory(int offset, int limit) {
		DepositBook.getInstance().queryHistory(offset, limit, new PaymentListener<TransactionHistory>() {

			@Override
			public void onError(int errorCode, String message) {
				UnityMessageSender.sendFailureMessage("queryTransactionHistory", errorCode, message);
				return;
			}

			@Override
			public void onSuccess(TransactionHistory transactionHistory) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(transactionHistory.toString());
					jsonObject = jsonObject.getJSONObject("entry");
				} catch (JSONException e) {
					UnityMessageSender.sendFailureMessage("queryTransactionHistory", 0, "Illegal data.");
					return;
				}
				UnityMessageSender.sendSuccessMessage("queryTransactionHistory", jsonObject);
			}
		});
	}

	/** デバッグ用 */
	public void debugSetForceFailPurchaseCommit(boolean flg) {
		// Writes a static field of PurchaseSettings, so the value is shared by the whole process
		// and stays until it is set again.
		PurchaseSettings.sForceFailPurchaseCommit = flg;
	}

	/** デバッグ用 */
	public void debugSetSkipConsumePurchase(boolean flg) {
		// Like the method above, this changes a static PurchaseSettings field for the whole
		// process until it is set again.
		PurchaseSettings.sSkipConsumePurchase = flg;
	}

	@SuppressWarnings("unused")
	private final String KEY_PAYLOAD = "payload";

	/**
	 * Sets nothing; mActivity and mPayment keep their defaults until initializePayment runs.
	 */
	public UnityPluginPayment() {
	}
}
