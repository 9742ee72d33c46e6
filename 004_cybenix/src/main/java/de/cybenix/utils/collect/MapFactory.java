/*
 * Creates maps on demand; CollectionUtils.MAP_FACTORY holds the instance in use.
 */
package de.cybenix.utils.collect;

import java.util.Map;

public interface MapFactory {
	<K, V> Map<K, V> create();
}
