/*
 * Access levels. READ_WRITE covers READ requests, but READ does not cover READ_WRITE requests.
 */
package de.cybenix.utils.transaction;

public enum TransactionType {
    READ, READ_WRITE
}
