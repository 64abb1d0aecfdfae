/*
 * One launch or attach configuration of a debug adapter template: the id is the file name it was
 * read from (for example launch.js.json) and the content is the JSON text sent, once its
 * placeholders are resolved, as the arguments of the launch or attach request.
 */
package com.obriro.nodejs.dap;

import org.jetbrains.annotations.NotNull;

public class LaunchConfiguration {
    @NotNull private final String id;
    @NotNull private final String content;

    public LaunchConfiguration(@NotNull String id, @NotNull String content) {
        this.id = id;
        this.content = content;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getContent() {
        return content;
    }
}
