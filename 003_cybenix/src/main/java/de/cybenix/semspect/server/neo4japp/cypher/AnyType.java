/*
 * Supplies the ANY keyword to the shared quantified-predicate rendering over a variable, a list
 * and a condition.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public class AnyType extends QuantifiedPredicate {

    AnyType(QuotedName variable, ListExpression collection, Predicate2 predicate) {
        super(variable, collection, predicate);
    }

    @Override
    protected String keyword() {
        return "ANY";
    }
}
