package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The entries of a dossier spec: one per property of each category definition, marked core for the
 * main categories and carrying the category it comes from, plus the object id and predecessor
 * count entries when the spec asks for them.
 */
final class SpecEntries {

    private SpecEntries() {
    }

    static Set<DossierEntry> of(Collection<ObjectDefinitionHolder> mainDefinitions,
                                Collection<ObjectDefinitionHolder> additionalDefinitions,
                                DossierFilter filter,
                                boolean objectId,
                                boolean predecessorCount,
                                DefinitionStore definitions) {
        Set<DossierEntry> entries = new LinkedHashSet<>();
        addEntries(entries, mainDefinitions, true, filter, definitions);
        addEntries(entries, additionalDefinitions, false, filter, definitions);
        if (objectId) {
            entries.add(new DossierEntry(DossierProperty.OBJECT_ID, true, Collections.emptySet()));
        }
        if (predecessorCount) {
            entries.add(new DossierEntry(DossierProperty.OBJECT_PREDECESSOR_COUNT, true, Collections.emptySet()));
        }
        return entries;
    }

    private static void addEntries(Set<DossierEntry> entries, Collection<ObjectDefinitionHolder> holders, boolean core,
                                   DossierFilter filter, DefinitionStore definitions) {
        holders.forEach(holder -> definitions.streamDefinitions(holder)
                .filter(filter::containsDefinition)
                .forEach(definition -> entries.add(
                        new DossierEntry(definition.getProperty(), core, Set.of(holder.getVisitable())))));
    }
}
