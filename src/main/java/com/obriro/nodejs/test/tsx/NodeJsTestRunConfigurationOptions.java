/*
 * Holds the saved settings of a TSX test run configuration as stored properties. Each property has
 * a default value and a storage key, and is read and written through typed getters and setters.
 * The environment is kept as two separate properties, a variable map and a pass-parent flag.
 * getEnvData joins these two into one EnvironmentVariablesData, and setEnvData splits one back
 * into them. The test framework name is not stored at all; it is always the constant taken from
 * NodeJsTestConsoleProperties.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.lang.TsLanguage;
import com.obriro.nodejs.loader.Loader;
import com.obriro.nodejs.test.TestRunConfigurationOptions;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.openapi.components.StoredProperty;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJsTestRunConfigurationOptions extends RunConfigurationOptions implements TestRunConfigurationOptions {

    /**
     * Each property is bound to this options object under the key passed as the second argument,
     * and values are saved and loaded under that key. Renaming a key would leave values saved
     * under the old name unread.
     */
    private final StoredProperty<String> interpreter = string("").provideDelegate(this, "interpreter");
    /**
     * The language defaults to the TypeScript language id, and the loader to the TSX loader's
     * title.
     */
    private final StoredProperty<String> language = string(TsLanguage.INSTANCE.getId()).provideDelegate(this, "language");
    private final StoredProperty<String> loader = string(Loader.TSX.getTitle()).provideDelegate(this, "loader");
    private final StoredProperty<Map<String, String>> nodeOptions = map().provideDelegate(this, "nodeOptions");
    private final StoredProperty<String> workingDirectory = string("").provideDelegate(this, "workingDirectory");
    /**
     * The filter type is kept as the enum constant's name, with DIRECTORY as the default. The
     * getter therefore returns a plain string, which callers must map back to a TestRunFilterType.
     */
    private final StoredProperty<String> testRunFilterType = string(TestRunFilterType.DIRECTORY.name()).provideDelegate(this, "testRunFilterType");
    private final StoredProperty<String> testScope = string("").provideDelegate(this, "testScope");
    private final StoredProperty<Map<String, String>> environmentVariables = map().provideDelegate(this, "environmentVariables");
    private final StoredProperty<Boolean> passParentEnvironmentVariables = property(false).provideDelegate(this, "passParentEnvironmentVariables");
    private final StoredProperty<String> serverId = string("").provideDelegate(this, "serverId");
    /**
     * Unlike the other strings, which default to "", this one defaults to null, so
     * getDapParameters returns null until a value is set.
     */
    private final StoredProperty<String> dapParameters = string(null).provideDelegate(this, "dapParameters");
    private final StoredProperty<String> testName = string("").provideDelegate(this, "testName");


    @Override
    public @Nullable String getWorkingDirectory() {
        return workingDirectory.getValue(this);
    }

    public void setWorkingDirectory(@Nullable String workingDirectory) {
        this.workingDirectory.setValue(this, workingDirectory);
    }

    @Nullable
    public String getInterpreter() {
        return interpreter.getValue(this);
    }

    public void setInterpreter(String interpreter) {
        this.interpreter.setValue(this, interpreter);
    }

    public String getLanguage() {
        return language.getValue(this);
    }

    public void setLanguage(String language) {
        this.language.setValue(this, language);
    }

    public String getLoader() {
        return loader.getValue(this);
    }

    public void setLoader(String loader) {
        this.loader.setValue(this, loader);
    }

    public Map<String, String> getNodeOptions() {
        return nodeOptions.getValue(this);
    }

    public void setNodeOptions(Map<String, String> nodeOptions) {
        this.nodeOptions.setValue(this, nodeOptions);
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables.getValue(this);
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables.setValue(this, environmentVariables);
    }

    public EnvironmentVariablesData getEnvData() {
        // Rebuilds the environment from the stored map and flag. The flag defaults to false, so
        // parent variables are not passed unless this was set.
        return EnvironmentVariablesData.create(getEnvironmentVariables(), passParentEnvironmentVariables.getValue(this));
    }

    /**
     * Writes both halves, so a later getEnvData rebuilds the same variables and pass-parent
     * setting.
     */
    public void setEnvData(EnvironmentVariablesData envData) {
        setEnvironmentVariables(envData.getEnvs());
        passParentEnvironmentVariables.setValue(this, envData.isPassParentEnvs());
    }




    public String getServerId() {
        return serverId.getValue(this);
    }

    public void setServerId(String serverId) {
        this.serverId.setValue(this, serverId);
    }

    @Override
    public String getDapParameters() {
        return dapParameters.getValue(this);
    }

    public void setDapParameters(String dapParameters) {
        this.dapParameters.setValue(this, dapParameters);
    }


    @Override
    public @NotNull String getTestFrameworkName() {
        // Not a stored property, so it cannot differ between configurations.
        return NodeJsTestConsoleProperties.FRAMEWORK_NAME;
    }


    public @Nullable String getTestName() {
        return testName.getValue(this);
    }

    public void setTestName(@Nullable String testName) {
        this.testName.setValue(this, testName);
    }

    public @Nullable String getTestRunFilterType() {
        return testRunFilterType.getValue(this);
    }

    public void setTestRunFilterType(@NotNull String testRunFilterType) {
        this.testRunFilterType.setValue(this, testRunFilterType);
    }

    public @Nullable String getTestScope() {
        return testScope.getValue(this);
    }

    public void setTestScope(@Nullable String testScope) {
        this.testScope.setValue(this, testScope);
    }

}
