package de.cybenix.semspect.server.core.model.dossier.definition;

import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

/**
 * One column that a dossier query selects: the property, whether it is a core column, and the
 * properties it stands for when it merges several.
 */
public class DossierEntry {

    private final DossierProperty property;
    private final boolean core;
    private final Set<DossierProperty> members;

    public DossierEntry(DossierProperty property, boolean core, Set<DossierProperty> members) {
        this.property = property;
        this.core = core;
        this.members = members;
    }

    public DossierProperty getProperty() {
        return property;
    }

    public boolean isCore() {
        return core;
    }

    public Set<DossierProperty> getMembers() {
        return members;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DossierEntry that = (DossierEntry) o;
        return core == that.core && Objects.equals(property, that.property) && Objects.equals(members, that.members);
    }

    @Override
    public int hashCode() {
        return Objects.hash(property, core, members);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DossierEntry.class.getSimpleName() + "[", "]")
                .add("property=" + property)
                .add("core=" + core)
                .add("members=" + members)
                .toString();
    }
}
