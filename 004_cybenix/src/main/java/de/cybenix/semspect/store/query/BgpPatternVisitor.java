package de.cybenix.semspect.store.query;

import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.op.OpBGP;

/**
 * An OpBGP contains all triples within a group of triple paths.
 */
class BgpPatternVisitor extends OpVisitorBase {

    /**
     * The private constructor lets only this class create instances.
     */
    private BgpPatternVisitor() {
    }

    @Override
    public void visit(OpBGP opBGP) {
        opBGP.getPattern().getList();
    }
}
