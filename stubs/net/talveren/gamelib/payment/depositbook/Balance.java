/*
 * Stand-in for the payment library (a billing service): the balance of the deposit book.
 */
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.payment.EntryResult;

import org.json.JSONObject;

public class Balance extends EntryResult {
    public Balance(JSONObject entry) {
        super(entry);
    }
}
