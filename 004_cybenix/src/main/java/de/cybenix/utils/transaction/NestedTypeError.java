/*
 * Error thrown when a nested begin needs more than the outer transaction's type allows.
 */
package de.cybenix.utils.transaction;

public class NestedTypeError extends Error {
	public NestedTypeError() {
		super("Parent transaction type not sufficient. Change parent's transaction type to suffice your needs.");
	}
}
