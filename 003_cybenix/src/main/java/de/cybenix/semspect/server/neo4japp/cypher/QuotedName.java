package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

/**
 * An identifier rendered in backticks, with any backtick inside the name replaced by a single
 * quote; for example a`b renders `a'b`.
 */
public class QuotedName implements Expression2 {

    private final String name;

    QuotedName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String render2(QueryParams config) {
        return "`" + name.replace("`", "'") + "`";
    }
}
