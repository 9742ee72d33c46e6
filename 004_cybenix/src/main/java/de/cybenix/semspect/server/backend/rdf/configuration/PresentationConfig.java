/*
 * Holds a store's presentation settings: which properties supply captions, descriptions and
 * images, whether image URLs are resolved, and the locale order. The property defaults are the
 * list objects from RdfVocabulary. Each setter stores the reference it is given, without copying
 * it.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.server.backend.rdf.RdfVocabulary;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.List;

import org.springframework.context.annotation.Configuration;

@Configuration
public class PresentationConfig
      implements SerializedConfiguration {

   /**
    * These defaults are the vocabulary's own list objects, so changing one in place would also
    * change it for every other holder of that list.
    */
   private List<String> captionProperties = RdfVocabulary.LABEL_PROPERTIES;
   private List<String> descriptionProperties = RdfVocabulary.DESCRIPTION_PROPERTIES;
   private List<String> imageProperties = RdfVocabulary.IMAGE_PROPERTIES;
   /**
    * Off unless it is explicitly set to true.
    */
   private boolean resolveImageUrls = false;
   /**
    * The default order is "en" first, then "*". List.of gives an immutable list, so replace it
    * through setLocales rather than modifying it.
    */
   private List<String> locales = List.of("en", "*");

   public List<String> getCaptionProperties() {
      return captionProperties;
   }

   public void setCaptionProperties(List<String> captionProperties) {
      this.captionProperties = captionProperties;
   }

   public List<String> getLocales() {
      return locales;
   }

   public void setLocales(List<String> locales) {
      this.locales = locales;
   }

   public List<String> getDescriptionProperties() {
      return descriptionProperties;
   }

   public void setDescriptionProperties(List<String> descriptionProperties) {
      this.descriptionProperties = descriptionProperties;
   }

   public List<String> getImageProperties() {
      return imageProperties;
   }

   public void setImageProperties(List<String> imageProperties) {
      this.imageProperties = imageProperties;
   }

   public boolean isResolveImageUrls() {
      return resolveImageUrls;
   }

   public void setResolveImageUrls(boolean resolveImageUrls) {
      this.resolveImageUrls = resolveImageUrls;
   }
}
