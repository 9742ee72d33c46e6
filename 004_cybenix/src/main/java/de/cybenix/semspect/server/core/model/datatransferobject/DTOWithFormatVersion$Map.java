/*
 * Fixes the wrapped payload to a MapDTO of data objects; both setters delegate to the parent and
 * return this subclass type for chaining.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

public class DTOWithFormatVersion$Map<E extends DataTransferObject> extends DTOWithFormatVersion<MapDTO<E>> {

    @Override
    public DTOWithFormatVersion$Map<E> setData(MapDTO<E> dto) {
        super.setData(dto);
        return this;
    }

    @Override
    public DTOWithFormatVersion$Map<E> setFormatVersion(long formatVersion) {
        super.setFormatVersion(formatVersion);
        return this;
    }

}
