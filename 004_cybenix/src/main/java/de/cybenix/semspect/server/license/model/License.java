package de.cybenix.semspect.server.license.model;

import static de.cybenix.semspect.server.license.claims.LicenseClaims.SEPARATOR;

import java.util.Objects;
import java.util.OptionalInt;

import de.cybenix.semspect.server.license.errors.LicenseException;
import de.cybenix.semspect.server.license.errors.LicenseKeyException;

import lombok.SneakyThrows;

/**
 * Immutable license scope. Instances come only from create or parse, and both validate before
 * returning.
 */
public class License {

  /**
   * Contains the supported license version
   */
  public static final String SUPPORTED_VERSION = "C";
  private final String version;
  private final DistributionType distribution;
  private final FeatureSet featureSet;
  private final int sessions;

  private License(String version, DistributionType distribution, FeatureSet featureSet, int sessions) {
    this.version = version;
    this.distribution = distribution;
    this.featureSet = featureSet;
    this.sessions = sessions;
  }

  /**
   * Creates a new Instance of the license class and validates the input.
   *
   * @param version     of the license.
   * @param dist        type of the license.
   * @param featureSet  of the license.
   * @param nOfSessions in use.
   * @return validated license instance.
   * @throws LicenseException    if the license has an unsupported version.
   * @throws LicenseKeyException if the license features does not match or the number of
   *                             sessions is invalid
   */
  public static License create(String version, DistributionType dist, FeatureSet featureSet, int nOfSessions) throws LicenseException, LicenseKeyException {
    License license = new License(version, dist, featureSet, nOfSessions);
    license.validate();
    return license;
  }

  /**
   * Parses a license scope string to a License object and validates the input
   *
   * @param scope that contains the license information as a string.
   * @return License
   * @throws LicenseException    if the license has a wrong format or an invalid version
   * @throws LicenseKeyException if the distribution type, the feature set or the number of sessions is invalid
   *                             or the license features do not match
   */
  @SneakyThrows
  public static License parse(String scope) {
    // This splits on a literal hyphen, so a negative count like "C-RDF-SERVER--1" gives five parts
    // and fails here as a format error.
    String[] scopeParts = scope.split("-");
    if (scopeParts.length != 4) {
      throw new LicenseException("Invalid scope " + scope);
    }
    String ver = scopeParts[0];
    String strSessions = scopeParts[3];

    DistributionType dist;
    try {
      // valueOf is case-sensitive, so "rdf" is rejected.
      dist = DistributionType.valueOf(scopeParts[1]);
    } catch (IllegalArgumentException e) {
      throw new LicenseKeyException("Invalid distribution type " + scope);
    }

    FeatureSet featureSet;
    try {
      featureSet = FeatureSet.valueOf(scopeParts[2]);
    } catch (IllegalArgumentException e) {
      throw new LicenseKeyException("Invalid feature set " + scope);
    }

    int sessions;
    try {
      // Non-numeric and int-overflowing counts land here; zero means unlimited.
      sessions = Integer.parseInt(strSessions);
    } catch (NumberFormatException e) {
      throw new LicenseKeyException("Invalid number of sessions " + scope);
    }

    // Example: "C-RDF-SERVER-5" gives an RDF server license with five sessions.
    return License.create(ver, dist, featureSet, sessions);
  }

  public String getVersion() {
    return version;
  }

  public DistributionType getDistribution() {
    return distribution;
  }

  public FeatureSet getFeatureSet() {
    return featureSet;
  }

  /**
   * Returns the number of sessions in use as OptionalInt as there may be no restriction on the number of sessions
   * (unlimited). Requires FeatureSet to be {@link FeatureSet#SERVER}
   *
   * @return as OptionalInt or an empty OptionalInt if there are an unlimited number of sessions.
   */
  public OptionalInt getSessions() {
    // Zero is stored for unlimited; validate ensures every non-SERVER license takes this branch.
    if (sessions == 0) {
      return OptionalInt.empty();
    }
    return OptionalInt.of(sessions);
  }

  /**
   * Converts the License to a String representation
   *
   * @return license to string
   */
  public String toScopeString() {
    // Inverse of parse: create("C", RDF, SERVER, 5) renders as "C-RDF-SERVER-5".
    return String.join(SEPARATOR, version, distribution.name(), featureSet.name(), "" + sessions);
  }

  private void validate() throws LicenseException, LicenseKeyException {
    // The version is checked first, so an unsupported version reports LicenseException even when
    // the session count is also invalid.
    if (!SUPPORTED_VERSION.equals(version)) {
      throw new LicenseException("Incompatible license version. Version " + version);
    }
    if (sessions < 0) {
      throw new LicenseKeyException("Number of sessions cannot be less than 0.");
    }
    if (featureSet != FeatureSet.SERVER && sessions != 0) {
      throw new LicenseKeyException("Sessions only allowed for " + FeatureSet.SERVER);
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
        featureSet == license.featureSet;
  }

  @Override
  public int hashCode() {
    return Objects.hash(version, distribution, featureSet, sessions);
  }

  @Override
  public String toString() {
    return toScopeString();
  }
}
