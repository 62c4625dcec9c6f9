/*
 * Checks whether a field's metadata JSON carries a schema and then returns a result. The current
 * JSON value is read into SchemaAnalyzerDTO, the parser's codec is swapped, and the schema's
 * custom type is tested for custom field options. The method returns null on every path.
 */
package com.elmevik.flyzuki.deserializers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.entities.metadata.FieldSchemaDTO;

import java.io.IOException;

public class MetadataFieldDTODeserializer extends StdDeserializer<FieldDTO> {

    /**
     * Registers FieldDTO as the type this deserializer handles.
     */
    public MetadataFieldDTODeserializer() {
        super(FieldDTO.class);
    }

    @Override
    public FieldDTO deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException {
        // Reads the value with the parser's existing codec, before it is replaced on the next
        // line. Unknown keys are ignored because of the annotation on SchemaAnalyzerDTO.
        SchemaAnalyzerDTO schemaAnalyzer = jsonParser.readValueAs(SchemaAnalyzerDTO.class);
        // From here on the parser reads with the mapper built by BaseDTO, not with the codec it
        // arrived with.
        jsonParser.setCodec(BaseDTO.createMapper());
        if (schemaAnalyzer.schema != null) {
            if (schemaAnalyzer.schema.isJiraCustom() && schemaAnalyzer.schema.getCustom().hasCustomFieldOptions()) {

            }
        }
        return null;
    }

    /**
     * Holds only the "schema" key, so the analysis step reads no other part of the field JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class SchemaAnalyzerDTO extends BaseDTO {
        private FieldSchemaDTO schema;

        public FieldSchemaDTO getSchema() {
            return schema;
        }

        public void setSchema(FieldSchemaDTO schema) {
            this.schema = schema;
        }
    }
}
