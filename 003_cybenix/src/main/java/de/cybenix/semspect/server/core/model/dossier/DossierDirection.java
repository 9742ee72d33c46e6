/*
 * Dossier data that also carries the Direction it was built for.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.Direction;

public class DossierDirection extends DossierData {
    private final Direction direction;

    public DossierDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

}
