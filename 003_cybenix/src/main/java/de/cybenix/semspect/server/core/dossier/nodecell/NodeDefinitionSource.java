/*
 * Lists the column definitions for object rows. The base part holds the object header and, only
 * when the spec has a description, the predecessor count. After it come the definitions of all
 * categories in the spec. The category part drops header and predecessor-count definitions, so
 * neither appears twice, then sorts and deduplicates. The definition filter applies to both parts.
 */
package de.cybenix.semspect.server.core.dossier.nodecell;

import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.factory.export.DefinitionSupplier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;

import java.util.function.Function;
import java.util.stream.Stream;

public class NodeDefinitionSource implements DefinitionSupplier {

    /** Separately specified specification of categorised graph objects. */
    private final DossierSpec<?> nodeTypes;

    /** Wrapper around mapping properties. */
    private final Store connector;

    /** Restricts the table output. */
    private final DefinitionFilter filter;

    public NodeDefinitionSource(DossierSpec<?> nodeTypes, DefinitionFilter filter, Store connector) {
        this.nodeTypes = nodeTypes;
        this.filter = filter;
        this.connector = connector;
    }

    public Stream<PropertyDefinition> stream() {
        // Stream.of plus flatMap(identity) concatenates the two streams, keeping the base columns
        // first. The category definitions are ordered by PropertyDefinition's natural ordering,
        // and distinct removes definitions shared by several categories.
        return Stream.of(
                this.baseNodes(),
                nodeTypes.getCategoryDefinitions().stream()
                        .flatMap(connector::definitionsOf)
                        .filter(property -> !property.isObjectHeader())
                        .filter(property -> !property.isPredecessorCount())
                        .sorted()
                        .distinct())
                .flatMap(Function.identity())
                .filter(filter::acceptsDefinition);
    }

    /**
     * The builder order puts the header before the predecessor count.
     */
    private Stream<PropertyDefinition> baseNodes() {
        Stream.Builder<PropertyDefinition> builder = Stream.builder();
        builder.accept(connector.definitionOf(ModelFactory.OBJECT_HEADER));
        if (nodeTypes.hasDescription()) {
            builder.accept(connector.definitionOf(ModelFactory.PREDECESSOR_COUNT_ID));
        }
        return builder.build();
    }

    @Override
    public Object get() {
        // Each call builds and returns a new single-use stream.
        return stream();
    }
}
