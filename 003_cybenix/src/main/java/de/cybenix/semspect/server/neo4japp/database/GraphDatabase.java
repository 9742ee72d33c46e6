package de.cybenix.semspect.server.neo4japp.database;

/**
 * Each call to beginSession gives a new session that the caller must close.
 */
public interface GraphDatabase {

	/**
	 * Begins a new Session
	 * @return a new Graph Session
	 */
	GraphSession beginSession();

	String databaseName();

}
