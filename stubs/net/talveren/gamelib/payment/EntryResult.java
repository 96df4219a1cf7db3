/*
 * Stand-in for the payment library (a billing service): a result whose JSON text carries its
 * content under "entry".
 */
package net.talveren.gamelib.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryResult {
    protected final JSONObject entry;

    protected EntryResult(JSONObject entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("entry", entry).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
