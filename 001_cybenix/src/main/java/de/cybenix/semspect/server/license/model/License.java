/*
 * Immutable license built from a scope string of four hyphen-separated parts: version,
 * distribution type, feature set and session count. parse converts each part and passes the values
 * to create, which builds the object and validates it, so every instance from either factory has
 * passed validation. toScopeString rebuilds the scope, and equals and hashCode compare all four
 * fields.
 */
package de.cybenix.semspect.server.license.model;

import de.cybenix.semspect.server.license.exceptions.InvalidLicenseException;
import de.cybenix.semspect.server.license.exceptions.InvalidScopeException;

import java.util.Objects;
import java.util.OptionalInt;

public class License {

	/**
	 * This is the only version that validate accepts.
	 */
	public static final String VERSION = "C";

	private final String version;
	private final DistributionType distribution;
	private final FeatureSet features;
	/**
	 * Zero means no session count, and getSessions reports that as empty.
	 */
	private final int sessions;

	private License(String version, DistributionType distribution,
			FeatureSet features, int sessions) {
		this.version = version;
		this.distribution = distribution;
		this.features = features;
		this.sessions = sessions;
	}

	public static License create(String version, DistributionType distribution,
			FeatureSet features, int sessions)
			throws InvalidScopeException, InvalidLicenseException {

		License license = new License(version, distribution, features, sessions);

		license.validate();

		return license;
	}

	public static License parse(String rawScope)
			throws InvalidScopeException, InvalidLicenseException {
		// Splitting on every hyphen means no part may contain one, so an extra or missing hyphen
		// fails the length check.
		String[] parts = rawScope.split("-");
		if (parts.length != 4) {
			throw new InvalidScopeException("Invalid scope " + rawScope);
		}
		String version = parts[0];
		String rawSessions = parts[3];

		DistributionType type = null;
		try {
			// valueOf needs the exact constant name and is case-sensitive.
			type = DistributionType.valueOf(parts[1]);
		} catch (IllegalArgumentException ex) {
			throw new InvalidLicenseException(
				"Invalid distribution type " + rawScope);
		}

		FeatureSet feats = null;
		try {
			feats = FeatureSet.valueOf(parts[2]);
		} catch (IllegalArgumentException ex) {
			throw new InvalidLicenseException("Invalid feature set " + rawScope);
		}

		int sessions = 0;
		try {
			// A non-numeric count fails here, while a negative count parses and is rejected later
			// in validate.
			sessions = Integer.parseInt(rawSessions);
		} catch (NumberFormatException ex) {
			throw new InvalidLicenseException(
				"Invalid number of sessions " + rawScope);
		}

		return create(version, type, feats, sessions);
	}

	public String getVersion() {
		return version;
	}

	public DistributionType getDistribution() {
		return distribution;
	}

	public FeatureSet getFeatures() {
		return features;
	}

	public OptionalInt getSessions() {
		return sessions == 0 ? OptionalInt.empty() : OptionalInt.of(this.sessions);
	}

	public String toScopeString() {
		// Zero is written as "0", so parsing this string gives back an equal license.
		return String.join("-", version, distribution.name(), features.name(),
			"" + sessions);
	}

	private void validate() throws InvalidScopeException, InvalidLicenseException {

		if (!VERSION.equals(version)) {
			throw new InvalidScopeException(
				"Incompatible license version. Version " + version);
		}

		if (sessions < 0) {
			throw new InvalidLicenseException(
				"Number of sessions cannot be less than 0.");
		}
		// Only the SERVER feature set may carry a nonzero count, so 3 sessions with any other
		// feature set is rejected.
		if (features != FeatureSet.SERVER && sessions != 0) {
			throw new InvalidLicenseException(
				"Sessions only allowed for " + FeatureSet.SERVER);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		License license = (License) o;
		return sessions == license.sessions &&
				Objects.equals(version, license.version) &&
				distribution == license.distribution &&
				features == license.features;
	}

	@Override
	public int hashCode() {
		return Objects.hash(version, distribution, features, sessions);
	}

	@Override
	public String toString() {
		return this.toScopeString();
	}
}
