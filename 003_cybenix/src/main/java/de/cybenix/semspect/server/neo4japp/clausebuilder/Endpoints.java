/*
 * Mutable settings that PatternBuilder reads when it decides which predecessor and relationship
 * expressions to produce: optional start and end node names, plus distinct and optional flags that
 * both default to false. A node that was never set reads back as an empty Optional.
 */
package de.cybenix.semspect.server.neo4japp.clausebuilder;

import de.cybenix.semspect.server.neo4japp.cypher.QuotedName;

import java.util.Optional;

public class Endpoints {
	private QuotedName startNode;
	private QuotedName endNode;
	private boolean distinct = false;
	private boolean optional = false;

	public void setStartNode(QuotedName startNode) {
		this.startNode = startNode;
	}

	public void setEndNode(QuotedName endNode) {
		this.endNode = endNode;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public Optional<QuotedName> getStartNode() {
		return Optional.ofNullable(startNode);
	}

	public Optional<QuotedName> getEndNode() {
		return Optional.ofNullable(endNode);
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
