/*
 * Turns a table of string headers and rows into semicolon-separated CSV text, produced lazily as
 * one string per record.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractDetailsDTO;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;

public class CSVDTO extends AbstractDetailsDTO<List<String>, Stream<List<String>>, CSVDTO> implements CsvStreamable {

    /**
     * Excel rules with a semicolon as delimiter, so a value containing a semicolon is quoted.
     */
    private static final CSVFormat CSV_FORMAT = CSVFormat.Builder.create(CSVFormat.EXCEL).setDelimiter(";").build();

    @Override
    public CSVDTO self() {
        return this;
    }

    @Override
    public Stream<String> getCSVStream() {
        // The header list comes first, then each row. format returns a record without a line
        // separator, so a newline is appended. Headers [id, name] and a row [7, a;b] give id;name
        // and then 7;"a;b".
        return Stream.concat(Stream.of(getHeaders()), getRows())
                .map(list -> list.toArray(new String[0]))
                .map(CSV_FORMAT::format)
                .map(e -> e + "\n");
    }
}
