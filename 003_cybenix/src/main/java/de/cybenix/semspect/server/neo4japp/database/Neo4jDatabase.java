/*
 * Wraps a Neo4j GraphDatabaseService and reads the kernel version once, when the database is
 * opened. open runs dbms.components() in a short transaction, picks the kernel component and
 * parses its single version string. beginSession then gives that cached version to each session it
 * creates.
 */
package de.cybenix.semspect.server.neo4japp.database;

import de.cybenix.semspect.server.core.util.LabelMap;
import de.cybenix.utils.version.Version;

import java.util.stream.Collectors;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Transaction;

/**
 * Small abstraction layer over a {@link GraphDatabaseService}
 * that caches globally required information like the kernel version.
 */
public class Neo4jDatabase implements GraphDatabase {

	private final GraphDatabaseService service;
	private final Version kernelVersion;

	Neo4jDatabase(GraphDatabaseService service, Version kernelVersion) {
		this.service = service;
		this.kernelVersion = kernelVersion;
	}

	public static Neo4jDatabase open(GraphDatabaseService service){
		try(Transaction tx = service.beginTx()) {
			return new Neo4jDatabase(service, readKernelVersion(tx));
		}
	}

	private static Version readKernelVersion(Transaction tx){
		// The rows are collected while the transaction is still open, so the checks below work on
		// a complete list.
		var componentsList = tx.execute("call dbms.components()").stream().collect(Collectors.toList());
		if(componentsList.isEmpty()){
			throw new RuntimeException("At least one component expected");
		}
		// if one component -> it is the kernel
		var kernels = componentsList.size() == 1 ? componentsList : componentsList
				.stream()
				.filter(m -> ((String) m.getOrDefault("name", "")).contains("Neo4j Kernel"))
				.collect(Collectors.toList());

		if(kernels.size() > 1){
			throw new RuntimeException("Multiple kernels found");
		}
		// Exactly one version string is required; a versions list of two entries fails here.
		var versions = new LabelMap<String>(kernels.get(0))
				.asList("versions", String.class);
		if(versions.size() != 1){
			throw new RuntimeException("Number of versions != 1. Number of versions: " + versions.size());
		}
		return Version.parse(versions.iterator().next());
	}

	@Override
	public GraphSession beginSession() {
		// Each call opens its own transaction, which the returned session wraps.
		return new GraphTransaction(service.beginTx(), kernelVersion, databaseName());
	}

	@Override
	public String databaseName() {
		return service.databaseName();
	}
}
