/*
 * Property standing for a set of properties, whose identifier is derived from the member
 * identifiers. It has no equals of its own, so two instances are equal only when identical.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Set;
import java.util.stream.Collectors;

public class MultiDossierProperty implements DossierProperty {

    private final Set<DossierProperty> properties;

    public MultiDossierProperty(Set<DossierProperty> properties) {
        this.properties = properties;
    }

    public Set<DossierProperty> getProperties() {
        return properties;
    }

    /**
     * Built anew on each call in set iteration order, e.g. members with ids a and b give
     * "MultiDossierProperty::a:b"; an empty set gives "MultiDossierProperty::".
     */
    @Override
    public Identifier getId() {
        return ModelFactory.identifierOf("MultiDossierProperty::" +
                getProperties().stream().map(Identifiable::getId).map(Identifier::asString).collect(Collectors.joining(":"))
        );
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        return visitor.visitMultiProperty(this);
    }
}
