/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/** The platform icons the plug-in uses: blank 16x16 icons that carry their name. */
public final class AllIcons {
    private AllIcons() {
    }

    private static Icon icon(String name) {
        return new Icon() {
            // This draws nothing, unlike the platform's icons, which paint their images; only the
            // 16x16 size and the name returned by toString are kept.
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    public static final class Actions {
        public static final Icon Execute = icon("Actions.Execute");
        public static final Icon Expandall = icon("Actions.Expandall");
        public static final Icon StartDebugger = icon("Actions.StartDebugger");
    }

    public static final class RunConfigurations {
        public static final Icon Web_app = icon("RunConfigurations.Web_app");

        public static final class TestState {
            public static final Icon Run = icon("RunConfigurations.TestState.Run");
            public static final Icon Green2 = icon("RunConfigurations.TestState.Green2");
            public static final Icon Red2 = icon("RunConfigurations.TestState.Red2");
        }
    }
}
