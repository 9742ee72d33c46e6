package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionEntry;
import de.cybenix.semspect.server.core.service.schema.dossier.LabelProvider;

import java.util.Collection;
import java.util.Optional;

/**
 * Picks the one entry to show first from several candidates; each implementation decides the rule.
 */
public interface ResultSelector {

    /**
     * Selects the entry that should be shown first.
     *
     * @param labelProvider Provides the label of each entry
     * @param entries       Entries to select from
     * @return the selected entry, or empty if there are no entries
     */
    Optional<DefinitionEntry> select(LabelProvider<?, ?> labelProvider, Collection<DefinitionEntry> entries);

}
