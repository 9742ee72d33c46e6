package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * A Renderable to a clause that contains conditionals and can therefore be empty
 */
public interface ConditionalClause extends Renderable2 {

    /**
     * Lets a query leave out a clause that holds no conditions.
     */
    boolean isEmpty();
}
