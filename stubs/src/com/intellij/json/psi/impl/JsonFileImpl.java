/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.PsiFileBase;

import java.util.ArrayList;
import java.util.List;

/** A JSON file parsed into objects, properties and values with their text ranges; malformed text gives an empty tree. */
public class JsonFileImpl extends PsiFileBase implements JsonFile {
    private final String s;
    private int pos;

    public JsonFileImpl(Project project, VirtualFile file, String text) {
        super(project, file, text);
        s = text;
        try {
            skip();
            if (pos < s.length()) addChild(value());
        } catch (IllegalStateException ignored) {
            // malformed JSON
        }
    }

    @Override
    public JsonValue getTopLevelValue() {
        for (PsiElement c : getChildren()) if (c instanceof JsonValue v) return v;
        return null;
    }

    private void skip() {
        while (pos < s.length()) {
            if (Character.isWhitespace(s.charAt(pos))) pos++;
            else if (s.startsWith("//", pos)) { int e = s.indexOf('\n', pos); pos = e < 0 ? s.length() : e; }
            else if (s.startsWith("/*", pos)) { int e = s.indexOf("*/", pos + 2); pos = e < 0 ? s.length() : e + 2; }
            else return;
        }
    }

    private char peek() {
        if (pos >= s.length()) throw new IllegalStateException("Unexpected end of JSON");
        return s.charAt(pos);
    }

    /** After an item: a comma (then more items), or the closing bracket. */
    private boolean more(char close) {
        skip();
        if (peek() == ',') { pos++; skip(); return peek() != close; }
        if (peek() != close) throw new IllegalStateException("Expected " + close + " at " + pos);
        return false;
    }

    private PsiElementBase value() {
        char c = peek();
        if (c == '{') return object();
        if (c == '[') return array();
        if (c == '"') return string();
        int start = pos;
        while (pos < s.length() && ",:[]{}\"".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos))) pos++;
        if (pos == start) throw new IllegalStateException("Unexpected " + c + " at " + pos);
        // Numbers, true, false and null all become this one untyped JsonValue, unlike the
        // platform, which gives JsonNumberLiteral, JsonBooleanLiteral or JsonNullLiteral.
        return new Value(start, pos);
    }

    private PsiElementBase object() {
        int start = pos++;
        List<PsiElementBase> props = new ArrayList<>();
        skip();
        if (peek() != '}') {
            do {
                int pStart = pos;
                if (peek() != '"') throw new IllegalStateException("Expected a name at " + pos);
                PsiElementBase name = string();
                skip();
                if (peek() != ':') throw new IllegalStateException("Expected : at " + pos);
                pos++;
                skip();
                PsiElementBase val = value();
                props.add(new Property(pStart, pos, name, val));
            } while (more('}'));
        }
        pos++;
        Obj o = new Obj(start, pos);
        props.forEach(o::addChild);
        return o;
    }

    private PsiElementBase array() {
        int start = pos++;
        List<PsiElementBase> items = new ArrayList<>();
        skip();
        if (peek() != ']') {
            do items.add(value()); while (more(']'));
        }
        pos++;
        // An array becomes a plain JsonValue holding its items as children, not a JsonArray as in
        // the platform, so it has no list of values to ask for.
        Value a = new Value(start, pos);
        items.forEach(a::addChild);
        return a;
    }

    private PsiElementBase string() {
        int start = pos++;
        StringBuilder b = new StringBuilder();
        for (char c; (c = peek()) != '"'; ) {
            pos++;
            if (c != '\\') { b.append(c); continue; }
            char e = peek();
            pos++;
            switch (e) {
                case 'n' -> b.append('\n');
                case 't' -> b.append('\t');
                case 'r' -> b.append('\r');
                case 'b' -> b.append('\b');
                case 'f' -> b.append('\f');
                case 'u' -> {
                    if (pos + 4 > s.length()) throw new IllegalStateException("Bad escape at " + pos);
                    b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                    pos += 4;
                }
                default -> b.append(e);
            }
        }
        pos++;
        return new Str(start, pos, b.toString());
    }

    private static final class Value extends PsiElementBase implements JsonValue {
        Value(int start, int end) { super(start, end); }
    }

    private static final class Str extends PsiElementBase implements JsonStringLiteral {
        private final String value;

        Str(int start, int end, String value) { super(start, end); this.value = value; }

        @Override public String getValue() { return value; }
    }

    private static final class Obj extends PsiElementBase implements JsonObject {
        Obj(int start, int end) { super(start, end); }

        @Override
        public List<JsonProperty> getPropertyList() {
            List<JsonProperty> r = new ArrayList<>();
            for (PsiElement c : getChildren()) r.add((JsonProperty) c);
            return r;
        }

        @Override
        public JsonProperty findProperty(String name) {
            for (JsonProperty p : getPropertyList()) if (p.getName().equals(name)) return p;
            return null;
        }
    }

    private static final class Property extends PsiElementBase implements JsonProperty {
        private final Str name;
        private final JsonValue value;

        Property(int start, int end, PsiElementBase name, PsiElementBase value) {
            super(start, end);
            this.name = addChild((Str) name);
            this.value = (JsonValue) addChild(value);
        }

        @Override public String getName() { return name.getValue(); }
        @Override public JsonValue getValue() { return value; }
    }
}
