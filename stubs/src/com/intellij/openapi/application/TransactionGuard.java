/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

public class TransactionGuard {
    private static final TransactionGuard INSTANCE = new TransactionGuard();

    public static TransactionGuard getInstance() {
        return INSTANCE;
    }

    public boolean isWriteSafeModality(ModalityState state) {
        return true;
    }
}
