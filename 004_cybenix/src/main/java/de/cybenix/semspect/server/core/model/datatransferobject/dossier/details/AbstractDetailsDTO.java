/*
 * Generic details table holding headers, rows and a count, with fluent setters that return the
 * concrete SELF type through self(). Concrete tables fix HEADERS and ROWS to lists of header and
 * row DTOs. count is stored separately from rows, so nothing here keeps it equal to the number of
 * rows.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.details;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public abstract class AbstractDetailsDTO<HEADERS, ROWS, SELF> implements DataTransferObject
{
	private HEADERS headers;
	private long count;
	private ROWS rows;

	public HEADERS getHeaders()
	{
		return headers;
	}

	public long getCount()
	{
		return count;
	}

	public ROWS getRows()
	{
		return rows;
	}

	public SELF setHeaders(HEADERS headers)
	{
		this.headers = headers;
		return self();
	}

	public SELF setCount(long count)
	{
		this.count = count;
		return self();
	}

	public SELF setRows(ROWS rows)
	{
		this.rows = rows;
		return self();
	}

	/**
	 * Public, unlike the cells' self() methods; each subclass returns this so chained setters keep
	 * the concrete type.
	 */
	public abstract SELF self();

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Requiring the exact class means a node table never equals a connection table, even when
		// headers, rows and count match.
		if (o == null || getClass() != o.getClass())
			return false;
		AbstractDetailsDTO dto = (AbstractDetailsDTO) o;
		return count == dto.count &&
		       Objects.equals(headers, dto.headers) &&
		       Objects.equals(rows, dto.rows);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(headers, count, rows);
	}

	@Override
	public String toString()
	{
		return "AbstractDetailsDTO{" +
		       "headers=" + headers +
		       ", count=" + count +
		       ", rows=" + rows +
		       '}';
	}
}
