/*
 * Dossier data plus an ordered, growable list of Category2 entries; the add methods return this
 * for chaining.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.Category2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntryDossier extends DossierData {

    private final List<Category2> entries = new ArrayList<>();

    public EntryDossier addEntry(Category2 entry) {
        entries.add(entry);
        return this;
    }

    public EntryDossier addEntries(Collection<Category2> entries) {
        entries.forEach(this::addEntry);
        return this;
    }

    public List<Category2> getEntries() {
        // The live list, so changes by callers show up here.
        return entries;
    }

}
