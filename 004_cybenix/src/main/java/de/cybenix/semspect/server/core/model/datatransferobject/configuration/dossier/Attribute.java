/*
 * Pairs an attribute id with a DossierValueType for the dossier configuration, with equality and
 * hashing over both fields.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.dossier;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.Objects;

public class Attribute implements SerializedConfiguration {
    private String id;
    private DossierValueType type;

    public String getId() {
        return id;
    }

    public Attribute setId(String id) {
        this.id = id;
        return this;
    }

    public DossierValueType getType() {
        return type;
    }

    public Attribute setType(DossierValueType type) {
        this.type = type;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Classes must match exactly, so a subclass instance never equals an Attribute; the type
        // is compared by reference with ==, the id through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        Attribute attribute = (Attribute) o;
        return Objects.equals(id, attribute.id) && type == attribute.type;
    }

    /**
     * Hashes the same two fields that equals compares, so equal attributes land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }
}
