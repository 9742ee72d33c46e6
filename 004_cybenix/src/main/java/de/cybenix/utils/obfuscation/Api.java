package de.cybenix.utils.obfuscation;

/**
 * Marker interface for API classes.
 *
 * Classes with this interface should not be obfuscated.
 *
 * Implementing this interface does not make a class serializable.
 * @see Serialized
 */
public interface Api extends NotObfuscatable {}
