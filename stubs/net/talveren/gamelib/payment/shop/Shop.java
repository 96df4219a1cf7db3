/*
 * Stand-in for the payment library's shop (a billing service). Nothing is paid unless a test
 * calls setPaid(true): until then every purchase fails and nothing is left to restore.
 */
package net.talveren.gamelib.payment.shop;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

import net.talveren.gamelib.payment.Payment;
import net.talveren.gamelib.payment.PaymentListener;
import net.talveren.gamelib.payment.depositbook.DepositBook;
import net.talveren.gamelib.payment.internal.shop.PurchaseSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {
    public static final int REQUEST_CODE_PURCHASE = 10001;
    public static final int ERROR_BAD_ORDER = 400;
    public static final int ERROR_UNPAID = 402;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_CANCELED = 499;
    public static final int ERROR_COMMIT = 500;

    private static final Shop sInstance = new Shop();
    private static boolean sPaid = false;

    private Order unfinished;
    private final JSONArray faults = new JSONArray();

    public static Shop getInstance() {
        return sInstance;
    }

    /** For tests only: whether the store takes the payment. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public void queryProductList(PaymentListener<ProductList> listener) {
        try {
            listener.onSuccess(new ProductList(new JSONObject().put("products", new JSONArray())));
        } catch (JSONException e) {
            listener.onError(ERROR_BAD_ORDER, e.getMessage());
        }
    }

    public void queryOrder(String productId, OrderListener listener) {
        Order order;
        try {
            order = new Order(new JSONObject().put("product_id", productId)
                    .put("purchase_id", UUID.randomUUID().toString()).toString());
        } catch (JSONException e) {
            listener.onError(ERROR_BAD_ORDER, e.getMessage());
            return;
        }
        Payment payment = Payment.getInstance();
        if (payment != null && payment.isLimited()) {
            listener.onNeedCautionBeforePurchase(order);
        } else {
            listener.onSuccess(order);
        }
    }

    public void queryUnfinishedOrder(PaymentListener<Order> listener) {
        if (unfinished == null) {
            listener.onError(ERROR_NOT_FOUND, "No unfinished order");
        } else {
            listener.onSuccess(unfinished);
        }
    }

    public void submit(Activity activity, Order order, PaymentListener<Void> listener) {
        if (order == null) {
            listener.onError(ERROR_BAD_ORDER, "No order");
        } else if (!sPaid) {
            addFault(order.getProductId(), ERROR_UNPAID, "Payment was not made");
            listener.onError(ERROR_UNPAID, "Payment was not made");
        } else if (PurchaseSettings.sForceFailPurchaseCommit) {
            addFault(order.getProductId(), ERROR_COMMIT, "Purchase commit failed");
            listener.onError(ERROR_COMMIT, "Purchase commit failed");
        } else {
            DepositBook.getInstance().credit(order);
            if (PurchaseSettings.sSkipConsumePurchase) {
                unfinished = order;
            }
            listener.onSuccess(null);
        }
    }

    private void addFault(String productId, int code, String message) {
        try {
            faults.put(new JSONObject().put("product_id", productId).put("code", code)
                    .put("message", message));
        } catch (JSONException e) {
            // the fault goes unreported
        }
    }

    /** True for the result of the purchase screen, which this shop handles; a cancel is a fault. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PURCHASE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            addFault(null, ERROR_CANCELED, "Purchase canceled");
        }
        return true;
    }

    /** Whether a purchase is waiting to be finished. */
    public void confirmPurchaseTransaction(PaymentListener<Boolean> listener) {
        listener.onSuccess(unfinished != null);
    }

    /** Finishes the waiting purchase, if any. */
    public void restorePurchaseTransaction(PaymentListener<Boolean> listener) {
        boolean hasRemainOrder = unfinished != null;
        unfinished = null;
        listener.onSuccess(hasRemainOrder);
    }

    public void queryFaultReport(PaymentListener<FaultReport> listener) {
        try {
            listener.onSuccess(new FaultReport(new JSONObject().put("faults", faults)));
        } catch (JSONException e) {
            listener.onError(ERROR_BAD_ORDER, e.getMessage());
        }
    }
}
