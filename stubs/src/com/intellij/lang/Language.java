/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Language {
    private static final Map<String, Language> REGISTERED = new LinkedHashMap<>();
    private final String id;

    protected Language(String id) {
        this.id = id;
        synchronized (REGISTERED) { REGISTERED.putIfAbsent(id, this); }
    }

    private static final class Std extends Language {
        Std(String id) { super(id); }
    }

    static {
        // These IDs are registered at class load by this stub, whereas in IntelliJ each is
        // registered by its own language class or plug-in.
        for (String id : new String[]{"TEXT", "JSON", "JavaScript", "TypeScript", "TypeScript JSX"}) new Std(id);
    }

    public String getID() { return id; }

    public static Collection<Language> getRegisteredLanguages() {
        synchronized (REGISTERED) { return new ArrayList<>(REGISTERED.values()); }
    }

    public static Language findLanguageByID(String id) {
        synchronized (REGISTERED) { return id == null ? null : REGISTERED.get(id); }
    }

    @Override
    public String toString() { return "Language: " + id; }
}
