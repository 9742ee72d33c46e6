/*
 * Carries a dossier field's value type, representation and limit as a JSON object whose keys
 * Jackson takes from the @JsonProperty names. Each property can be set through a fluent method
 * that returns this for chaining or through a plain setter, and read through its getter. All three
 * start as null, and the schema marks none of them as required. equals, hashCode and toString all
 * cover the same three properties, so any change to the property list must be made in each of
 * them.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.cybenix.semspect.server.core.model.dossier.DossierValueRepresentation;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;

@JsonTypeName("AbstractDossierFieldDTO_allOf")
public class AbstractDossierFieldDTOAllOf {

  @JsonProperty("type")
  private DossierValueType type;

  @JsonProperty("representation")
  private DossierValueRepresentation representation;

  /**
   * Boxed Long, so an absent limit stays null instead of becoming zero.
   */
  @JsonProperty("limit")
  private Long limit;

  /**
   * Returns this so calls chain, for example new AbstractDossierFieldDTOAllOf().type(t).limit(10L)
   * sets two properties in one expression.
   */
  public AbstractDossierFieldDTOAllOf type(DossierValueType type) {
    this.type = type;
    return this;
  }

  /**
   * Get type
   * @return type
  **/
  @Valid
  @Schema(name = "type", required = false)
  public DossierValueType getType() {
    return type;
  }

  public void setType(DossierValueType type) {
    this.type = type;
  }

  public AbstractDossierFieldDTOAllOf representation(DossierValueRepresentation representation) {
    this.representation = representation;
    return this;
  }

  /**
   * Get representation
   * @return representation
  **/
  @Valid
  @Schema(name = "representation", required = false)
  public DossierValueRepresentation getRepresentation() {
    return representation;
  }

  public void setRepresentation(DossierValueRepresentation representation) {
    this.representation = representation;
  }

  public AbstractDossierFieldDTOAllOf limit(Long limit) {
    this.limit = limit;
    return this;
  }

  /**
   * Get limit
   * @return limit
  **/
  @Schema(name = "limit", required = false)
  public Long getLimit() {
    return limit;
  }

  public void setLimit(Long limit) {
    this.limit = limit;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // a plain instance, even when every property matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbstractDossierFieldDTOAllOf abstractDossierFieldDTOAllOf = (AbstractDossierFieldDTOAllOf) o;
    return Objects.equals(this.type, abstractDossierFieldDTOAllOf.type) &&
        Objects.equals(this.representation, abstractDossierFieldDTOAllOf.representation) &&
        Objects.equals(this.limit, abstractDossierFieldDTOAllOf.limit);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, representation, limit);
  }


  @Override
  public String toString() {

    String sb = "class AbstractDossierFieldDTOAllOf {\n" +
        "    type: " + toIndentedString(type) + "\n" +
        "    representation: " + toIndentedString(representation) + "\n" +
        "    limit: " + toIndentedString(limit) + "\n" +
        "}";
    return sb;
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a nested object's multi-line toString
    // stays aligned under its property name.
    return o.toString().replace("\n", "\n    ");
  }
}
