/*
 * Stand-in for the payment library (a billing service): the external user registered.
 */
package net.talveren.gamelib.payment;

import org.json.JSONObject;

public class Xuid {
    private final JSONObject json;

    public Xuid(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
