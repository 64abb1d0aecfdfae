/*
 * How much of the DAP traffic is traced; no run traces it.
 * The constant names are stored in run configuration options and matched ignoring case.
 */
package com.obriro.nodejs.settings;

public enum ServerTrace {
    off
}
