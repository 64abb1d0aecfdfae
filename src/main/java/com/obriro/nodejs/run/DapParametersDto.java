/*
 * Holds a flat set of debug launch parameters (target type, request, URL, program, arguments,
 * source-map and environment settings). Lombok generates a getter and setter per field, a
 * constructor taking every field in declaration order, and `equals`/`hashCode` over all fields,
 * comparing arrays by content.
 */
package com.obriro.nodejs.run;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode
@AllArgsConstructor
public class DapParametersDto {
    @Setter
    @Getter
    private String type;
    @Setter
    @Getter
    private String request;
    @Setter
    @Getter
    private String name;
    @Setter
    @Getter
    private String url;
    @Setter
    @Getter
    private String webRoot;
    @Setter
    @Getter
    private String runtimeExecutable;
    @Setter
    @Getter
    private String userDataDir;
    @Setter
    @Getter
    private String[] runtimeArgs;
    @Setter
    @Getter
    private String program;
    @Setter
    @Getter
    private String[] args;
    @Setter
    @Getter
    private String cwd;
    @Setter
    @Getter
    private String console;
    @Setter
    @Getter
    private String outputCapture;
    @Setter
    @Getter
    private String[] skipFiles;
    /**
     * Booleans start as false when the object is built through the no-argument constructor.
     */
    @Setter
    @Getter
    private boolean autoAttachChildProcesses;
    @Setter
    @Getter
    private boolean sourceMaps;
    @Setter
    @Getter
    private String internalConsoleOptions;
    @Setter
    @Getter
    private String[] resolveSourceMapLocations;
    @Setter
    @Getter
    private String[] sourceMapPathOverrides;
    @Setter
    @Getter
    private String[] outFiles;
    @Setter
    @Getter
    private Map<String, String> env;

    /**
     * Because the generated all-arguments constructor suppresses Java's implicit one, this
     * explicit empty constructor is the only way to create an instance and fill it through
     * setters.
     */
    public DapParametersDto() {
    }
}
