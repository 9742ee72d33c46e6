/*
 * Wraps a set so that one call with a boolean adds or removes an element; addAllFrom copies the
 * other set's members into this one without removing any.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.utils.collect.CollectionUtils;

import java.util.Set;

/**
 * Set whose membership of elements can be switched on and off.
 */
public class ToggleSet<T> {

    private final Set<T> backing = CollectionUtils.newSet();

    public void setMember(T element, boolean member) {
        if (member) {
            backing.add(element);
        } else {
            backing.remove(element);
        }
    }

    public boolean isMember(T element) {
        return backing.contains(element);
    }

    public void addAllFrom(ToggleSet<T> other) {
        backing.addAll(other.backing);
    }
}
