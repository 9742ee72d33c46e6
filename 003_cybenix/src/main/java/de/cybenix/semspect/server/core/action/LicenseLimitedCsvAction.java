/*
 * Caps the CSV rows produced by a wrapped action at a license limit and appends one localized
 * warning row when the limit is exceeded. A separate static helper caps the offset of a mutable
 * dossier query at a limit in the same way.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.dossier.query.MutableDossierQuery;
import de.cybenix.semspect.server.core.messages.BoundMessages;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class LicenseLimitedCsvAction <T extends ActionBase> implements CsvResultAction {

    private final T csvAction;
    private final int limit;
    private final BoundMessages messages;

    LicenseLimitedCsvAction(final T csvAction, final int limit, final BoundMessages messages) {
        this.csvAction = csvAction;
        this.messages = messages;
        this.limit = limit;
    }


    public CSVDTO buildLimitedCSV() {
        final var csv = csvAction.perform();
        // Example: limit 100 and count 250 give the first 100 rows plus one warning row, while the
        // count stays 250. A count of 100 or less returns the wrapped CSV unchanged.
        if (csv.getCount() > limit) {
            final Stream<List<String>> rows = Stream.concat(csv.getRows()//
                .limit(limit),//
                Stream.of(buildLimitWarning()));
            return new CSVDTO()//
                .setCount(csv.getCount()) //
                .setHeaders(csv.getHeaders())//
                .setRows(rows);
        }
        return csv;
    }

    private List<String> buildLimitWarning() {
        return Collections.singletonList(messages.getMessage("csv.licenselimit.exceeded", limit));
    }


    /**
     * @param description to be modified
     * @param <DESCRIPTION> must be mutable
     * @return mutated dossierDescription
     */
    public static <DESCRIPTION extends MutableDossierQuery >DESCRIPTION applyLicenseLimit(final int limit, final DESCRIPTION description) {
        // Zero or negative limits are rejected before anything changes. A negative offset is
        // replaced by the limit, and any other offset is capped at it: with limit 500, offset -1
        // becomes 500, 1000 becomes 500, and 20 stays 20.
        if (limit <= 0){
            throw new ConfigurationErrorException("License limit must be greater 0");
        }

        if (description.getOffset() < 0){
            description.setOffset(limit);
        } else {
            description.setOffset(Math.min(limit, description.getOffset()));
        }

        return description;
    }

    @Override
    public CSVDTO perform() {
        return buildLimitedCSV();
    }
}
