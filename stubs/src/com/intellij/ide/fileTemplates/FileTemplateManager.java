/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

public class FileTemplateManager {
    private final Project project;

    private FileTemplateManager(Project project) { this.project = project; }

    /**
     * This returns a new manager on each call, whereas the platform keeps one instance per project
     * as a service.
     */
    public static FileTemplateManager getInstance(Project project) { return new FileTemplateManager(project); }

    /** PROJECT_NAME (the project folder's name), USER, DATE, TIME, YEAR, MONTH, DAY, HOUR, MINUTE. */
    public Properties getDefaultProperties() {
        // The platform also sets keys such as SECOND and the month and weekday names, and it
        // formats DATE by locale; this stub sets only the keys listed and uses ISO dates.
        Properties p = new Properties();
        String base = project == null ? null : project.getBasePath();
        if (base != null) p.setProperty("PROJECT_NAME", new File(base).getName());
        p.setProperty("USER", System.getProperty("user.name", ""));
        LocalDateTime now = LocalDateTime.now();
        p.setProperty("DATE", now.format(DateTimeFormatter.ISO_LOCAL_DATE));
        p.setProperty("TIME", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        p.setProperty("YEAR", String.valueOf(now.getYear()));
        p.setProperty("MONTH", String.format("%02d", now.getMonthValue()));
        p.setProperty("DAY", String.format("%02d", now.getDayOfMonth()));
        p.setProperty("HOUR", String.format("%02d", now.getHour()));
        p.setProperty("MINUTE", String.format("%02d", now.getMinute()));
        return p;
    }
}
