/*
 * The common contract for generator runners that can fail with T: run() does the work, and
 * defaults cover module customization, an optional process computable and error notifications.
 * Errors are reported as balloon notifications through a notification group looked up by name.
 */
package com.obriro.nodejs.wizard.runner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThrowableRunnable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NotificationThrowableRunner<T extends Throwable> extends ThrowableRunnable<T> {
	default void customizeModule(@NotNull VirtualFile projectDir, @Nullable ContentEntry contentEntry) {
	}

	/**
	 * Null means the runner provides no process computable; ConsoleGeneratorRunnable overrides it.
	 */
	default ThrowableComputable<ProcessHandler, ExecutionException> getComputable() {
		return null;
	}


	String NOTIFICATION_GROUP_NAME = "Project operation";

	/**
	 * The content becomes the notification title and the throwable's message becomes the body, or
	 * an empty body when there is no message; a null project is passed on to notify as it is.
	 */
	default void notifyError(@Nullable Project project, T th, String content) {
		getNotificationGroup().
				createNotification(content, StringUtil.notNullize(StringUtil.getMessage(th)), NotificationType.ERROR).
				notify(project);
	}

	@NotNull
	private NotificationGroup getNotificationGroup() {
		NotificationGroup notificationGroup = NotificationGroupManager.getInstance().getNotificationGroup(NOTIFICATION_GROUP_NAME);
		if (notificationGroup == null) {
			throw new AssertionError("Cannot find notificationGroup '" + NOTIFICATION_GROUP_NAME + "'");
		}
		return notificationGroup;
	}
}
