/*
 * Immutable record bundling a SemVer with a timestamp, a boolean and an int.
 */
package com.obriro.nodejs.interpreter;

import com.intellij.util.text.SemVer;

public record TimestampedSemVer(SemVer semVer, long lastModified, boolean loadedFromXml, int switchesOutside) {
}
