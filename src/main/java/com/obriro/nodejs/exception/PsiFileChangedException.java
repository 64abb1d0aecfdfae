/*
 * Unchecked cancellation signal thrown when a PSI file changes during processing.
 */
package com.obriro.nodejs.exception;

import java.util.concurrent.CancellationException;

/**
 * 当PsiFile发生改变时抛出
 */
public class PsiFileChangedException extends CancellationException {
    public PsiFileChangedException() {
        super("Psi file has changed.");
    }
}
