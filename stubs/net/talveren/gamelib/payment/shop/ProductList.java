/*
 * Stand-in for the payment library (a billing service): the products on sale.
 */
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.payment.EntryResult;

import org.json.JSONObject;

public class ProductList extends EntryResult {
    public ProductList(JSONObject entry) {
        super(entry);
    }
}
