/*
 * Holds two fixed counts, subject side and object side; ConnectionFinder.computeSizes fills them
 * and explore reads subjectCount directly.
 */
package de.cybenix.semspect.store.query.connection;

public class ConnectionCounts {
	int subjectCount;
	int objectCount;

	public ConnectionCounts(int subjectConnectionsCount, int objectConnectionsCount) {
		this.subjectCount = subjectConnectionsCount;
		this.objectCount = objectConnectionsCount;
	}

	public int getSubjectCount() {
		return subjectCount;
	}

	public int getObjectCount() {
		return objectCount;
	}

}
