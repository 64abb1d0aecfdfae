/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configuration;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A label and a text field holding NAME=VALUE pairs separated by ';'. */
public class EnvironmentVariablesComponent extends JPanel {
    private final JLabel label = new JLabel("Environment variables:");
    private final JTextField field = new JTextField();
    /**
     * Only setEnvData changes this flag; unlike the platform component, whose editor dialog has a
     * checkbox for including system variables, this stub gives the user no way to toggle it.
     */
    private boolean passParentEnvs = true;

    public EnvironmentVariablesComponent() {
        super(new BorderLayout(4, 0));
        add(label, BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
    }

    public JLabel getLabel() { return label; }

    public void setText(String text) { label.setText(text); }

    public void setEnvData(EnvironmentVariablesData data) {
        passParentEnvs = data.isPassParentEnvs();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : data.getEnvs().entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        field.setText(sb.toString());
    }

    public EnvironmentVariablesData getEnvData() {
        Map<String, String> envs = new LinkedHashMap<>();
        for (String pair : field.getText().split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        return EnvironmentVariablesData.create(envs, passParentEnvs);
    }
}
