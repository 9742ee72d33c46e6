package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.utils.obfuscation.ObfuscationMarker;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Settings for resolving payloads through proxy paths.
 */
@ObfuscationMarker
public class PayloadResolutionConfiguration implements SerializedConfiguration {
   /**
    * A list of domains to which redirects are allowed
    */
   private List<String> allowedRedirectDomains = List.of();

   /**
    * The api method path, relative to the rendered identifiers api.
    */
   private String resolutionPath = "../api/identifiers/rendered";

   /**
    * A list of mime types of data URLs (e.g. {@code data:image/png;base64,XYZ})
    * that are allowed
    */
   private List<String> allowedDataUrlMimeTypes = List.of(
         "image/png", "image/jpeg", "image/gif", "image/webp"
   );

   /**
    * Package-private, unlike the other settings. The value is in milliseconds and defaults to 800.
    */
   int urlAlivenessCheckTimeoutMs = 800;

   public List<String> getAllowedRedirectDomains() {
      return allowedRedirectDomains;
   }

   public void setAllowedRedirectDomains(List<String> allowedRedirectDomains) {
      this.allowedRedirectDomains = allowedRedirectDomains;
   }

   public String getResolutionPath() {
      return resolutionPath;
   }

   public void setResolutionPath(String resolutionPath) {
      this.resolutionPath = resolutionPath;
   }

   /**
    * Both values are UTF-8 URL-encoded, so reserved characters stay inside their parameter. For
    * example, ("a&b", "x") gives "../api/identifiers/rendered?database=a%26b&proxyId=x".
    * resolutionPath is appended as is, and null arguments throw.
    */
   public String buildProxyPath(String database, String proxyId) {
      return resolutionPath
            + "?database=" + URLEncoder.encode(database, StandardCharsets.UTF_8)
            + "&proxyId=" + URLEncoder.encode(proxyId, StandardCharsets.UTF_8);
   }

   public List<String> getAllowedDataUrlMimeTypes() {
      return allowedDataUrlMimeTypes;
   }

   public void setAllowedDataUrlMimeTypes(List<String> allowedDataUrlTypes) {
      this.allowedDataUrlMimeTypes = allowedDataUrlTypes;
   }

   public int getUrlAlivenessCheckTimeoutMs() {
      return urlAlivenessCheckTimeoutMs;
   }

   public void setUrlAlivenessCheckTimeoutMs(int urlAlivenessCheckTimeoutMs) {
      this.urlAlivenessCheckTimeoutMs = urlAlivenessCheckTimeoutMs;
   }
}
