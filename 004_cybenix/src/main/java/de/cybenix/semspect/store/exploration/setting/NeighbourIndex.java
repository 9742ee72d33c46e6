/*
 * Declares a class with one private map from a string key to a set of strings and no accessors.
 */
package de.cybenix.semspect.store.exploration.setting;

import java.util.Map;
import java.util.Set;

public class NeighbourIndex
{
    private Map<String, Set<String>> neighbours;
}
