/*
 * Prints each triple path of a path block to standard output and passes filter expressions to
 * FilterExprVisitor, which walks any pattern nested in a function operator with a new
 * PatternVisitor, so filter patterns are printed through mutual recursion between the two
 * visitors. Every other element kind is overridden with an empty body, so nothing happens at those
 * nodes. When driven by ElementWalker, as FilterExprVisitor does, the walker itself descends into
 * nested elements such as groups and optionals, so path blocks and filters inside them still reach
 * the two visits that act.
 */
package de.cybenix.semspect.store.visitor;

import java.util.Iterator;

import org.apache.jena.sparql.core.TriplePath;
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
        @Override
        public void visit(ElementPathBlock el) {
            // Each pattern element is printed through its own string form, one line per triple
            // path in block order.
            Iterator<TriplePath> i = el.patternElts();
            while (i.hasNext()) {
                TriplePath path = i.next();
                System.out.println(path);
            }
        }

        @Override
        public void visit(ElementFilter el) {
            // A fresh expression visitor per filter keeps no state between filters.
            el.getExpr().visit(new FilterExprVisitor());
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
