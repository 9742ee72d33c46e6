/*
 * NAME_NOT_ALLOWED error for a name that clashes with a predefined label. The name is kept for
 * getName rather than placed in the message.
 */
package de.cybenix.semspect.server.core.error;

public class PredefinedLabelNameException extends GenericCodedException {

    private final String name;

    public PredefinedLabelNameException(String name) {
        super(ErrorCode.NAME_NOT_ALLOWED, "label already in use by predefined label");
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
