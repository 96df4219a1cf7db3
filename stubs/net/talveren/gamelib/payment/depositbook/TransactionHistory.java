/*
 * Stand-in for the payment library (a billing service): the purchases booked.
 */
package net.talveren.gamelib.payment.depositbook;

import net.talveren.gamelib.payment.EntryResult;

import org.json.JSONObject;

public class TransactionHistory extends EntryResult {
    public TransactionHistory(JSONObject entry) {
        super(entry);
    }
}
