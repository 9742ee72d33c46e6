/*
 * Groups dossier fields of any concrete type under a label, keeping them in insertion order in a
 * list that getFields exposes directly. Equality and hashing use the label and the field list, so
 * two sections are equal only when their fields are pairwise equal in the same order.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.Objects;

public class DossierSectionDTO implements DataTransferObject
{
    private String label;
    /**
     * Final and created once, so references obtained from getFields stay attached to this section.
     */
    private final ArrayList<AbstractDossierFieldDTO<?, ?>> fields = new ArrayList<>();

    public DossierSectionDTO setLabel(final String label)
    {
        this.label = label;
        return this;
    }

    /**
     * Appends without a null check and returns this so a section can be built in one chain.
     */
    public DossierSectionDTO addField(final AbstractDossierFieldDTO<?, ?> field)
    {
        this.fields.add(field);
        return this;
    }

    public String getLabel()
    {
        return this.label;
    }

    public ArrayList<AbstractDossierFieldDTO<?, ?>> getFields()
    {
        return this.fields;
    }

    @Override public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        final DossierSectionDTO that = (DossierSectionDTO) o;
        return Objects.equals(this.label, that.label) && Objects.equals(this.fields, that.fields);
    }

    @Override public int hashCode()
    {
        return Objects.hash(this.label, this.fields);
    }

    @Override public String toString()
    {
        return "DossierSectionDTO{" + "label='" + this.label + '\'' + ", fields=" + this.fields + '}';
    }
}
