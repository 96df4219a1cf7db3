/*
 * Stand-in for the payment library (a billing service): an order, as JSON.
 */
package net.talveren.gamelib.payment.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    final JSONObject json;

    public Order(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getPurchaseId() {
        return json.optString("purchase_id");
    }

    public String getProductId() {
        return json.optString("product_id");
    }

    /** What the order credits to the deposit book. */
    public int getAmount() {
        return json.optInt("amount");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
