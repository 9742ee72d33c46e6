/*
 * Marker type shared by Verifier and SingleVerifier; it declares no methods.
 */
package de.cybenix.semspect.server.core.support.verification;

public interface Verifiable {
}
