/*
 * Plain connection property identified only by its identifier, with equality and hashing on that
 * identifier alone.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Objects;
import java.util.StringJoiner;

public class ConnectionPropertyId implements ConnectionDossierPropertyId, Identifiable {

    private final Identifier propertyId;

    public ConnectionPropertyId(Identifier propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public Identifier getId() {
        return propertyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any ConnectionDossierPropertyId, so a RewrittenConnectionPropertyId with the
        // same identifier is equal to this one whatever its target.
        if (!(o instanceof ConnectionDossierPropertyId)) {
            return false;
        }
        ConnectionDossierPropertyId that = (ConnectionDossierPropertyId) o;
        return Objects.equals(propertyId, that.getId());
    }

    @Override
    public int hashCode() {
        // Uses only the identifier, consistent with equals.
        return Objects.hash(propertyId);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ConnectionPropertyId.class.getSimpleName() + "[", "]")
                .add("id=" + propertyId)
                .toString();
    }
}
