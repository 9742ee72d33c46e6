/*
 * Value object pairing a link target with a display label, both nullable strings set through
 * chainable setters; it does not override equals or hashCode, so two instances compare by
 * identity.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public class UrlDTO implements DataTransferObject {
    private String url;
    private String label;

    public String getUrl() {
        return url;
    }

    public UrlDTO setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public UrlDTO setLabel(String label) {
        this.label = label;
        return this;
    }
}
