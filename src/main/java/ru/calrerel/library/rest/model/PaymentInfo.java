/*
 * Plain model holding a code, a status text and two payment-availability flags.
 */
package ru.calrerel.library.rest.model;

public class PaymentInfo {
    public int code;
    public boolean canPayByKassa;
    public boolean canPayByKassaAndroid;
    public String status;
}
