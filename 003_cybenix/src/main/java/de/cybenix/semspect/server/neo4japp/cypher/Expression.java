/*
 * Common interface for renderable Cypher expressions; the default alias methods wrap this
 * expression in an AliasedExpression, which renders as expr AS alias.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

import de.cybenix.semspect.server.neo4japp.clausebuilder.QueryParams;

public interface Expression extends CypherElement {

  String render(QueryParams context);

  default AliasedExpression alias(String alias) {
    return new AliasedExpression(this, alias);
  }

  default AliasedExpression alias(QuotedName name) {
    return new AliasedExpression(this, name);
  }
}
