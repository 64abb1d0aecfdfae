/*
 * How much of the DAP traffic is traced: off, the messages, or the messages with their content.
 * The constant names are stored in run configuration options and matched ignoring case.
 */
package com.obriro.nodejs.settings;

public enum ServerTrace {
    off,
    messages,
    verbose
}
