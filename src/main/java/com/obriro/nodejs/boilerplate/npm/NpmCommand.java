/*
 * Lists npm subcommands and gives each the text put on the command line, with a separate spelling
 * for yarn. Constants with no argument use their lowercased name for both tools, one-argument
 * constants use that text for both, and two-argument constants use the first for npm and the
 * second for yarn. For example, ADD gives "install" for npm and "add" for yarn.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum NpmCommand {

    ACCESS,
    ADD("install", "add"),
    ADD_USER("adduser"),
    AUDIT,
    BIN,
    BUGS,
    BUILD,
    CACHE,
    CI,
    COMPLETION,
    CONFIG,
    DEDUPE,
    DEPRECATE,
    DIST_TAG("dist-tag"),
    DOCS,
    EDIT,
    EXEC,
    EXPLORE,
    HELP,
    HELP_SEARCH("help-search"),
    INIT,
    INSTALL,
    INFO,
    LINK,
    LOGOUT,
    LS,
    NPM,
    OUTDATED,
    OWNER,
    PACK,
    PING,
    PREFIX,
    PRUNE,
    PUBLISH,
    REBUILD,
    REPO,
    RESTART,
    ROOT,
    /**
     * The enum name would lowercase to "run_script", so the text is given explicitly; DIST_TAG and
     * HELP_SEARCH do the same for their hyphens.
     */
    RUN_SCRIPT("run"),
    SEARCH,
    SHRINKWRAP,
    STAR,
    STARS,
    START,
    STOP,
    TAG,
    TEAM,
    TEST,
    UNINSTALL("uninstall", "remove"),
    UNPUBLISH,
    UPDATE("update", "upgrade"),
    VERSION,
    VIEW,
    WHOAMI;

    private final String cliOption;
    private final String yarnCliOption;

    NpmCommand() {
        this.cliOption = StringUtil.toLowerCase(this.name());
        this.yarnCliOption = cliOption;
    }

    NpmCommand(@NotNull String option) {
        this(option, option);
    }

    NpmCommand(@NotNull String option, @Nullable String yarnOption) {
        this.cliOption = option;
        // A null yarn option falls back to the npm text.
        this.yarnCliOption = StringUtil.notNullize(yarnOption, option);
    }

    public @NotNull String getCliOption(boolean isYarn) {
        return isYarn ? yarnCliOption : cliOption;
    }
}
