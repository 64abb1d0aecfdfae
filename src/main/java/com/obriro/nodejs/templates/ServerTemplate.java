/*
 * A server template found among the plug-in's resources. A template marked dev is used only in
 * development mode.
 */
package com.obriro.nodejs.templates;

public abstract class ServerTemplate {
    public abstract boolean isDev();
}
