/*
 * Reads filter JSON into either a MultiColumnFilterDTO or a SingleColumnFilterDTO. The whole
 * object is read as a tree first, the data object supplies the shared FilterDataDTO, and the shape
 * of fieldId alone decides the concrete class.
 */
package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.MultiColumnFilterDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.SingleColumnFilterDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FilterDeserializer extends JsonDeserializer<AbstractFilterDTO> {
    public AbstractFilterDTO readFilter(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Reading the full tree lets the code inspect fieldId after the data fields, regardless of
        // key order in the input.
        JsonNode node = p.getCodec().readTree(p);
        JsonNode dataNode = node.get("data");

        // Each optional flag and the value stay null when their key is absent, so a missing
        // matchCase differs from an explicit false.
        Boolean matchCase = null;
        if(dataNode.get("matchCase")!=null) {
            matchCase = dataNode.get("matchCase").asBoolean();
        }

        Boolean matchWholeWord = null;
        if(dataNode.get("matchWholeWord")!=null) {
            matchWholeWord = dataNode.get("matchWholeWord").asBoolean();
        }

        Boolean useRegularExpression = null;
        if(dataNode.get("useRegularExpression")!=null) {
            useRegularExpression = dataNode.get("useRegularExpression").asBoolean();
        }

        String value = null;
        if(dataNode.get("value")!=null) {
            value = dataNode.get("value").asText();
        }

        // comparison and type are read directly, so the data object is expected to carry both.
        var data = new AbstractFilterDTO.FilterDataDTO()
                .setComparison(dataNode.get("comparison").asText())
                .setValue(value)
                .setType(dataNode.get("type").asText())
                .setMatchCase(matchCase)
                .setMatchWholeWord(matchWholeWord)
                .setUseRegularExpression(useRegularExpression);

        // an array of field ids makes a multi column filter
        if (node.get("fieldId").isArray()) {
            // Each array element is taken as text, so a fieldId of ["a", 3] gives the list "a",
            // "3".
            List<String> fieldIdList = new ArrayList<>();
            var fieldIds = node.get("fieldId").iterator();
            while(fieldIds.hasNext()) {
                JsonNode fieldId = fieldIds.next();
                fieldIdList.add(fieldId.asText());
            }
            return new MultiColumnFilterDTO()
                    .setFieldId(fieldIdList)
                    .setData(data);
        } else {
            // A scalar fieldId such as "name" becomes the single column id via asText.
            return new SingleColumnFilterDTO()
                    .setFieldId(node.get("fieldId").asText())
                    .setData(data);
        }
    }

    @Override
    public AbstractFilterDTO deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return readFilter(p, ctxt);
    }
}
