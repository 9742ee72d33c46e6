/*
 * Holds one backend data version string. Equality, hash code and toString depend only on that
 * field, and the setter returns this so calls can chain.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public class InitAnswerDTO implements DataTransferObject {
	private String backendDataVersion;

	public String getBackendDataVersion() {
		return backendDataVersion;
	}

	public InitAnswerDTO setBackendDataVersion(String backendDataVersion) {
		this.backendDataVersion = backendDataVersion;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals
		// an InitAnswerDTO, even with the same version.
		if (o == null || getClass() != o.getClass()) return false;
		final InitAnswerDTO that = (InitAnswerDTO) o;
		return Objects.equals(backendDataVersion, that.backendDataVersion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(backendDataVersion);
	}

	@Override
	public String toString() {
		return "InitAnswerDTO{" +
				"backendDataVersion='" + backendDataVersion + '\'' +
				'}';
	}
}
