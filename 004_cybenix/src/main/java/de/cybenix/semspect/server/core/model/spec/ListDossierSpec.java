package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Dossier spec for objects of different categories: each object is labelled and described by the
 * first of the given properties it has. All columns of the categories are core and shown.
 */
public class ListDossierSpec implements ListSpec {

    private final Collection<ObjectDefinitionHolder> mainDefinitions;
    private final Collection<DossierProperty> labelProperties;
    private final Collection<DossierProperty> descriptionProperties;
    private final boolean objectId;
    private final boolean predecessorCount;
    private final DefinitionStore definitions;

    public ListDossierSpec(Collection<ObjectDefinitionHolder> mainDefinitions,
                           Collection<DossierProperty> labelProperties,
                           Collection<DossierProperty> descriptionProperties,
                           boolean objectId,
                           boolean predecessorCount,
                           DefinitionStore definitions) {
        this.mainDefinitions = mainDefinitions;
        this.labelProperties = labelProperties;
        this.descriptionProperties = descriptionProperties;
        this.objectId = objectId;
        this.predecessorCount = predecessorCount;
        this.definitions = definitions;
    }

    @Override
    public Collection<DossierProperty> getLabels() {
        return labelProperties;
    }

    @Override
    public Collection<DossierProperty> getDescriptions() {
        return descriptionProperties;
    }

    @Override
    public Set<DossierEntry> getAllEntries() {
        return SpecEntries.of(mainDefinitions, Collections.emptyList(), DossierFilter.ACCEPT_ALL, objectId,
                predecessorCount, definitions);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ListDossierSpec.class.getSimpleName() + "[", "]")
                .add("mainDefinitions=" + mainDefinitions)
                .add("labelProperties=" + labelProperties)
                .add("descriptionProperties=" + descriptionProperties)
                .toString();
    }
}
