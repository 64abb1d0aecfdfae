/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.messages;

/** A named channel on a message bus; its listeners implement L. */
public class Topic<L> {
    private final String displayName;
    private final Class<L> listenerClass;

    public Topic(String displayName, Class<L> listenerClass) {
        this.displayName = displayName;
        this.listenerClass = listenerClass;
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
