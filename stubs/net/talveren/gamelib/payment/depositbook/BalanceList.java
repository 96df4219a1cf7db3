/*
 * Stand-in for the payment library (a billing service): the credits in the deposit book.
 */
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.payment.EntryResult;

import org.json.JSONObject;

public class BalanceList extends EntryResult {
    public BalanceList(JSONObject entry) {
        super(entry);
    }
}
