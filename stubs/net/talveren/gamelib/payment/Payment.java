/*
 * Stand-in for the payment library (a billing service). No server is asked: everything is kept in
 * memory and every answer is built from the calls made so far, synchronously.
 */
package net.talveren.gamelib.payment;

import android.app.Activity;
import android.util.Base64;

import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.talveren.gamelib.payment.migration.MigrationCodeVerifyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_BAD_REQUEST = 400;
    /** Age under which purchases need a caution until the limit is lifted. */
    public static final int ADULT_AGE = 20;

    private static Payment sInstance;

    private final String gameKey;
    private final String uuid = UUID.randomUUID().toString();
    private boolean authorized;
    private JSONObject xuid;
    private String age;
    private boolean limitLifted;
    private String migrationCode;
    private String migrationPassword;

    private Payment(String gameKey) {
        this.gameKey = gameKey;
    }

    public static void initialize(Activity activity, String serverUrl, String gameKey, Map<String, String> options) {
        sInstance = new Payment(gameKey);
    }

    public static Payment getInstance() {
        return sInstance;
    }

    public void authorize(String payload, PaymentListener<Void> listener) {
        authorized = true;
        listener.onSuccess(null);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void resetAuthorization() {
        authorized = false;
    }

    public String getUuid() {
        return uuid;
    }

    /** HMAC-SHA1 of the content with the game key, in Base64. */
    public String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(gameKey.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public void registerXuid(String userId, String userName, PaymentListener<Void> listener) {
        try {
            xuid = new JSONObject().put("user_id", userId).put("user_name", userName);
        } catch (JSONException e) {
            listener.onError(ERROR_BAD_REQUEST, e.getMessage());
            return;
        }
        listener.onSuccess(null);
    }

    public void queryXuid(PaymentListener<Xuid> listener) {
        queryXuid(0, listener);
    }

    public void queryXuid(int retryCount, PaymentListener<Xuid> listener) {
        if (xuid == null) {
            listener.onError(ERROR_NOT_FOUND, "No user registered");
        } else {
            listener.onSuccess(new Xuid(xuid));
        }
    }

    public void registerAge(boolean empty, String value, PaymentListener<Void> listener) {
        age = empty ? null : value;
        listener.onSuccess(null);
    }

    public void verifyAge(PaymentListener<AgeVerification> listener) {
        try {
            listener.onSuccess(new AgeVerification(new JSONObject()
                    .put("age", age == null ? "" : age).put("limited", isLimited())));
        } catch (JSONException e) {
            listener.onError(ERROR_BAD_REQUEST, e.getMessage());
        }
    }

    /** True for a registered age under ADULT_AGE whose limit was not lifted. */
    public boolean isLimited() {
        try {
            return age != null && !limitLifted && Integer.parseInt(age) < ADULT_AGE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void liftLimit(PaymentListener<Void> listener) {
        limitLifted = true;
        listener.onSuccess(null);
    }

    public void requestMigrationCode(int lifetime, PaymentListener<String> listener) {
        migrationCode = UUID.randomUUID().toString().substring(0, 8);
        migrationPassword = null;
        listener.onSuccess(migrationCode);
    }

    public void registerMigrationPassword(String password, PaymentListener<Void> listener) {
        if (migrationCode == null) {
            listener.onError(ERROR_NOT_FOUND, "No migration code requested");
            return;
        }
        migrationPassword = password;
        listener.onSuccess(null);
    }

    public void verifyMigrationCode(String code, String password, PaymentListener<MigrationCodeVerifyResult> listener) {
        if (code == null || !code.equals(migrationCode) || migrationPassword == null
                || !migrationPassword.equals(password)) {
            listener.onError(ERROR_BAD_REQUEST, "Wrong migration code or password");
            return;
        }
        try {
            listener.onSuccess(new MigrationCodeVerifyResult(new JSONObject()
                    .put("migration_code", code).put("uuid", uuid).toString()));
        } catch (JSONException e) {
            listener.onError(ERROR_BAD_REQUEST, e.getMessage());
        }
    }

    public void requestMigration(MigrationCodeVerifyResult result, PaymentListener<Void> listener) {
        if (!result.getMigrationCode().equals(migrationCode)) {
            listener.onError(ERROR_BAD_REQUEST, "Migration code not verified");
            return;
        }
        migrationCode = null;
        listener.onSuccess(null);
    }
}
