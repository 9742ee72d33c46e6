package de.cybenix.util;

public class JavaVersion {

	/**
	 * Returns the major version of the current JRE, as reported by
	 * {@link Runtime.Version}.
	 *
	 * @return the major version of the current JRE
	 */
	public static Integer javaMajorVersion() {
		// The first version component is the feature release, e.g. 17 for 17.0.2.
		return Runtime.version().version().get(0);
	}

}
