/*
 * Reports a label that is no longer available, passing RESOURCE_GONE (HTTP 410 in ErrorCode) and
 * keeping the identifier.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Identifier;

public class LabelGoneException extends GoneBaseException {

    private final Identifier element;

    /**
     * elementWithLabel must be non-null, since asString is called to build the message.
     */
    public LabelGoneException(Identifier elementWithLabel) {
        super(ErrorCode.RESOURCE_GONE, "SemSpect label " + elementWithLabel.asString() + " no longer available");
        this.element = elementWithLabel;
    }

    public Identifier getElement() {
        return element;
    }
}
