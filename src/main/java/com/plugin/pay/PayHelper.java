/*
 * Declares an empty payment helper type with no fields or methods.
 */
package com.plugin.pay;

public class PayHelper {

}
