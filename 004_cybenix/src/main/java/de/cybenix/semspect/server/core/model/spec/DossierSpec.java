package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.utils.cast.Castable;

import java.util.Set;

/**
 * What a dossier shows: the properties that describe its objects (one property or a list, T) and
 * the columns it selects.
 *
 * @param <T> The type of the describing properties.
 */
public interface DossierSpec<T> extends Castable {

    T getDescriptions();

    Set<DossierEntry> getAllEntries();

    <E> E accept(SpecVisitor<E> visitor);
}
