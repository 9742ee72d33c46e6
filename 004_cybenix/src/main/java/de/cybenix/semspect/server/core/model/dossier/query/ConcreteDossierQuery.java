/*
 * Plain dossier query that extends the base as a raw type, so its with-methods return
 * AbstractDossierQuery; self hands back this instance.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

public class ConcreteDossierQuery extends AbstractDossierQuery implements PlainDossierQuery {


    protected ConcreteDossierQuery selfTyped() {
        return this;
    }

    @Override
    protected AbstractDossierQuery self() {
        return selfTyped();
    }

}
