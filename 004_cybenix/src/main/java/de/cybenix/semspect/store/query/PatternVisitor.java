package de.cybenix.semspect.store.query;

import java.util.Iterator;

import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.syntax.ElementFilter;
import org.apache.jena.sparql.syntax.ElementPathBlock;
import org.apache.jena.sparql.syntax.ElementVisitorBase;

/**
 * Walks SPARQL syntax elements for a QueryCompiler: each triple path of a path block is added to
 * the compiler's graph; filter expressions are walked with FilterExprVisitor, so patterns inside
 * a filter (EXISTS) join the same graph. Other element types are ignored.
 */
class PatternVisitor extends ElementVisitorBase {

    final QueryCompiler translator;

    PatternVisitor(QueryCompiler translator) {
        this.translator = translator;
    }

    @Override
    public void visit(ElementPathBlock el) {
        Iterator<TriplePath> i = el.patternElts();
        while (i.hasNext()) {
            translator.addTriple(i.next());
        }
    }

    @Override
    public void visit(ElementFilter el) {
        el.getExpr().visit(new FilterExprVisitor(translator));
    }
}
