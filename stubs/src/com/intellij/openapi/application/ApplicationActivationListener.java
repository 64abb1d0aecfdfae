/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.messages.Topic;

public interface ApplicationActivationListener {
    Topic<ApplicationActivationListener> TOPIC = new Topic<>("Application activation notifications", ApplicationActivationListener.class);

    default void applicationActivated(IdeFrame ideFrame) {
    }
}
