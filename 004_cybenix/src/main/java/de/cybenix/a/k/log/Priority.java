/*
 * Log severities in ascending order; loggers compare ordinals, so reordering constants changes
 * filtering.
 */
package de.cybenix.a.k.log;

public enum Priority {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OFF
}
