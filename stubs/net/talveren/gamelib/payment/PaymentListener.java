/*
 * Stand-in for the payment library (a billing service): the result of an asynchronous call.
 */
package net.talveren.gamelib.payment;

public interface PaymentListener<T> {
    void onError(int errorCode, String message);

    void onSuccess(T result);
}
