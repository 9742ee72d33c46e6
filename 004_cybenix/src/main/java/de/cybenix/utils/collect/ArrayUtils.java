/*
 * Tests membership by building a hash set from the array each call, so it compares with equals and
 * hashCode.
 */
package de.cybenix.utils.collect;

public class ArrayUtils {
	public static <T> boolean contains(T[] array, T element) {
		return CollectionUtils.hashSetOf(array).contains(element);
	}

}
