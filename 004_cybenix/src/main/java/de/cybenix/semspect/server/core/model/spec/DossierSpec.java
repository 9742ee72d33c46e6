package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.utils.cast.Castable;

import java.util.Collection;
import java.util.Set;

/**
 * What a dossier shows: the properties that label and describe its objects (one property or a
 * list, T) and the columns it selects.
 *
 * @param <T> The type of the describing properties.
 */
public interface DossierSpec<T> extends Castable {

    /**
     * The properties whose values label the objects.
     */
    T getLabels();

    /**
     * The properties whose values describe the objects.
     */
    T getDescriptions();

    Set<DossierEntry> getAllEntries();

    /**
     * The definitions of the categories whose properties the dossier shows.
     */
    Collection<ObjectDefinitionHolder> getDefinitions();

    /**
     * Whether the dossier includes the predecessor count.
     */
    boolean includesPredecessorCount();

    <E> E accept(SpecVisitor<E> visitor);
}
