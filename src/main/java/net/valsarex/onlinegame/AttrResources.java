/*
 * Empty final class; it declares no attribute constants or members.
 */
package net.valsarex.onlinegame;

public final class AttrResources {
}
