package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;

import java.util.List;
import java.util.stream.Stream;

/**
 * The columns of connection (relation) dossiers: per relation definition the ordered list of its
 * column descriptors, together with their labels and descriptions.
 */
public interface DossierViewService extends DossierWriter<TopConcept, ResourceDefinitionHolder> {

    void putColumns(ResourceDefinitionHolder holder, List<DossierPropertyDescriptor> columns);

    List<DossierPropertyDescriptor> columnsOf(ResourceDefinitionHolder definition);

    /**
     * @return a copy scoped to the given model; the receiver keeps its own scope.
     */
    DossierViewService forModel(Keyword model);

    @Override
    default Stream<DossierPropertyDescriptor> streamDefinitions(ResourceDefinitionHolder definition) {
        return columnsOf(definition).stream();
    }
}
