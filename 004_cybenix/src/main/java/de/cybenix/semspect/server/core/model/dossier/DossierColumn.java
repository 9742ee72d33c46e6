/*
 * Value holder that pairs a Direction and three field names, all fixed at construction, with the
 * mutable property values it inherits from DossierValues.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.Direction;

public class DossierColumn extends DossierValues {

    private final Direction direction;
    private final String primaryField;
    private final String secondaryField;
    private final String tertiaryField;

    /**
     * No argument is checked, so any of the four may be null.
     */
    public DossierColumn(Direction direction, String primaryField, String secondaryField, String tertiaryField) {
        this.direction = direction;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField;
        this.tertiaryField = tertiaryField;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getPrimaryField() {
        return primaryField;
    }

    public String getSecondaryField() {
        return secondaryField;
    }

    public String getTertiaryField() {
        return tertiaryField;
    }
}
