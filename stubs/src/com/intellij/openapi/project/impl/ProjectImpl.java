/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.ServiceContainer;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** A project on a folder (or the default project, without one); state is kept in memory. */
public class ProjectImpl implements Project {
    private final String name;
    private final String basePath;
    private final ServiceContainer services = new ServiceContainer(this, "project");
    private final MessageBus messageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
    private volatile boolean disposed;

    public ProjectImpl(Path folder) {
        this.basePath = folder == null ? null : folder.toAbsolutePath().normalize().toString().replace('\\', '/');
        Path fileName = folder == null ? null : folder.toAbsolutePath().normalize().getFileName();
        this.name = fileName == null ? "Default (Template) Project" : fileName.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public VirtualFile getBaseDir() {
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    }

    @Override
    public boolean isDefault() {
        return basePath == null;
    }

    @Override
    public BooleanSupplier getDisposed() {
        return this::isDisposed;
    }

    /**
     * save() does nothing in this stub, unlike IntelliJ, which writes the project's settings to
     * disk.
     */
    @Override
    public void save() {
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return services.get(serviceClass);
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        services.clear();
        messageBus.dispose();
    }

    @Override
    public String toString() {
        return "Project '" + name + "' " + (basePath == null ? "(default)" : basePath);
    }
}
