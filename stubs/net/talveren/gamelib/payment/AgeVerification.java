/*
 * Stand-in for the payment library (a billing service): the age registered and whether the
 * purchase limit for minors applies.
 */
package net.talveren.gamelib.payment;

import org.json.JSONObject;

public class AgeVerification extends EntryResult {
    public AgeVerification(JSONObject entry) {
        super(entry);
    }
}
