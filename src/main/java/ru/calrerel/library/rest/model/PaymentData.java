/*
 * Gson wrapper whose "payments" array maps to a list of Payment items.
 */
package ru.calrerel.library.rest.model;

import java.util.List;

public class PaymentData {
    public List<Payment> payments;
}
