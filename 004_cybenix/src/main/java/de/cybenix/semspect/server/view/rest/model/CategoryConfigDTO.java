/*
 * Holds a JSON object with one optional string under the key "default" and any number of further
 * keys, each mapped to a CategoryConfig. When reading, Jackson fills the named key through
 * setDefault and sends every other key to putAdditionalProperty. When writing, it emits "default"
 * only if non-null and then flattens the map entries into the same object, so the extra keys
 * round-trip at the top level rather than under a nested field.
 */
package de.cybenix.semspect.server.view.rest.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Represents a (string, CategoryConfig) map.
 */
@Schema(name = "CategoryConfigDTO", description = "Represents a (string, CategoryConfig) map.")
public class CategoryConfigDTO {

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @Nullable
    private String _default;

    /**
     * Stays null until the first extra key arrives, so readers must expect null rather than an
     * empty map.
     */
    private Map<String, CategoryConfig> additionalProperties;


    /**
     * Get default
     *
     * @return default
     **/
    @Schema(name = "default", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @JsonProperty("default")
    @Nullable
    public String getDefault() {
        return _default;
    }

    @JsonProperty("default")
    public void setDefault(@Nullable String _default) {
        this._default = _default;
    }

    /**
     * Jackson calls this once for each JSON key that no declared property claims, so for an object
     * with keys "default" and "a" it receives only "a". A repeated key overwrites the earlier
     * value.
     */
    @JsonAnySetter
    public CategoryConfigDTO putAdditionalProperty(String key, CategoryConfig value) {
        if (this.additionalProperties == null) {
            this.additionalProperties = new HashMap<>();
        }
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Any additional properties
     *
     * @return additionalProperties
     **/
    @JsonAnyGetter
    public Map<String, CategoryConfig> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made through it alter this object; Jackson
        // writes its entries as sibling properties of "default".
        return additionalProperties;
    }

    public CategoryConfig getAdditionalProperty(String key) {
        if (this.additionalProperties == null) {
            return null;
        }
        return this.additionalProperties.get(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CategoryConfigDTO categoryConfigDTO = (CategoryConfigDTO) o;
        return Objects.equals(this._default, categoryConfigDTO._default) && Objects.equals(this.additionalProperties, categoryConfigDTO.additionalProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_default, additionalProperties);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CategoryConfigDTO {\n");

        sb.append("    _default: ").append(toIndentedString(_default)).append("\n");
        sb.append("    additionalProperties: ").append(toIndentedString(additionalProperties)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(@Nullable Object o) {
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four spaces, so "a\nb" becomes "a\n    b" and
        // nested values line up under their field label.
        return o.toString().replace("\n", "\n    ");
    }

    public CategoryConfigDTO _default(@Nullable String _default) {
        this._default = _default;
        return this;
    }

}
