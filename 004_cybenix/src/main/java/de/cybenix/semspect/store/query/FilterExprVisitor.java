/*
 * Handles filter functions that embed a graph pattern, such as EXISTS, by walking that pattern
 * with a PatternVisitor bound to the same QueryCompiler.
 */
package de.cybenix.semspect.store.query;

import org.apache.jena.sparql.expr.ExprFunctionOp;
import org.apache.jena.sparql.expr.ExprVisitorBase;
import org.apache.jena.sparql.syntax.ElementWalker;

class FilterExprVisitor extends ExprVisitorBase {

    final QueryCompiler translator;

    FilterExprVisitor(QueryCompiler translator) {
        this.translator = translator;
    }

    @Override
    public void visit(ExprFunctionOp func) {

        ElementWalker.walk(func.getElement(), new PatternVisitor(translator));
    }
}
