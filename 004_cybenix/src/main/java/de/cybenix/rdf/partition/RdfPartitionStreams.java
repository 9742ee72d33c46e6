/*
 * Splits a file into byte ranges taken from a list of line-start offsets and returns one lazy
 * stream supplier per range. Each stream is the shared prefix text followed by the file bytes from
 * the range start, capped at the range length, so every partition can be parsed on its own.
 */
package de.cybenix.rdf.partition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import de.cybenix.io.BufferedStreams;

public class RdfPartitionStreams
{

	private final File file;
	private final int partitions;
	private final List<Long> offsets;
	private final String prefixes;

	public RdfPartitionStreams(File file, int partitions, List<Long> offsets, String prefixes)
	{
		this.file = file;
		this.partitions = partitions;
		this.offsets = offsets;
		this.prefixes = prefixes;
	}

	public List<Supplier<InputStream>> createStreams()
	{
		List<Partition> partitions = splitPartitions(getOffsets(), this.partitions);
		byte[] prefixesBytes = getPrefixes().getBytes(StandardCharsets.UTF_8);
		return partitions.stream()
				.map(p -> createPartitionStream(file, p, prefixesBytes))
				.collect(Collectors.toList());
	}

	private List<Long> getOffsets()
	{

		return offsets;
	}

	public List<Partition> splitPartitions(List<Long> offsets, int partitions)
	{
		// Integer division picks every step-th offset as a start. For example, 10 offsets and 3
		// partitions give step 3 and starts at offsets[0], [3] and [6], with the last range
		// running to end of file. Fewer offsets than partitions give step 0, so every range but
		// the last is empty. A partitions value of 0 throws ArithmeticException.
		int step = offsets.size() / partitions;
		List<Partition> list = new ArrayList<>();

		for (int i = 0; i < partitions; i++) {
			long start = offsets.get(i * step);
			long length;

			if (i < partitions - 1) {
				long end = offsets.get((i + 1) * step);
				length = end - start;
			} else {
				length = Long.MAX_VALUE; // Last partition goes to the end
			}
			list.add(new Partition(start, length));
		}
		return list;
	}

	private Supplier<InputStream> createPartitionStream(File file, Partition partition, byte[] prefixesBytes)
	{
		// Nothing is opened until get is called, and each call opens its own channel positioned at
		// the range start.
		return () -> {
			try {
				FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
				channel.position(partition.getStart());
				InputStream input = BufferedStreams.buffer(Channels.newInputStream(channel));
				LimitedInputStream limitedStream = new LimitedInputStream(input, partition.getLength());
				return new SequenceInputStream(
						new ByteArrayInputStream(prefixesBytes),
						limitedStream
				);
			} catch (IOException e) {
				throw new UncheckedIOException(
						"Failed to create stream for partition starting at " + partition.getStart(), e);
			}
		};
	}

	private String getPrefixes()
	{

		return prefixes;
	}
}
