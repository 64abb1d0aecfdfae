/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A component with a "..." button on its right. */
public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
    private final Comp component;
    private final JButton browseButton = new JButton("...");

    public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
        super(new BorderLayout(2, 0));
        this.component = component;
        add(component, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        if (browseActionListener != null) browseButton.addActionListener(browseActionListener);
    }

    public Comp getChildComponent() {
        return component;
    }

    /** The button opens a file dialog; the chosen path is written through the accessor. */
    public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor, TextComponentAccessor<? super Comp> accessor) {
        browseButton.addActionListener(e -> {
            String chosen = FileChooserFactory.getInstance().choose(descriptor, this, accessor.getText(component));
            if (chosen != null) accessor.setText(component, chosen);
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        component.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }
}
