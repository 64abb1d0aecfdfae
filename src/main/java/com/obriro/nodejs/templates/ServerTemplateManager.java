/*
 * Finds and holds one server template bundled with the plugin's resources. The constructor calls
 * init, which resolves the templatesDir resource to a jar-backed virtual folder and scans its
 * subfolders for one named vscode-js-debug. The subclass's importServerTemplate turns that folder
 * into a T. The result is kept in the template field and read through getTemplate. Templates
 * marked dev are only accepted when the platform is in dev mode.
 */
package com.obriro.nodejs.templates;

import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServerTemplateManager<T extends ServerTemplate> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerTemplateManager.class);
    private static final String dapServerTemplatesDir = "vscode-js-debug";

    @NotNull
    private final String templatesDir;
    @Nullable
    private T template = null;

    /**
     * init runs inside this constructor, so the subclass's importServerTemplate is called before
     * the subclass constructor body runs.
     */
    protected ServerTemplateManager(@NotNull String templatesDir) {
        this.templatesDir = templatesDir;
        init();
    }

    /**
     * The folder name is matched case-insensitively, and the loop stops at the first accepted
     * template. The template field is not cleared first, so a repeated call that finds nothing
     * keeps the earlier result.
     */
    public void init() {
        VirtualFile templateRoot = getTemplateRoot();
        if (templateRoot != null) {
            for (VirtualFile templateDir : templateRoot.getChildren()) {
                if (!templateDir.isDirectory()) continue;
                if (dapServerTemplatesDir.equalsIgnoreCase(templateDir.getName())) {
                    final var importedTemplate = importServerTemplate(templateDir);
                    if (importedTemplate != null) {
                        if (NodePlatformUtils.isDevMode() || !importedTemplate.isDev()) {
                            this.template = importedTemplate;
                            LOGGER.info("Found template in {}", templateDir);
                            break;
                        }
                    }
                }
            }
        }
        if (template == null) LOGGER.warn("No templateRoot found");
    }

    @Nullable
    private VirtualFile getTemplateRoot() {
        // The resource is looked up through DAPTemplateManager's class loader, whatever the
        // subclass is. A null URL ends the scan with a warning.
        URL url = DAPTemplateManager.class.getClassLoader().getResource(templatesDir);
        if (url == null) {
            LOGGER.warn("No {} directory/url found", templatesDir);
            return null;
        }
        try {
            // For a jar URL such as jar:file:/p/a.jar!/t, the raw scheme-specific part is
            // file:/p/a.jar!/t. Parsing that again and taking its decoded scheme-specific part
            // gives /p/a.jar!/t, which is the form JarFileSystem resolves.
            String filePart = url.toURI().getRawSchemeSpecificPart();
            LOGGER.debug("Templates filePart : {}", filePart);
            String resourcePath = new URI(filePart).getSchemeSpecificPart();
            LOGGER.debug("Templates resources path from uri : {}", resourcePath);
            return JarFileSystem.getInstance().findFileByPath(resourcePath);

        } catch (URISyntaxException e) {
            LOGGER.warn(e.getMessage());
            return null;
        }
    }

    @Nullable
    public abstract T importServerTemplate(@NotNull VirtualFile templateDir);

    @Nullable
    public T getTemplate() {
        return template;
    }
}
