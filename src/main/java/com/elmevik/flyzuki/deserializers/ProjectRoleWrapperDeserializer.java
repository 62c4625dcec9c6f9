/*
 * Turns a JSON object whose keys are role names and whose values are their self references into a
 * ProjectRoleWrapperDTO. The whole value is read as a tree, and each key/value pair becomes one
 * ProjectRoleDTO that is added to the wrapper's list.
 */
package com.elmevik.flyzuki.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.entities.wrappers.ProjectRoleWrapperDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectRoleWrapperDeserializer extends JsonDeserializer<ProjectRoleWrapperDTO> {

    @Override
    public ProjectRoleWrapperDTO deserialize(JsonParser jsonParser,
                                             DeserializationContext deserializationContext)
            throws IOException, JsonProcessingException {

        ProjectRoleWrapperDTO projectRoleWrapper = new ProjectRoleWrapperDTO();
        List<ProjectRoleDTO> result = new ArrayList<>();
        ObjectCodec objectCodec = jsonParser.getCodec();
        // Reads the whole current value as a tree, so the fields can be walked in the order they
        // appear.
        JsonNode node = objectCodec.readTree(jsonParser);
        // On anything other than an object this iterator has no entries, so the wrapper gets an
        // empty list, as it does for {}.
        Iterator<Map.Entry<String, JsonNode>> projectRoles = node.fields();

        while (projectRoles.hasNext()) {
            Map.Entry<String, JsonNode> entry = projectRoles.next();
            ProjectRoleDTO projectRole = new ProjectRoleDTO();
            // Example: the entry "Developers": "x" gives a role whose self is "x" and whose name
            // is "Developers". asText gives the text form of the value.
            projectRole.setSelf(entry.getValue().asText());
            projectRole.setName(entry.getKey());

            result.add(projectRole);
        }

        projectRoleWrapper.setProjectRoles(result);
        return projectRoleWrapper;
    }
}
