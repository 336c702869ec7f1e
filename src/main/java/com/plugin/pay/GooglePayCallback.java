/*
 * Empty class with no members, used only as the type of GooglePayHelper's callback field.
 */
package com.plugin.pay;

public class GooglePayCallback {
}
