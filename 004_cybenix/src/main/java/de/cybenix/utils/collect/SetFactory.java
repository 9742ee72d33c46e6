/*
 * Creates sets on demand; CollectionUtils.SET_FACTORY holds the instance in use.
 */
package de.cybenix.utils.collect;

import java.util.Set;

public interface SetFactory {
	<V> Set<V> create();
}
