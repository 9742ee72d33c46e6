package de.cybenix.utils.version;

import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Pattern;

/**
 * A simple version for containing version information.
 */
public class Version {
	/**
	 * Matched against the whole input, so "1.2" and "1.2.3-beta" are both rejected.
	 */
	private static final String VERSION_PATTERN = "(\\d+)\\.(\\d+)\\.(\\d+)";

	/**
	 * The input string as given, kept alongside the parsed numbers.
	 */
	private final String version;
	private final int major, minor, patch;

	Version(String version, int major, int minor, int patch) {
		this.version = version;
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static Version parse(String input) {
		var matcher = Pattern.compile(VERSION_PATTERN).matcher(input);

		if (!matcher.matches()) {
			// Throws Error, so catch blocks for Exception do not catch a bad version string.
			throw new Error("Version string " + input + " did not match pattern " + VERSION_PATTERN);
		}

		// Integer.parseInt throws NumberFormatException for a group beyond int range, e.g.
		// 99999999999.0.0.
		int major = Integer.parseInt(matcher.group(1));
		int minor = Integer.parseInt(matcher.group(2));
		int patch = Integer.parseInt(matcher.group(3));

		return new Version(input, major, minor, patch);
	}

	public String getVersion() {
		return version;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	public boolean isMajor(int major) {
		return this.major == major;
	}

	public boolean isMajorMinor(int major, int minor) {
		return isMajor(major) && this.minor == minor;
	}

	public boolean isExactly(int major, int minor, int patch) {
		return isMajorMinor(major, minor) && this.patch == patch;
	}

	public boolean isMajorAtLeast(int major) {
		return this.major >= major;
	}

	public boolean isAtLeast(int major, int minor) {
		// For 2.0.x against (1, 5), 2 > 1 passes; for 1.4.x against (1, 5), the majors are equal
		// and 4 >= 5 fails.
		return this.major > major || (isMajor(major) && this.minor >= minor);
	}

	/**
	 * For 1.3.0 against (1, 2, 9), minor 3 > 2 passes even though patch 0 < 9.
	 */
	public boolean isAtLeast(int major, int minor, int patch) {
		return this.major > major
				|| (isMajor(major) && this.minor > minor)
				|| (isMajorMinor(major, minor) && this.patch >= patch);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Version version1 = (Version) o;
		// The raw string is compared too, so "01.2.3" and "1.2.3" have equal numbers but are not
		// equal.
		return major == version1.major && minor == version1.minor && patch == version1.patch && Objects.equals(version, version1.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(version, major, minor, patch);
	}

	@Override
	public String toString() {
		// Shows only the original string, not the parsed numbers.
		return new StringJoiner(", ", Version.class.getSimpleName() + "[", "]")
				.add("version='" + version + "'")
				.toString();
	}
}
