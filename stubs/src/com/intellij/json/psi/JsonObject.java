/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.json.psi;

import java.util.List;

public interface JsonObject extends JsonValue {
    List<JsonProperty> getPropertyList();

    /** The first property of that name. */
    JsonProperty findProperty(String name);
}
