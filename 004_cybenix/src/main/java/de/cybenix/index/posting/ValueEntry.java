/*
 * A mutable position and value pair; PostingBuilder.forEachEntry reuses one instance and
 * overwrites its fields for each entry.
 */
package de.cybenix.index.posting;

public class ValueEntry {
	long position, value;
	
	public ValueEntry(long position, long value) {
		this.position = position;
		this.value = value;
	}
	
	public long getPosition() {
		return position;
	}
	
	public long getValue() {
		return value;
	}
}
