/*
 * Wraps another CSV action and cuts its result down to a row limit. When the reported count
 * exceeds the limit, it builds a new CSVDTO with the original count and headers, the first limit
 * rows, and one more row holding a localized note. A static helper lowers the limit of a
 * DossierQuery to the license limit.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;
import de.cybenix.semspect.server.core.messages.MessageLookup;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Wrapper that cuts the rows of a CSV action down to the licensed limit.
 */
public class LicenseLimitedCsvAction<T extends CsvAction> implements CsvAction {

    private final T delegate;
    private final int limit;
    private final MessageLookup messages;

    LicenseLimitedCsvAction(T delegate, int limit, MessageLookup messages) {
        this.delegate = delegate;
        this.messages = messages;
        this.limit = limit;
    }

    public CSVDTO toLimitedCsv() {
        CSVDTO csv = (CSVDTO) delegate.execute();
        // The decision is made on getCount, not on the rows actually present. With limit 100 and
        // count 250, 100 rows plus the note row are kept, while the count still reads 250. With a
        // count of exactly 100, the original DTO is returned as it is.
        if (csv.getCount() > limit) {
            // keep the first rows and append a note that the limit was exceeded
            Stream rows = Stream.concat(((Stream) csv.getRows()).limit(limit), Stream.of(limitExceededRow()));
            return ((CSVDTO) ((CSVDTO) new CSVDTO()
                    .setCount(csv.getCount()))
                    .setHeaders((List) csv.getHeaders()))
                    .setRows(rows);
        }
        return csv;
    }

    private List<String> limitExceededRow() {
        return Collections.singletonList(messages.getMessage("csv.licenselimit.exceeded", limit));
    }

    public static <DESCRIPTION extends DossierQuery> DESCRIPTION applyLicenseLimit(final int limit, final DESCRIPTION description) {
        if (limit <= 0) {
            throw new ConfigurationException("License limit must be greater 0");
        }

        // A negative query limit is replaced by the license limit, and otherwise the smaller of
        // the two limits wins. With a license limit of 500, query limits of -1, 200 and 800 become
        // 500, 200 and 500. The query is changed in place.
        if (description.getLimit() < 0) {
            description.setLimit(limit);
        } else {
            description.setLimit(Math.min(limit, description.getLimit()));
        }

        return description;
    }

    @Override
    public DataTransferObject execute() {
        return toLimitedCsv();
    }
}
