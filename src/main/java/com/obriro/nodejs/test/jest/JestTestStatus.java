package com.obriro.nodejs.test.jest;

/**
 * The result state of a single Jest test node recorded by
 * {@link JestTestSessionListener} from the run's SM test tree.
 * <ul>
 *   <li>{@link #NOT_RUN} — no recorded run for the test.</li>
 *   <li>{@link #RUNNING} — the test has started but not yet finished.</li>
 *   <li>{@link #PASSED} — the test finished without a failure.</li>
 *   <li>{@link #FAILED} — the test recorded a failure.</li>
 *   <li>{@link #IGNORED} — the test was skipped.</li>
 * </ul>
 */
public enum JestTestStatus {
    NOT_RUN,
    RUNNING,
    PASSED,
    FAILED,
    IGNORED
}
