/*
 * Session id wrapping another Category2. Its string form, equality and ordering all forward to the
 * wrapped id.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

import javax.annotation.Nonnull;

public class SessionIdImpl implements SessionIdentity {
	private final Category2 delegate;


	public SessionIdImpl( Category2 delegate) { this.delegate = delegate; }

	@Override
	public String asString() {
		return delegate.asString();
	}


	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		if ( o == null || getClass() != o.getClass()) return false;
		final SessionIdImpl that = (SessionIdImpl)o;
		// Calls equals on the delegate directly, so a null delegate would fail here.
		return delegate.equals( that.delegate);
	}


	@Override
	public int hashCode() {
		return Objects.hash( delegate);
	}

	@Override
	public String toString() {
		return "SessionIdImpl{" + "delegate=" + delegate + '}';
	}


	public int compareToId( @Nonnull final Category2 databaseId) {
		// Ordering is that of the wrapped id against the argument as given.
		return delegate.compareTo( databaseId);
	}


	@Override
	public int compareTo( @Nonnull final Category2 other) {
		return compareToId( other);
	}
}
