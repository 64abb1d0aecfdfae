package com.obriro.nodejs.dap.client;

import com.obriro.nodejs.dap.DAPProcess;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.settings.ServerTrace;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface DAPClientDelegate {

  /**
   * Creates and returns a new instance of the {@link DAPClient} class, configured with the provided server mode, DAP parameters, and DAP server trace.
   *
   * @param dapParameters A map of DAP parameters that will be used to configure the Debug Adapter Protocol (DAP).
   * @param serverMode    An instance of {@link ServerMode} that specifies the server mode to be used.
   * @param serverTrace   An instance of {@link ServerTrace} that defines the trace level to be used in DAP communication.
   * @return A fully-configured instance of {@link DAPClient}.
   */
  <T extends DAPProcess, R extends DAPClient<T>> R createClient(T process, @NotNull Map<String, Object> dapParameters, @NotNull ServerMode serverMode, @NotNull ServerTrace serverTrace);

}
