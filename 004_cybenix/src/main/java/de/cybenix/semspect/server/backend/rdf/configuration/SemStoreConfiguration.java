/*
 * Spring configuration that describes one store: database name and caption, indices directory,
 * mode, content description and creation timestamp. It also holds four nested blocks for indexing,
 * exploration, smart mode and presentation. The four @Bean methods publish those nested objects as
 * beans, so other components can inject one block alone while it remains the object held here.
 * Some setters return this for chaining; the rest return void.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import de.cybenix.semspect.server.backend.rdf.filter.StorePaths;

import java.nio.file.Path;
import java.time.ZonedDateTime;

import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SemStoreConfiguration {

   private String database;
   private String databaseCaption;

   /**
    * Jackson writes the path as its toString text instead of as a structured object; the default
    * comes from StorePaths.createStoreDirectory, called once for each new instance.
    */
   @JsonSerialize(using = ToStringSerializer.class)
   private Path indicesDirectory = StorePaths.createStoreDirectory();

   private String mode;

   private String contentDescription;

   /**
    * Set to the current time when the object is built, unless setTimestamp replaces it later.
    */
   private ZonedDateTime timestamp = ZonedDateTime.now();


   @NestedConfigurationProperty
   private SemStoreGenerationConfig indexing = new SemStoreGenerationConfig();

   @NestedConfigurationProperty
   private SemStoreInitializationConfig exploration = new SemStoreInitializationConfig();

   @NestedConfigurationProperty
   private SemStoreSmartModeConfig smart = new SemStoreSmartModeConfig();

   @NestedConfigurationProperty
   private PresentationConfig presentation = new PresentationConfig();

   public String getDatabase() {
      return database;
   }

   /**
    * Returns this so calls can chain, for example setDatabase(name).setIndicesDirectory(dir);
    * setIndicesDirectory, setContentDescription and setTimestamp do the same.
    */
   public SemStoreConfiguration setDatabase(String database) {
      this.database = database;
      return this;
   }

   public SemStoreGenerationConfig getIndexing() {
      return indexing;
   }

   public void setIndexing(SemStoreGenerationConfig indexing) {
      this.indexing = indexing;
   }

   public SemStoreInitializationConfig getExploration() {
      return exploration;
   }

   public void setExploration(SemStoreInitializationConfig exploration) {
      this.exploration = exploration;
   }

   public Path getIndicesDirectory() {
      return indicesDirectory;
   }

   public SemStoreConfiguration setIndicesDirectory(Path indicesDirectory) {
      this.indicesDirectory = indicesDirectory;
      return this;
   }

   public SemStoreSmartModeConfig getSmart() {
      return smart;
   }

   public void setSmart(SemStoreSmartModeConfig smart) {
      this.smart = smart;
   }

   public PresentationConfig getPresentation() {
      return presentation;
   }

   public void setPresentation(PresentationConfig presentation) {
      this.presentation = presentation;
   }

   public String getMode() {
      return mode;
   }

   public void setMode(String mode) {
      this.mode = mode;
   }

   /**
    * Publishes whatever object indexing holds when Spring creates the bean; a later setIndexing
    * call leaves the singleton bean unchanged.
    */
   @Bean
   public SemStoreGenerationConfig getGenerationConfig() {
      return getIndexing();
   }

   @Bean
   public SemStoreInitializationConfig getInitializationConfig() {
      return getExploration();
   }

   @Bean
   public SemStoreSmartModeConfig getSmartConfig() {
      return getSmart();
   }

   @Bean
   public PresentationConfig getPresentationConfig() {
      // Reads the field directly instead of going through getPresentation; both give the same
      // object.
      return presentation;
   }

   public String getContentDescription() {
      return contentDescription;
   }

   public SemStoreConfiguration setContentDescription(
         String contentDescription) {
      this.contentDescription = contentDescription;
      return this;
   }

   public ZonedDateTime getTimestamp() {
      return timestamp;
   }

   public SemStoreConfiguration setTimestamp(ZonedDateTime timestamp) {
      this.timestamp = timestamp;
      return this;
   }

   public String getDatabaseCaption() {
      return databaseCaption;
   }

   public void setDatabaseCaption(String databaseCaption) {
      this.databaseCaption = databaseCaption;
   }
}
