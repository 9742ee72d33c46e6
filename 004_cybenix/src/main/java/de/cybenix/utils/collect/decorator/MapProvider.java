/*
 * Exposes one map of type C through a single accessor.
 */
package de.cybenix.utils.collect.decorator;

import java.util.Map;

public interface MapProvider<C extends Map> {
	C getMap();
}
