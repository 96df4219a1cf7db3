/*
 * Stand-in for the payment library (a billing service): the answer to an order query.
 */
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.payment.PaymentListener;

public interface OrderListener extends PaymentListener<Order> {
    void onNeedCautionBeforePurchase(Order order);
}
