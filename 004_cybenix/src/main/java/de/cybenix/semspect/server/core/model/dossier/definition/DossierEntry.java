/*
 * Immutable holder, with final fields, for one dossier column: a property, a core flag and a set
 * of origin categories. Equality and hash cover all three, so entries can be gathered in sets
 * without duplicates.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Concept;

import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

/**
 * One column that a dossier query selects: the property, whether it is a core column, and the
 * categories it originates from.
 */
public class DossierEntry {

    private final DossierProperty property;
    private final boolean core;
    /**
     * The set is kept by reference rather than copied, so changing it after construction changes
     * this entry's equality and hash.
     */
    private final Set<Concept> originCategories;

    public DossierEntry(DossierProperty property, boolean core, Set<Concept> originCategories) {
        this.property = property;
        this.core = core;
        this.originCategories = originCategories;
    }

    public DossierProperty getProperty() {
        return property;
    }

    public boolean isCore() {
        return core;
    }

    public Set<Concept> getOriginCategories() {
        return originCategories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DossierEntry that = (DossierEntry) o;
        // Because the origin categories are part of equality, the same property with the same core
        // flag but from different categories gives two distinct entries in a Set.
        return core == that.core && Objects.equals(property, that.property) && Objects.equals(originCategories, that.originCategories);
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, core, originCategories);
    }

    @Override
    public String toString() {
        // The output lists the property, the flag and the categories, each printed through its own
        // toString.
        return new StringJoiner(", ", DossierEntry.class.getSimpleName() + "[", "]")
                .add("property=" + property)
                .add("core=" + core)
                .add("originCategories=" + originCategories)
                .toString();
    }
}
