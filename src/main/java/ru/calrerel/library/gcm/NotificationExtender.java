/*
 * Declares the class NotificationExtender, which has no fields or methods.
 */
package ru.calrerel.library.gcm;

public class NotificationExtender {

}
