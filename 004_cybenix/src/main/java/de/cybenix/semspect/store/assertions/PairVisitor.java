/*
 * Callback contract that takes a class node, a property node and their property kind on each call,
 * plus a flush step.
 */
package de.cybenix.semspect.store.assertions;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyNode;

import java.util.function.Function;

public interface PairVisitor extends Function {
    void handle(ClassNode classNode, PropertyNode propertyNode, PropertyKind kind);
    void flush();
}
