/*
 * Declares an empty final class with no fields or methods.
 */
package net.valsarex.onlinegamewithbilling;

public final class Placeholder {
}
