/*
 * Visits a category graph object and returns the identifiers that CategoryResolvers treats as its
 * direct targets. A category yields the identifiers of its pruned graph node, a placeholder yields
 * just its own id, and a key yields none.
 */
package de.cybenix.semspect.server.core.util.resolver;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Key;
import de.cybenix.semspect.server.core.model.ObjectVisitor;
import de.cybenix.semspect.server.core.model.Placeholder;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;

import java.util.List;
import java.util.stream.Collectors;

class ResolverLinks implements ObjectVisitor {

    final CategoryGraph repository;
    final CategoryResolvers owner;

    ResolverLinks(CategoryResolvers owner, CategoryGraph repository) {
        this.owner = owner;
        this.repository = repository;
    }

    public List<Identifier> linksOf(Category2 that) {
        // Identifiers come from repository.getPruned, in the order of its stream.
        return repository.getPruned(that).identifiers().collect(Collectors.toList());
    }

    public List<Identifier> noLinks(Key that) {
        return List.of();
    }

    public List<Identifier> parentLinks(Placeholder that) {
        return List.of(that.getId());
    }

    @Override
    public Object visitPlaceholder(Placeholder that) {
        return parentLinks(that);
    }

    @Override
    public Object visitElement(Key that) {
        return noLinks(that);
    }

    @Override
    public Object visitCategory(Category2 that) {
        return linksOf(that);
    }
}
