package com.obriro.nodejs.test.tsx;

/**
 * Result status of a single node:test test, used to paint gutter icons.
 */
public enum NodeJsTestStatus {
    /** Test has not been executed in the current session (default / fresh start). */
    NOT_RUN,
    /** Test is currently executing. */
    RUNNING,
    /** Test completed successfully. */
    PASSED,
    /** Test failed. */
    FAILED,
    /** Test was skipped. */
    IGNORED
}
