/*
 * Tells which files a server handles: by language, file type or file name pattern.
 */
package com.obriro.nodejs.server;

public abstract class ServerMapping {
}
