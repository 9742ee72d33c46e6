/*
 * Handles FILTER expressions: for a function-operator expression such as EXISTS, it walks the
 * embedded pattern with a new PatternVisitor, and it ignores constants and variables.
 */
package de.cybenix.semspect.store.visit;

import org.apache.jena.sparql.expr.ExprFunctionOp;
import org.apache.jena.sparql.expr.ExprVar;
import org.apache.jena.sparql.expr.ExprVisitorBase;
import org.apache.jena.sparql.expr.NodeValue;
import org.apache.jena.sparql.syntax.ElementWalker;

public class FilterExprVisitor extends ExprVisitorBase {

    public void visit(ExprFunctionOp op) {
        ElementWalker.walk(op.getElement(), new PatternVisitor());
    }

    public void visit(NodeValue nv) {
    }

    public void visit(ExprVar nv) {
    }

}
