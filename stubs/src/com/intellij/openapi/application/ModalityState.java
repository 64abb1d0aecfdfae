/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

/** There are no modal dialogs to wait for here: every state lets work run. */
public final class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState();
    private static final ModalityState ANY = new ModalityState();

    private ModalityState() {
    }

    public static ModalityState any() {
        return ANY;
    }

    public static ModalityState defaultModalityState() {
        return NON_MODAL;
    }

    public static ModalityState current() {
        return NON_MODAL;
    }
}
