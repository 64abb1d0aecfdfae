/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package org.jetbrains.io;

import com.google.gson.stream.JsonToken;

public class JsonUtil {
    /** The next value if it is a string, else skips it and gives null. */
    public static String nextStringOrSkip(JsonReaderEx reader) {
        if (reader.peek() == JsonToken.STRING) return reader.nextString();
        reader.skipValue();
        return null;
    }
}
