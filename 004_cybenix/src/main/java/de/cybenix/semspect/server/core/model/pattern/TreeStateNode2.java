package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Optional;

/**
 * An exploration pattern: its root node and lookup of its nodes by id.
 */
public interface TreeStateNode2 {

    TreeStatePath getRootNode();

    Optional<TreeStatePath> findNode(Identifier id);

    <T> T accept(PatternVisitor<T> visitor);
}
