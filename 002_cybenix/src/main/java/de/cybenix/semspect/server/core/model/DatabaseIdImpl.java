/*
 * Database id wrapping another Category2. Its string form and ordering come from the wrapped id,
 * and equality requires the same wrapper class.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;

public class DatabaseIdImpl implements DatabaseIdentity {
	private final Category2 databaseId;

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	DatabaseIdImpl( Category2 databaseId) { this.databaseId = databaseId; }

	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		if ( o == null || getClass() != o.getClass()) return false;
		final DatabaseIdImpl that = (DatabaseIdImpl)o;
		return Objects.equals( databaseId, that.databaseId);
	}


	@Override
	public int hashCode() {
		return Objects.hash( databaseId);
	}


	@Override
	public String toString() {
		return new StringJoiner(", ", DatabaseIdImpl.class.getSimpleName() + "[", "]")
				.add("databaseId=" + databaseId)
				.toString();
	}


	@Override
	public String asString() {
		return databaseId.asString();
	}


	public int compareToId( @Nonnull final Category2 databaseId) {
		// The parameter shadows the field, hence the explicit this to reach the wrapped id.
		return this.databaseId.compareTo( databaseId);
	}


	@Override
	public int compareTo( @Nonnull final Category2 other) {
		return compareToId( other);
	}
}
