/*
 * Named group of dossier fields of any value type, kept in the order they were added; the setters
 * and addField return the section, so it can be built in one chained expression.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.ArrayList;
import java.util.Objects;

public class DossierSectionDTO implements DataTransferObject {
    private String label;
    private String description;
    /**
     * Holds mixed field subclasses; getFields returns this same list, so changes made through it
     * affect the section.
     */
    private final ArrayList<AbstractDossierFieldDTO<?,?>> fields = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public DossierSectionDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public DossierSectionDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Nulls and duplicates are accepted as given.
     */
    public DossierSectionDTO addField(AbstractDossierFieldDTO<?,?> field) {
        fields.add(field);
        return this;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<AbstractDossierFieldDTO<?,?>> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DossierSectionDTO that = (DossierSectionDTO) o;
        // Only label and fields decide equality and hash; two sections that differ only in
        // description compare equal.
        return Objects.equals(label, that.label) &&
               Objects.equals(fields, that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, fields);
    }

    @Override
    public String toString() {
        return "DossierSectionDTO{" +
                "label='" + label + '\'' +
                ", fields=" + fields +
                '}';
    }
}
