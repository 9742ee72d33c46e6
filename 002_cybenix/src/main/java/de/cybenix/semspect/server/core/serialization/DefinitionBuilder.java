/*
 * Turns a selector into a dossier definition level by visitor double dispatch: the selector's
 * accept call routes back to the visit method for its concrete type. A set selector becomes a new
 * DossierDefinition over its nodes, and a field selector yields the definition it already carries.
 * DefinitionResolver creates one builder per selector and passes itself in.
 */
package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.selector.FieldSelector;
import de.cybenix.semspect.server.core.model.selector.SetSelector;
import de.cybenix.semspect.server.core.model.selector.Selector;
import de.cybenix.semspect.server.core.model.selector.SelectorVisitor;

import java.util.HashSet;

class DefinitionBuilder implements SelectorVisitor {

    /**
     * Resolver that created this builder; none of the visit paths here read it.
     */
    final DefinitionResolver resolver;

    DefinitionBuilder(DefinitionResolver resolver) {

        this.resolver = resolver;
    }

    public DefinitionLevel buildDefinition(Selector<?> selector) {

        return selector.accept(this);
    }

    public DefinitionLevel buildFromSet(SetSelector selector) {

        // Copies the nodes into a HashSet, so duplicate nodes collapse and selector order is not
        // kept.
        return new DossierDefinition(new HashSet<>(selector.getNodes()));
    }

    public DefinitionLevel buildFromNode(FieldSelector node) {

        return node.getDefinition();
    }

    @Override
    public Object visit(FieldSelector fieldSelector) {

        return buildFromNode(fieldSelector);
    }

    @Override
    public Object visit(SetSelector setSelector) {

        return buildFromSet(setSelector);
    }

    @Override
    public Object visit(Selector selector) {

        return buildDefinition(selector);
    }

}
