/*
 * Transforms an object and returns a result of the same static type.
 */
package de.cybenix.utils.transform;

interface ObjectTransformer {

  <T> T transform(T arg);

}
