/*
 * Builds the success or failure JSON for a payment call and hands it as a string to
 * UnityPlayer.UnitySendMessage, always addressed to the same game object and method. The key is
 * echoed back unchanged in either kind of message. A JSON error is only logged, and then no
 * message reaches Unity.
 */
package net.talveren.gamelib.ggllibraryunity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each payment result to Unity as one JSON message:
 * {"key":..., "result":"success", "data":{...}} or
 * {"key":..., "result":"failure", "code":..., "message":...}.
 */
public class UnityMessageSender {
	private static final String TAG = "UnityMessageSender";
	/** The game object and its method that receive the payment results. */
	static final String GAME_OBJECT = "PaymentCallback";
	static final String METHOD = "OnPaymentMessage";

	/**
	 * @param data the result, or null when there is none.
	 */
	public static void sendSuccessMessage(String key, JSONObject data) {
		try {
			JSONObject message = new JSONObject();
			message.put("key", key);
			message.put("result", "success");
			// With null data the success message has no "data" field.
			if (data != null) {
				message.put("data", data);
			}
			send(message);
		} catch (JSONException e) {
			Log.e(TAG, "sendSuccessMessage failed. key[" + key + "]");
		}
	}

	public static void sendFailureMessage(String key, int code, String message) {
		try {
			JSONObject failure = new JSONObject();
			failure.put("key", key);
			failure.put("result", "failure");
			failure.put("code", code);
			// A null message leaves the "message" field out, since Android's JSONObject.put
			// removes a key given null.
			failure.put("message", message);
			send(failure);
		} catch (JSONException e) {
			Log.e(TAG, "sendFailureMessage failed. key[" + key + "]");
		}
	}

	private static void send(JSONObject message) {
		// Unity delivers the string as the single argument of the named method on the named game
		// object.
		UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
	}
}
