package de.cybenix.utils.obfuscation;

/**
 * Marker interface for serialized configurations.
 *
 * @see Serialized
 */
public interface SerializedConfiguration extends Serialized {}
