/*
 * NAME_NOT_ALLOWED, status 409, when a label clashes with a predefined one. The label is stored
 * because the message omits it.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class PredefinedLabelConflictException extends ConflictException {
    private final String label;

    public PredefinedLabelConflictException(String label) {
        super(ErrorCode.NAME_NOT_ALLOWED, "label already in use by predefined label");
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
