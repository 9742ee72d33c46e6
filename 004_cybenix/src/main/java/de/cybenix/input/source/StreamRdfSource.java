/*
 * Describes an RDF input read from a caller-supplied stream factory whose format is fixed at
 * construction. Nothing about its size is known, so both size queries return -1, and isEstimable
 * and isPlainFile return false.
 */
package de.cybenix.input.source;

import java.io.InputStream;
import java.util.function.Supplier;

import org.eclipse.rdf4j.rio.RDFFormat;

public class StreamRdfSource extends RDFInput
{
	private final Supplier<InputStream> streamSupplier;

	public StreamRdfSource(String url, Supplier<InputStream> streamSupplier, RDFFormat format)
	{
		super(url);
		this.format = format;
		this.streamSupplier = streamSupplier;
	}

	@Override
	public long getEstimatedSize()
	{
		return -1;
	}

	@Override
	public double getSizeRatio()
	{
		return -1;
	}

	@Override
	public Supplier<InputStream> openStream()
	{
		// The supplier is returned as is, so no stream is opened until the caller invokes get.
		return streamSupplier;
	}

	@Override
	public boolean isEstimable()
	{
		return false;
	}

	@Override
	public boolean isPlainFile()
	{
		return false;
	}

	@Override
	public <T> T accept(RDFInputVisitor<T> visitor)
	{
		return visitor.visit(this);
	}
}
