/*
 * Value holder for an image: a source string and alternative text, each set by a setter returning
 * this; it does not override equals, so field equality compares these by identity.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

public class DossierImage
{
    private String src;
    private String alt;

    public String getSrc()
    {
        return this.src;
    }

    public DossierImage setSrc(final String src)
    {
        this.src = src;
        return this;
    }

    public String getAlt()
    {
        return this.alt;
    }

    public DossierImage setAlt(final String alt)
    {
        this.alt = alt;
        return this;
    }
}
