package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Dossier spec with one label and one description property for all objects. The main categories
 * give the core columns, the additional ones the others; the filter decides which columns are
 * shown.
 */
public class SingleDossierSpec implements SingleSpec {

    private final Collection<ObjectDefinitionHolder> mainDefinitions;
    private final Collection<ObjectDefinitionHolder> additionalDefinitions;
    private final DossierFilter filter;
    private final DossierProperty labelProperty;
    private final DossierProperty descriptionProperty;
    private final boolean objectId;
    private final boolean predecessorCount;
    private final DefinitionStore definitions;

    public SingleDossierSpec(Collection<ObjectDefinitionHolder> mainDefinitions,
                             Collection<ObjectDefinitionHolder> additionalDefinitions,
                             DossierFilter filter,
                             DossierProperty labelProperty,
                             DossierProperty descriptionProperty,
                             boolean objectId,
                             boolean predecessorCount,
                             DefinitionStore definitions) {
        this.mainDefinitions = mainDefinitions;
        this.additionalDefinitions = additionalDefinitions;
        this.filter = filter;
        this.labelProperty = labelProperty;
        this.descriptionProperty = descriptionProperty;
        this.objectId = objectId;
        this.predecessorCount = predecessorCount;
        this.definitions = definitions;
    }

    @Override
    public DossierProperty getLabels() {
        return labelProperty;
    }

    @Override
    public DossierProperty getDescriptions() {
        return descriptionProperty;
    }

    @Override
    public Set<DossierEntry> getAllEntries() {
        return SpecEntries.of(mainDefinitions, additionalDefinitions, filter, objectId, predecessorCount, definitions);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", SingleDossierSpec.class.getSimpleName() + "[", "]")
                .add("mainDefinitions=" + mainDefinitions)
                .add("additionalDefinitions=" + additionalDefinitions)
                .add("labelProperty=" + labelProperty)
                .add("descriptionProperty=" + descriptionProperty)
                .toString();
    }
}
