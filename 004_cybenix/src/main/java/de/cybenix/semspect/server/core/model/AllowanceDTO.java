/*
 * Immutable permission record that Jackson can deserialize. It holds a flag for whether something
 * is allowed, plus an optional tag and an optional numeric limit. The static factories cover the
 * common combinations, and the getters wrap the nullable parts in Optional.
 */
package de.cybenix.semspect.server.core.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class AllowanceDTO implements DataTransferObject {

   private final boolean allowed;

   private final String tag;

   /**
    * Boxed so that it can be null. A null limit means no limit was given, and getLimit then
    * returns empty.
    */
   private final Integer limit;

   /**
    * Jackson maps the JSON keys "allowed", "tag" and "limit" onto these parameters. A missing tag
    * or limit arrives as null.
    */
   @JsonCreator
   public AllowanceDTO(@JsonProperty("allowed") final boolean allowed, @JsonProperty("tag") @Nullable final String tag,
                       @JsonProperty("limit") @Nullable final Integer limit) {
      this.allowed = allowed;
      this.tag = tag;
      this.limit = limit;
   }

   public static AllowanceDTO create(final boolean allowed) {
      return new AllowanceDTO(allowed, null, null);
   }

   public static AllowanceDTO createPro(final boolean allowed) {
      return new AllowanceDTO(allowed, "pro", null);
   }

   /**
    * Always allowed, with the tag "pro". For example, createPro(5) yields allowed true, tag "pro"
    * and limit 5.
    */
   public static AllowanceDTO createPro(final int limit) {
      return new AllowanceDTO(true, "pro", limit);
   }

   public static AllowanceDTO createLimited(final String tag, final int limit) {
      return new AllowanceDTO(true, tag, limit);
   }

   public boolean isAllowed() {
      return allowed;
   }

   public Optional<String> getTag() {
      return Optional.ofNullable(tag);
   }

   public Optional<Integer> getLimit() {
      return Optional.ofNullable(limit);
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      AllowanceDTO that = (AllowanceDTO) o;
      return allowed == that.allowed &&
             Objects.equals(tag, that.tag) &&
             Objects.equals(limit, that.limit);
   }

   @Override
   public int hashCode() {
      return Objects.hash(allowed, tag, limit);
   }

   @Override
   public String toString() {
      // Prints the limit only when a tag is present, so a limit without a tag is dropped. Every
      // value is quoted as a string. For example, createPro(5) gives {"allowed": "true", "tag":
      // "pro", "limit": "5"}.
      return "{" +
             "\"allowed\": \"" + allowed + "\"" +
             (this.tag != null ? ", \"tag\": \"" + this.tag + "\"" + (this.limit != null ? ", \"limit\": \"" + this.limit + "\"" : "") : "") +
      '}';
   }
}
