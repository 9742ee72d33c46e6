/*
 * Yields the ordered column definitions for connection rows. The five fixed connection properties
 * come first, in list order, followed by all other definitions of the dossier definition. The
 * definition filter applies to the combined stream, so a fixed property can be dropped as well.
 */
package de.cybenix.semspect.server.core.dossier.connectioncell;

import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.factory.export.DefinitionSupplier;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class ConnectionDefinitionSource implements DefinitionSupplier {

    /**
     * Properties that are always listed first and are skipped among the remaining definitions.
     */
    private static final List<Identifier> excludedCategories = Arrays.asList(ModelFactory.LEFT_OBJECT,
            ModelFactory.LEFT_OBJECT_LABEL, ModelFactory.RIGHT_OBJECT, ModelFactory.RIGHT_OBJECT_LABEL,
            ModelFactory.RELATION);

    private final DossierDefinition definitions;

    private final DefinitionFilter filter;

    private final GraphDefinitionStore propertyMapper;

    public ConnectionDefinitionSource(DossierDefinition definitions,
                                      DefinitionFilter filter,
                                      GraphDefinitionStore propertyMapper) {
        this.definitions = definitions;
        this.filter = filter;
        this.propertyMapper = propertyMapper;
    }

    public Stream<PropertyDefinition> stream() {
        // Each fixed id is resolved to a definition by the store. The remaining definitions are
        // compared by id against the list, so a fixed property never appears twice.
        return Stream.concat(excludedCategories.stream().map(propertyMapper::definitionOf),
                propertyMapper.streamDefinitions(definitions)
                        .filter(property -> !excludedCategories.contains(property.getId())))
                .filter(filter::acceptsDefinition);
    }

    @Override
    public Object get() {
        // stream() builds a new stream on every call, so each get() returns a fresh single-use
        // stream.
        return stream();
    }
}
