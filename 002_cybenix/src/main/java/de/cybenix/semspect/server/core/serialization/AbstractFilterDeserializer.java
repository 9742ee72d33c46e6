/*
 * Reads a JSON filter object into a tree and builds the shared filter data from the comparison,
 * value and type fields of its "data" object. It returns a multi-column filter when "fieldId" is
 * an array and a single-column filter otherwise. Jackson calls deserialize, which hands off to
 * deserializeFilter, and SneakyThrows lets checked read errors pass through unwrapped.
 */
package de.cybenix.semspect.server.core.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO.FilterDataDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Class which is capable of deserializing either a single column
 * filter or a multi column filter.
 */
class AbstractFilterDeserializer extends JsonDeserializer<AbstractFilterDTO> {
  
  @SneakyThrows
  public AbstractFilterDTO deserializeFilter(JsonParser parser, DeserializationContext context) {
    JsonNode node = parser.getCodec().readTree(parser);
    // The "data" object and its comparison, value and type fields are expected to be present,
    // because get returns null for an absent field.
    JsonNode dataNode = node.get("data");
    FilterDataDTO data = new FilterDataDTO()
        .setComparison(dataNode.get("comparison").asText())
        .setValue(dataNode.get("value").asText())
        .setType(dataNode.get("type").asText());
    // For example, "fieldId": ["a","b"] gives a multi-column filter with ids a and b, and
    // "fieldId": "a" gives a single-column filter.
    if (node.get("fieldId").isArray()) {
      List<String> fieldIds = new ArrayList<>();
      for (JsonNode fieldId : node.get("fieldId")) {
        // asText turns non-text elements into their text form, so a number 3 becomes "3".
        fieldIds.add(fieldId.asText());
      }
      return new MultiColumnFilterDTO()
          .setFieldId(fieldIds)
          .setData(data);
    } else {
      return new SingleColumnFilterDTO()
          .setFieldId(node.get("fieldId").asText())
          .setData(data);
    }
  }
  
  @Override
  public AbstractFilterDTO deserialize(JsonParser parser,
                                       DeserializationContext context) {
    return deserializeFilter(parser, context);
  }
}
