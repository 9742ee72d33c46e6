package de.cybenix.semspect.server.core.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Loads content with SnakeYAML, writes the loaded value back with this converter's mapper, then
 * reads that text into the target type.
 */
public class YamlConverter extends JacksonConverter {

    /**
     * SafeConstructor limits loading to standard yaml types such as maps, lists and scalars, so
     * yaml tags cannot create arbitrary classes.
     */
    private final Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));

    /**
     * @see JacksonConverter#JacksonConverter(ObjectMapper)
     */
    YamlConverter(final ObjectMapper mapper) {
        super(mapper);
    }

    /**
     * This converts the passed {@code content} from yaml to json before parsing it.
     *
     * @see JacksonConverter#parseRaw(String, Class)
     */
    @Override
    public <T> T parseRaw(final String content, final Class<T> valueType) throws JsonProcessingException {
        // SnakeYAML errors are raised before the Jackson read, so they propagate unwrapped, not as
        // JsonProcessingException.
        return super.parseRaw(yamlToJson(content), valueType);
    }

    /**
     * This converts the passed {@code content} from yaml to json before parsing it.
     *
     * @see JacksonConverter#parse(String, Class)
     */
    @Override
    public <T> T parse(final String content, final Class<T> valueType) {
        // A SnakeYAML failure happens outside the super.parse try, so it is not turned into
        // InvalidJsonException.
        return super.parse(yamlToJson(content), valueType);
    }

    /**
     * This converts the passed {@code content} from yaml to json before parsing it.
     *
     * @see JacksonConverter#parse(String, TypeReference)
     */
    @Override
    public <T> T parse(final String content, final TypeReference<T> valueTypeRef) {
        return super.parse(yamlToJson(content), valueTypeRef);
    }

    private String yamlToJson(final String content) {
        // Blank input such as "" or "  " skips SnakeYAML and reaches the mapper unchanged.
        if (content.isBlank()) {
            return content;
        }
        final Object parsed = yaml.load(content);
        // Uses this converter's own mapper and its current pretty-print setting.
        return toJson(parsed);
    }

}
