/*
 * Walks an object graph and returns a value of the input's type.
 */
package de.cybenix.utils.serialization;

interface ClassWalker {
    <T> T walk(T in);
}
