/*
 * Decides whether a URL or host name is allowed by a list of host entries. matchesUrl drops the
 * query and fragment, parses the rest as a URI and passes its host to matchesHost. matchesHost
 * lowercases both sides and converts them to ASCII with IDN, then compares them exactly or by
 * subdomain suffix. An unparsable URI or a host that IDN rejects yields false, not an exception.
 */
package de.cybenix.semspect.server.core.support.verification;

import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

/**
 * Small helper for host-based whitelist matching.
 * <br>Whitelist entries can be:
 * <ul>
 * <li>exactly <code>example.com</code> - only <code>example.com</code></li>
 * <li><code>*.example.com</code> - subdomains and the apex domain itself</li>
 * <li><code>*</code> - matches all hosts</li>
 * </ul>
 * <br>Matching is done against the "host" part of a source-url without scheme.
 */
public class HostWhitelist {

    public static boolean matchesUrl(Collection<String> allowedHosts, String sourceUrl) {
        if (sourceUrl == null || sourceUrl.isBlank()) {
            return false;
        }

        try {
            // remove query and fragment
            String normalized = sourceUrl.split("\\?")[0].split("#")[0];
            URI uri = new URI(normalized);
            // getHost is null when the URI has no authority, such as a bare example.com without a
            // scheme, so such input is rejected.
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            return matchesHost(allowedHosts, host);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public static boolean matchesHost(Collection<String> allowedHosts, String host) {
        if (host == null || host.isBlank()) {
            return false;
        }
        if (allowedHosts == null || allowedHosts.isEmpty()) {
            return false;
        }

        try {
            final String asciiHost = toAsciiHost(host);
            // This check comes after the conversion, so an invalid host is rejected even when * is
            // allowed.
            if (allowedHosts.contains("*")) {
                return true;
            }

            for (String allowed : allowedHosts) {
                if (allowed == null || allowed.isBlank()) {
                    continue;
                }

                final String entry = allowed.trim().toLowerCase();
                if (entry.startsWith("*.")) {
                    // A wildcard entry also covers its base: *.example.com matches example.com and
                    // a.b.example.com.
                    final String base = toAsciiHost(entry.substring(2));
                    if (asciiHost.equals(base)) {
                        return true;
                    }
                    // The leading dot stops partial-label matches, so badexample.com does not
                    // match *.example.com.
                    if (asciiHost.endsWith("." + base)) {
                        return true;
                    }
                } else {
                    if (asciiHost.equals(toAsciiHost(entry))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String toAsciiHost(String host) {
        // USE_STD3_ASCII_RULES rejects labels with characters other than letters, digits and
        // hyphens, such as underscores.
        return IDN.toASCII(host.trim().toLowerCase(), IDN.USE_STD3_ASCII_RULES);
    }
}
