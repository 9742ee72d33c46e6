/*
 * Spring Boot binds the properties under the annotated prefix onto this class. It extends the
 * shared core settings inherited from CoreConfiguration with one nested block of payload
 * resolution settings, which Spring fills from keys below that prefix.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.server.core.CoreConfiguration;
import de.cybenix.utils.obfuscation.ObfuscationMarker;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ObfuscationMarker
@ConfigurationProperties(prefix = "semspect.core")
public class CoreConfigurationRDF extends CoreConfiguration {

   /**
    * Starts as a default instance, so the block's own defaults stay in force when no nested keys
    * are configured; setPayloadResolution replaces the whole block.
    */
   @NestedConfigurationProperty
   private PayloadResolutionConfiguration payloadResolution = new PayloadResolutionConfiguration();

   public PayloadResolutionConfiguration getPayloadResolution() {
      return payloadResolution;
   }

   public void setPayloadResolution(
         PayloadResolutionConfiguration payloadResolution) {
      this.payloadResolution = payloadResolution;
   }
}
