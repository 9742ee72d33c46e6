package de.cybenix.utils.obfuscation;

/**
 * Marks classes that are used for serialization. Class and field names must not be obfuscated.
 */
public interface Serialized extends NotObfuscatable {}
