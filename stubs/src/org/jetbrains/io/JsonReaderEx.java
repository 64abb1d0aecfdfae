/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package org.jetbrains.io;

import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;

/** A streaming JSON reader over a char sequence (gson's reader underneath, without checked exceptions). */
public class JsonReaderEx {
    private final JsonReader reader;

    public JsonReaderEx(CharSequence text) { reader = new JsonReader(new StringReader(text.toString())); }

    private interface IoCall<T> { T call() throws IOException; }

    private static <T> T io(IoCall<T> c) {
        try {
            return c.call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setLenient(boolean lenient) { reader.setStrictness(lenient ? Strictness.LENIENT : Strictness.LEGACY_STRICT); }
    public JsonToken peek() { return io(reader::peek); }
    public boolean hasNext() { return io(reader::hasNext); }
    public String nextName() { return io(reader::nextName); }
    public String nextString() { return io(reader::nextString); }
    public void beginObject() { io(() -> { reader.beginObject(); return null; }); }
    public void endObject() { io(() -> { reader.endObject(); return null; }); }
    public void skipValue() { io(() -> { reader.skipValue(); return null; }); }

}
