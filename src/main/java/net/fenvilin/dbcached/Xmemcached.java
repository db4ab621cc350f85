/*
 * Declares an empty class with no fields or methods.
 */
package net.fenvilin.dbcached;

public class Xmemcached {
}
