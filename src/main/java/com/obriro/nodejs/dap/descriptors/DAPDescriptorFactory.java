/*
 * Made once per server definition (see DAPServerDefinition.getOrCreateFactory); tells which
 * executors the server's run configurations can be run with.
 */
package com.obriro.nodejs.dap.descriptors;

import org.jetbrains.annotations.NotNull;

public abstract class DAPDescriptorFactory {
    public abstract boolean canRun(@NotNull String executorId);
}
