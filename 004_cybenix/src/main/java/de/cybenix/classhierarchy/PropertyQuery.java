/*
 * Bundles a node id, a property hierarchy mode and an inverse mode into one mutable, serializable
 * query value. equals and hashCode both cover all three fields, so queries holding the same values
 * match as map or set keys.
 */
package de.cybenix.classhierarchy;

import java.io.Serializable;
import java.util.Objects;

public class PropertyQuery implements Serializable {
	private Long nodeId;
	private PropertyHierarchyMode hierarchyMode;
	private InverseMode inverseMode;
	
	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public PropertyQuery(){
	}
	
	public PropertyQuery(Long nodeId, PropertyHierarchyMode hierarchyMode, InverseMode inverseMode) {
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

		PropertyQuery that = (PropertyQuery)obj;
		// The boxed id goes through Objects.equals, so two null ids are equal, while both enums
		// compare by identity.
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

	public PropertyHierarchyMode getHierarchyMode() {
		return hierarchyMode;
	}

	public void setHierarchyMode(PropertyHierarchyMode hierarchyMode) {
		this.hierarchyMode = hierarchyMode;
	}

	public InverseMode getInverseMode() {
		return inverseMode;
	}

	public void setInverseMode(InverseMode inverseMode) {
		this.inverseMode = inverseMode;
	}
}
