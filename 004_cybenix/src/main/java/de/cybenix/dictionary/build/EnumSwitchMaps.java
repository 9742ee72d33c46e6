/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.cybenix.dictionary.build;

class EnumSwitchMaps
{
}
