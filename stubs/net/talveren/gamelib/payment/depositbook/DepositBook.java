/*
 * Stand-in for the payment library's deposit book (a billing service): the credits of the paid
 * purchases, kept in memory. Each credit expires EXPIRY_DAYS after its purchase.
 */
package net.talveren.gamelib.payment.depositbook;

import java.util.ArrayList;
import java.util.List;

import net.talveren.gamelib.payment.PaymentListener;
import net.talveren.gamelib.payment.shop.Order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositBook {
    public static final int EXPIRY_DAYS = 180;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final DepositBook sInstance = new DepositBook();

    private final List<JSONObject> credits = new ArrayList<JSONObject>();

    public static DepositBook getInstance() {
        return sInstance;
    }

    /** Books a paid order. */
    public void credit(Order order) {
        try {
            credits.add(new JSONObject().put("purchase_id", order.getPurchaseId())
                    .put("product_id", order.getProductId()).put("amount", order.getAmount())
                    .put("expires", System.currentTimeMillis() + EXPIRY_DAYS * DAY));
        } catch (JSONException e) {
            // nothing booked
        }
    }

    /** The credits expiring within the days given, or all of them for -1. */
    private List<JSONObject> expiringWithin(int days) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        long limit = System.currentTimeMillis() + days * DAY;
        for (JSONObject credit : credits) {
            if (days == -1 || credit.optLong("expires") <= limit) {
                found.add(credit);
            }
        }
        return found;
    }

    private static JSONArray page(List<JSONObject> list, int offset, int limit) {
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    public void queryBalance(PaymentListener<Balance> listener) {
        queryBalance(-1, listener);
    }

    public void queryBalance(int daysUntilExpired, PaymentListener<Balance> listener) {
        int balance = 0;
        for (JSONObject credit : expiringWithin(daysUntilExpired)) {
            balance += credit.optInt("amount");
        }
        try {
            listener.onSuccess(new Balance(new JSONObject().put("balance", balance)
                    .put("days_until_expired", daysUntilExpired)));
        } catch (JSONException e) {
            listener.onError(0, e.getMessage());
        }
    }

    public void queryBalanceList(int offset, int limit, PaymentListener<BalanceList> listener) {
        queryBalanceList(offset, limit, -1, listener);
    }

    public void queryBalanceList(int offset, int limit, int daysUntilExpired, PaymentListener<BalanceList> listener) {
        try {
            listener.onSuccess(new BalanceList(new JSONObject().put("balances",
                    page(expiringWithin(daysUntilExpired), offset, limit))));
        } catch (JSONException e) {
            listener.onError(0, e.getMessage());
        }
    }

    public void queryHistory(int offset, int limit, PaymentListener<TransactionHistory> listener) {
        try {
            listener.onSuccess(new TransactionHistory(new JSONObject().put("transactions",
                    page(credits, offset, limit))));
        } catch (JSONException e) {
            listener.onError(0, e.getMessage());
        }
    }
}
