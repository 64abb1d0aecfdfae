/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.browsers;

import com.intellij.openapi.ui.ComboBox;
import java.util.function.Predicate;
import javax.swing.JComponent;

/** A combo box of the browsers that pass the filter. */
public class BrowserSelector {
    private final ComboBox<WebBrowser> comboBox = new ComboBox<>();

    public BrowserSelector() {
        this(browser -> true);
    }

    public BrowserSelector(Predicate<WebBrowser> filter) {
        for (WebBrowser browser : WebBrowserManager.getInstance().getBrowsers()) {
            if (filter.test(browser)) comboBox.addItem(browser);
        }
    }

    public JComponent getMainComponent() {
        return comboBox;
    }

    public void setSelected(WebBrowser browser) {
        comboBox.setSelectedItem(browser);
    }

    public String getSelectedBrowserId() {
        WebBrowser browser = comboBox.getItem();
        return browser == null ? null : browser.getId().toString();
    }
}
