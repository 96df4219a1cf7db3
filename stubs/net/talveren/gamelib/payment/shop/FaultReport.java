/*
 * Stand-in for the payment library (a billing service): the purchases that failed.
 */
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.payment.EntryResult;

import org.json.JSONObject;

public class FaultReport extends EntryResult {
    public FaultReport(JSONObject entry) {
        super(entry);
    }
}
