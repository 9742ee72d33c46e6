/*
 * Immutable result for one licensed feature: whether it is allowed, an optional tag and an
 * optional numeric limit. The constructor normalizes these values so that equivalent allowances
 * compare and hash equal.
 */
package de.cybenix.semspect.server.license;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

public class LicenseAllowance implements Serializable {
    private final boolean allowed;
    private final String tag;
    private final Integer limit;

    public LicenseAllowance(boolean allowed, String tag, int limit) {
        this.allowed = allowed;
        this.tag = !(tag == null || "none".equals(tag)) ? tag : null;
        // A "none" tag counts as no tag, and a limit survives only for an allowed feature with a
        // real tag and a positive value: (true, "limited", 5) keeps 5, while (false, "pro", 5) and
        // (true, "none", 5) keep none.
        this.limit = !allowed || tag == null || "none".equals(tag) || limit <= 0 ? null : Integer.valueOf(limit);
    }

    public boolean isAllowed() {
        return allowed;
    }

    public Optional<String> getTag() {
        return Optional.ofNullable(tag);
    }

    public Optional<Integer> getLimit() {
        return Optional.ofNullable(limit);
    }

    /**
     * Renders JSON-like text with every value quoted; the limit appears only when a tag does.
     */
    public String toString() {
        return "{\"allowed\": \""
                + allowed
                + "\"" + (tag != null ? ", \"tag\": \"" + tag + "\"" + (limit != null ? ", \"limit\": \"" + limit + "\"" : "") : "")
                + "}";
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseAllowance that = (LicenseAllowance) o;
        return allowed == that.allowed
                && Objects.equals(tag, that.tag)
                && Objects.equals(limit, that.limit);
    }

    public int hashCode() {
        return Objects.hash(allowed, tag, limit);
    }
}
