/*
 * Bundles a node id, a class hierarchy mode and an inverse mode into one mutable, serializable
 * query value. Equality and hashing cover all three fields, so queries with the same values match
 * as map or set keys.
 */
package de.cybenix.classhierarchy;

import java.io.Serializable;
import java.util.Objects;

public class ClassQuery implements Serializable {
	private Long nodeId;
	private ClassHierarchyMode hierarchyMode;
	private InverseMode inverseMode;
	
	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public ClassQuery(){
	}
	
	public ClassQuery(Long nodeId, ClassHierarchyMode hierarchyMode, InverseMode inverseMode) {
		super();
		this.nodeId = nodeId;
		this.hierarchyMode = hierarchyMode;
		this.inverseMode = inverseMode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ClassQuery that = (ClassQuery)obj;
		// The boxed id is compared with Objects.equals, so two null ids count as equal, while the
		// enums compare by identity.
		return Objects.equals(this.nodeId, that.nodeId) && this.hierarchyMode == that.hierarchyMode
				&& this.inverseMode == that.inverseMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(nodeId, hierarchyMode, inverseMode);
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public ClassHierarchyMode getHierarchyMode() {
		return hierarchyMode;
	}

	public void setHierarchyMode(ClassHierarchyMode hierarchyMode) {
		this.hierarchyMode = hierarchyMode;
	}

	public InverseMode getInverseMode() {
		return inverseMode;
	}

	public void setInverseMode(InverseMode inverseMode) {
		this.inverseMode = inverseMode;
	}
	
	
}
