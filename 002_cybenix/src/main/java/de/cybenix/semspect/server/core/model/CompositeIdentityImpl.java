/*
 * Id made of a scope and a prefix. Equality and hashing use both parts, while ordering compares
 * the joined string forms.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class CompositeIdentityImpl implements CompositeIdentity {
	private final ScopedId scope;
	private final PrefixId prefix;


	public CompositeIdentityImpl( final ScopedId scope, final PrefixId prefix) {
		this.scope = scope;
		this.prefix = prefix;
	}


	// the default scope is left out of the string form
	@Override
	public String asString() {
		// For prefix "p" and a non-default scope "s" the result is "p|s"; with the default scope
		// it is just "p".
		if (scope.isDefaultScope()) {
			return prefix.asString();
		} else {
			return prefix.asString() + "|" + scope.asString();
		}
	}


	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		if ( o == null || getClass() != o.getClass()) return false;
		final CompositeIdentityImpl that = (CompositeIdentityImpl)o;
		return Objects.equals( scope, that.scope) && Objects.equals( prefix, that.prefix);
	}


	@Override
	public int hashCode() {
		return Objects.hash( scope, prefix);
	}


	/**
	 * Compares lexicographically by string form, so a default-scoped id sorts as if it were its
	 * bare prefix.
	 */
	public int compareToId( @Nonnull final Category2 databaseId) {
		return this.asString().compareTo( databaseId.asString() );
	}


	@Override
	public String toString() {
		return asString();
	}


	@Override
	public int compareTo( @Nonnull final Category2 other) {
		return compareToId( other);
	}

}
