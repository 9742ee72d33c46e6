/*
 * Orders categories into a list; the default sorts by natural order and keeps duplicates, which
 * fixes property column order in property dossiers.
 */
package de.cybenix.semspect.server.core.service.ordering;

import de.cybenix.semspect.server.core.model.Category2;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public interface Sorter {
    List<Category2> order(Collection<Category2> categories);

    Sorter DEFAULT = categories -> categories.stream().sorted().collect(Collectors.toList());
}
