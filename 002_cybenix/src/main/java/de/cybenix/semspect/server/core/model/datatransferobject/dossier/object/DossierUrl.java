/*
 * Value holder for a link: a target href and a display label, each set by a setter returning this;
 * no equals override exists, so comparisons fall back to identity.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

public class DossierUrl
{
    private String href;
    private String label;

    public String getHref()
    {
        return this.href;
    }

    public DossierUrl setHref(final String href)
    {
        this.href = href;
        return this;
    }

    public String getLabel()
    {
        return this.label;
    }

    public DossierUrl setLabel(final String label)
    {
        this.label = label;
        return this;
    }
}
