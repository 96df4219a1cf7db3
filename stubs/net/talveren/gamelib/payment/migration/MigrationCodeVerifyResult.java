/*
 * Stand-in for the payment library (a billing service): a verified migration code, as JSON.
 */
package net.talveren.gamelib.payment.migration;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrationCodeVerifyResult {
    private final JSONObject json;

    public MigrationCodeVerifyResult(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getMigrationCode() {
        return json.optString("migration_code");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
