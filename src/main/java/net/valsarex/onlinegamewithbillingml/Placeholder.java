/*
 * Declares an empty final class with no fields or methods.
 */
package net.valsarex.onlinegamewithbillingml;

public final class Placeholder {
}
