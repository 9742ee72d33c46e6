/*
 * Container kinds; ContainerValues sorts by ordinal, so the constant order matters.
 */
package de.cybenix.semspect.store.indices.container;

public enum ContainerType {
    BAG,
    ALT,
    SEQ
}
