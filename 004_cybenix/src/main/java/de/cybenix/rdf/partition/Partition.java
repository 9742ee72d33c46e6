/*
 * Value type for one partition: a start offset and a length, both in bytes, equal when both fields
 * match.
 */
package de.cybenix.rdf.partition;

import java.util.Objects;

public class Partition
{

	protected long start;
	/**
	 * The last partition built by RdfPartitionStreams has length Long.MAX_VALUE, so its reader
	 * runs until end of file.
	 */
	protected long length;

	public Partition(long start, long length)
	{
		this.start = start;
		this.length = length;
	}

	public long getStart()
	{
		return start;
	}

	public long getLength()
	{
		return length;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass()) return false;

		Partition partition = (Partition) o;

		return start == partition.start && length == partition.length;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(start, length);
	}
}
