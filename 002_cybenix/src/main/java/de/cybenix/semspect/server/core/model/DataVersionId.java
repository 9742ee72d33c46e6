/*
 * Data-version id that wraps another Category2 and forwards its string form and ordering to it,
 * while equality, hashing and toString use the wrapper itself.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;

public class DataVersionId implements DataVersionIdentity {
	private final Category2 dataVersionId;

	public DataVersionId( Category2 dataVersionId) { this.dataVersionId = dataVersionId; }

	@Override
	public boolean equals( final Object o) {
		if ( this == o) return true;
		// Requires the exact same class, so a DataVersionId never equals the plain id it wraps,
		// even though both give the same asString.
		if ( o == null || getClass() != o.getClass()) return false;
		final DataVersionId that = (DataVersionId)o;
		return Objects.equals( dataVersionId, that.dataVersionId);
	}


	@Override
	public int hashCode() {
		return Objects.hash( dataVersionId);
	}


	@Override
	public String toString() {
		return new StringJoiner(", ", DataVersionId.class.getSimpleName() + "[", "]")
				.add("dataVersionId=" + dataVersionId)
				.toString();
	}



	@Override
	public String asString() {
		return dataVersionId.asString();
	}


	public int compareToId( @Nonnull final Category2 databaseId) {
		// Ordering is that of the wrapped id, compared against the argument as given.
		return dataVersionId.compareTo( databaseId);
	}


	@Override
	public int compareTo( @Nonnull final Category2 other) {
		return compareToId( other);
	}
}
