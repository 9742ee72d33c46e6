/*
 * Top-level dossier for one object: identity and display data plus an ordered list of sections,
 * each holding typed fields. It extends Element with itself as the type argument, so the inherited
 * fluent API returns this class, and it overrides the id, label and description accessors with its
 * own fields. Sections are added one at a time with addSection or replaced as a whole with
 * setDossier.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.Element;
import de.cybenix.utils.collect.annotation.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

public class SemspectObjectDossierDTO extends Element<SemspectObjectDossierDTO> implements DataTransferObject {

    @Identifier
    private String id;
    /**
     * Kept apart from id, and both are compared in equals.
     */
    private String databaseId;
    private String label;
    private String description;

    /**
     * Final, so setDossier refills this list rather than replacing it; getDossier hands out this
     * same instance.
     */
    private final ArrayList<DossierSectionDTO> dossier = new ArrayList<>();

    @Override
    public String getId() {
        return id;
    }

    @Override
    public SemspectObjectDossierDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public SemspectObjectDossierDTO setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public SemspectObjectDossierDTO setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public SemspectObjectDossierDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    public SemspectObjectDossierDTO addSection(DossierSectionDTO section) {
        dossier.add(section);
        // self() returns this, so the result matches the other setters.
        return self();
    }

    public ArrayList<DossierSectionDTO> getDossier() {
        return dossier;
    }

    @Override
    protected SemspectObjectDossierDTO self() {
        return this;
    }

    public SemspectObjectDossierDTO setDossier(List<DossierSectionDTO> dossier) {
        // Clears before copying, so the result holds exactly the argument's entries; later changes
        // to the argument list do not reach this DTO.
        this.dossier.clear();
        this.dossier.addAll(dossier);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Element's own equality must hold as well, and that part depends on the base class.
        if (!super.equals(o)) return false;
        SemspectObjectDossierDTO that = (SemspectObjectDossierDTO) o;
        return Objects.equals(id, that.id) &&
               Objects.equals(databaseId, that.databaseId) &&
               Objects.equals(label, that.label) &&
               Objects.equals(description, that.description) &&
               Objects.equals(dossier, that.dossier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), id, databaseId, label, description, dossier);
    }

    @Override
    public String toString() {
        // Lists only this class's fields, not any state kept by Element.
        return new StringJoiner(", ", SemspectObjectDossierDTO.class.getSimpleName() + "[", "]")
                .add("id='" + id + "'")
                .add("databaseId='" + databaseId + "'")
                .add("label='" + label + "'")
                .add("description='" + description + "'")
                .add("dossier=" + dossier)
                .toString();
    }
}
