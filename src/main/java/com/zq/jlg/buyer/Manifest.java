/*
 * Empty final class with no members, so nothing in it can be referenced.
 */
package com.zq.jlg.buyer;

public final class Manifest {
}
