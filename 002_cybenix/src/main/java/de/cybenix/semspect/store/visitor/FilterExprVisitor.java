/*
 * Walks the graph pattern held by a function operator within a filter expression with a new
 * PatternVisitor; constants and variables trigger no action, and other expression kinds fall to
 * the base class.
 */
package de.cybenix.semspect.store.visitor;

import org.apache.jena.sparql.expr.ExprFunctionOp;
import org.apache.jena.sparql.expr.ExprVar;
import org.apache.jena.sparql.expr.ExprVisitorBase;
import org.apache.jena.sparql.expr.NodeValue;
import org.apache.jena.sparql.syntax.ElementWalker;

public class FilterExprVisitor extends ExprVisitorBase {
        @Override
        public void visit(ExprFunctionOp op) {
            ElementWalker.walk(op.getElement(), new PatternVisitor());
        }

        @Override
        public void visit(NodeValue nv) {

        }

        @Override
        public void visit(ExprVar nv) {

        }
}
