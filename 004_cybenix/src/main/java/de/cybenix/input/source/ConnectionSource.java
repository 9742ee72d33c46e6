/*
 * Keeps a name and two connection factories: openConnection asks the primary supplier, while
 * openFallbackConnection asks the optional second one, so callers check hasFallback first. No
 * connection is cached; every call goes back to a supplier.
 */
package de.cybenix.input.source;

import java.net.URLConnection;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class ConnectionSource
{

	private final Supplier<? extends URLConnection> primarySupplier;
	@Nullable
	private final Supplier<? extends URLConnection> fallbackSupplier;
	private final String name;

	public ConnectionSource(String name, Supplier<? extends URLConnection> primarySupplier,
							@Nullable Supplier<? extends URLConnection> fallbackSupplier)
	{
		this.name = name;
		this.primarySupplier = primarySupplier;
		this.fallbackSupplier = fallbackSupplier;
	}

	public URLConnection openConnection()
	{
		return primarySupplier.get();
	}

	public URLConnection openFallbackConnection()
	{
		// A missing fallback is reported as an unchecked RuntimeException rather than as null.
		if (fallbackSupplier == null)
		{
			throw new RuntimeException("Implementation error");
		}
		return fallbackSupplier.get();
	}

	public boolean hasFallback()
	{
		return fallbackSupplier != null;
	}

	public String getName()
	{
		return name;
	}
}
