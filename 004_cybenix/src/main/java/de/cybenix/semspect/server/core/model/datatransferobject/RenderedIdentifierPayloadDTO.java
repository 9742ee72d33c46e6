/*
 * An immutable payload built only through its two factories, each of which fills one mode and
 * leaves the other mode's fields null.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

/**
 * Holds either rendered bytes with their mime type or a redirect URL.
 */
public class RenderedIdentifierPayloadDTO implements DataTransferObject {
    private final byte[] bytes;
    private final String mimeType;
    private final String redirectUrl;

    /**
     * Private, so every instance comes from forBytes or forRedirect.
     */
    private RenderedIdentifierPayloadDTO(final byte[] bytes, final String mimeType, final String redirectUrl) {
        this.bytes = bytes;
        this.mimeType = mimeType;
        this.redirectUrl = redirectUrl;
    }

    public static RenderedIdentifierPayloadDTO forBytes(final byte[] bytes, final String mimeType) {
        return new RenderedIdentifierPayloadDTO(bytes, mimeType, null);
    }

    public static RenderedIdentifierPayloadDTO forRedirect(String redirectUrl){
        return new RenderedIdentifierPayloadDTO(null, null, redirectUrl);
    }

    /**
     * The mode is decided by redirectUrl alone; when this returns false, read getBytes and
     * getMimeType, otherwise both of those return null.
     */
    public boolean isRedirect() {
        return redirectUrl != null;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
