/*
 * Fixes the wrapped payload to a ListDTO of data objects and re-declares both setters so that
 * chained calls keep this narrower return type.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public class DTOWithFormatVersion$List<E extends DataTransferObject> extends DTOWithFormatVersion<ListDTO<E>> {

    @Override
    public DTOWithFormatVersion$List<E> setData(ListDTO<E> dto) {
        super.setData(dto);
        return this;
    }

    @Override
    public DTOWithFormatVersion$List<E> setFormatVersion(long formatVersion) {
        super.setFormatVersion(formatVersion);
        return this;
    }
}
