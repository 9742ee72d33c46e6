/*
 * Describes one object's dossier: an id, a separate database id, label, description and an ordered
 * list of sections. It extends Element with itself as type argument and overrides the id, label
 * and description accessors and self(), so inherited chaining returns this class. Sections are
 * added one at a time or replaced together, but the list itself is never reassigned, so a list
 * taken from getDossier stays linked to this object. Equality and hashing combine Element's own
 * checks with every field declared here.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.utils.annotation.Dictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class SemspectObjectDossierDTO extends Element<SemspectObjectDossierDTO> implements DataTransferObject
{
    @Dictionary
    private String id;

    private String databaseId;
    private String label;
    private String description;
    /**
     * Final, so setDossier refills this list rather than swapping in the caller's.
     */
    private final ArrayList<DossierSectionDTO> dossier = new ArrayList<>();

    @Override public String getId()
    {
        return this.id;
    }

    @Override public SemspectObjectDossierDTO setId(final String id)
    {
        this.id = id;
        return this;
    }

    public String getDatabaseId()
    {
        return this.databaseId;
    }

    public SemspectObjectDossierDTO setDatabaseId(final String databaseId)
    {
        this.databaseId = databaseId;
        return this;
    }

    @Override public String getLabel()
    {
        return this.label;
    }

    @Override public SemspectObjectDossierDTO setLabel(final String label)
    {
        this.label = label;
        return this;
    }

    @Override public String getDescription()
    {
        return this.description;
    }

    @Override public SemspectObjectDossierDTO setDescription(final String description)
    {
        this.description = description;
        return this;
    }

    public SemspectObjectDossierDTO addSection(final DossierSectionDTO section)
    {
        this.dossier.add(section);
        // self() returns this, so this is the same object as returning this directly.
        return this.self();
    }

    public ArrayList<DossierSectionDTO> getDossier()
    {
        return this.dossier;
    }

    /**
     * Clearing first means passing this object's own list leaves it empty, and a null argument
     * makes addAll throw after the old sections are already gone.
     */
    public SemspectObjectDossierDTO setDossier(final List<DossierSectionDTO> sections)
    {
        this.dossier.clear();
        this.dossier.addAll(sections);
        return this;
    }

    @Override protected SemspectObjectDossierDTO self()
    {
        return this;
    }

    @Override public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        // Equality also requires Element's equals to hold for the two objects.
        if (!super.equals(o)) return false;
        final SemspectObjectDossierDTO that = (SemspectObjectDossierDTO) o;
        return Objects.equals(this.id, that.id) && Objects.equals(this.databaseId, that.databaseId) && Objects.equals(this.label, that.label)
                && Objects.equals(this.description, that.description) && Objects.equals(this.dossier, that.dossier);
    }

    @Override public int hashCode()
    {
        // Folds Element's hash in, matching the super.equals check above.
        return Objects.hash(super.hashCode(), this.id, this.databaseId, this.label, this.description, this.dossier);
    }

    @Override public String toString()
    {
        // Nulls print inside the quotes, e.g. an unset label shows as label='null'.
        return new StringJoiner(", ", SemspectObjectDossierDTO.class.getSimpleName() + "[", "]").add("id='" + this.id + "'")
                .add("databaseId='" + this.databaseId + "'").add("label='" + this.label + "'").add("description='" + this.description + "'")
                .add("dossier=" + this.dossier).toString();
    }
}
