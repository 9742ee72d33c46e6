/*
 * Prints the triple and path patterns of each path block to standard output. It passes each filter
 * expression to a FilterExprVisitor, which walks any embedded pattern with a new PatternVisitor,
 * so the patterns of nested EXISTS filters are printed too. Every other element kind has an empty
 * body and produces no output. When ElementWalker drives this visitor, the walker itself reaches
 * the elements nested in groups, unions or optionals.
 */
package de.cybenix.semspect.store.visit;

import java.util.Iterator;

import org.apache.jena.sparql.core.TriplePath;
import org.apache.jena.sparql.expr.Expr;
import org.apache.jena.sparql.syntax.ElementAssign;
import org.apache.jena.sparql.syntax.ElementBind;
import org.apache.jena.sparql.syntax.ElementData;
import org.apache.jena.sparql.syntax.ElementDataset;
import org.apache.jena.sparql.syntax.ElementExists;
import org.apache.jena.sparql.syntax.ElementFilter;
import org.apache.jena.sparql.syntax.ElementGroup;
import org.apache.jena.sparql.syntax.ElementMinus;
import org.apache.jena.sparql.syntax.ElementNamedGraph;
import org.apache.jena.sparql.syntax.ElementNotExists;
import org.apache.jena.sparql.syntax.ElementOptional;
import org.apache.jena.sparql.syntax.ElementPathBlock;
import org.apache.jena.sparql.syntax.ElementService;
import org.apache.jena.sparql.syntax.ElementSubQuery;
import org.apache.jena.sparql.syntax.ElementTriplesBlock;
import org.apache.jena.sparql.syntax.ElementUnion;
import org.apache.jena.sparql.syntax.ElementVisitorBase;

public class PatternVisitor extends ElementVisitorBase {

    public void visit(ElementPathBlock el) {
        // An ElementPathBlock has multiple triples and path patterns
        Iterator<TriplePath> iter = el.patternElts();
        while (iter.hasNext()) {
            TriplePath triple = iter.next();
            // Each TriplePath is printed through its toString, one per line, property paths
            // included.
            System.out.println(triple);
        }
    }

    public void visit(ElementFilter el) {
        Expr expr = el.getExpr();
        // Each filter gets a new FilterExprVisitor; only function-operator expressions lead back
        // into pattern walking.
        expr.visit(new FilterExprVisitor());
    }

    @Override
    public void visit(ElementTriplesBlock el) {

    }

    @Override
    public void visit(ElementAssign el) {
    }

    @Override
    public void visit(ElementBind el) {
    }

    @Override
    public void visit(ElementData el) {
    }

    @Override
    public void visit(ElementUnion el) {
    }

    @Override
    public void visit(ElementDataset el) {
    }

    @Override
    public void visit(ElementOptional el) {
    }

    @Override
    public void visit(ElementGroup el) {
    }

    @Override
    public void visit(ElementNamedGraph el) {
    }

    @Override
    public void visit(ElementExists el) {
    }

    @Override
    public void visit(ElementNotExists el) {
    }

    @Override
    public void visit(ElementMinus el) {
    }

    @Override
    public void visit(ElementService el) {
    }

    @Override
    public void visit(ElementSubQuery el) {
    }

}
