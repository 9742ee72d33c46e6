package de.cybenix.utils.obfuscation;

/**
 * Represents a class that should not be obfuscated.
 */
@ObfuscationMarker
public interface NotObfuscatable {}
