package de.cybenix.util;

/**
 * Pure text helpers for turning arbitrary strings (titles, etc.) into URL-safe slugs.
 */
@SuppressWarnings("unused")
public class Slugs {

	/**
	 * Default character strip pattern for URL <em>segments</em>
	 */
	public static final String SEGMENT_STRIP_PATTERN = "[^a-z0-9_\\-.]";

	/**
	 * Unlike the segment pattern, this keeps '+' and strips '_'.
	 */
	public static final String SCHEME_STRIP_PATTERN = "[^a-z0-9+\\-.]";

	/**
	 * Converts an arbitrary string to a URL slug: lower-case, hyphen-separated, no special chars.<br>
	 * Does not check for collisions &mdash; the caller is responsible for that.
	 *
	 * @param raw           the input string (may be null / blank)
	 * @param fallback      returned when the cleaned slug would be empty
	 * @param stripAllowed  regex of characters to strip
	 * @return              the slug, or <tt>fallback</tt> if it would be empty
	 */
	public static String slugify(String raw, String fallback, String stripAllowed) {
		// Null, empty or whitespace-only input returns the fallback directly.
		if (raw == null || raw.trim().isEmpty()) return fallback;
		// The order matters. Whitespace turns into hyphens before stripping, so word gaps survive,
		// and collapsing runs after stripping joins hyphens left adjacent by removed characters.
		// Example: "  Hello,  World! " becomes "hello-world". Lower-casing follows the default
		// locale.
		String s = raw.toLowerCase()
				.trim()
				.replaceAll("\\s+", "-")
				.replaceAll(stripAllowed, "")        // strip disallowed chars
				.replaceAll("-+", "-")               // collapse double hyphens
				.replaceAll("^[\\-.]+|[\\-.]+$", ""); // trim leading/trailing separators
		return s.isEmpty() ? fallback : s;
	}
}
