/*
 * Runs a Node package generator as a process in the background and shows its output in a Run tool
 * window tab. run() marks the project as generating, gets the process handler from the computable
 * under background progress, and opens a batch file change. It then attaches a listener that
 * undoes both when the process ends. The console is built later on the event dispatch thread, and
 * only that step starts process notifications, after the console is attached. Subclasses can
 * replace the runner id, the console filters and the handler setup.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.console.ConsoleProgress;
import com.obriro.nodejs.internal.FakeDisposable;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.LaunchUtils;
import com.obriro.nodejs.utils.NodeProgressUtil;
import com.obriro.nodejs.wizard.generator.NpmPackageProjectGenerator;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ide.file.BatchFileChangeListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class ConsoleGeneratorRunnable implements NotificationThrowableRunner<ExecutionException> {
	/**
	 * Used both as the layout id and the content id of the console tab unless getRunnerId is
	 * overridden.
	 */
	private static final String ID = "none";

	@Override
	public ThrowableComputable<ProcessHandler, ExecutionException> getComputable() {
		return new NpmInitConsoleProcessComputable(project, nodeJsInterpreter, nodePackage, projectDir);
	}

	@Override
	public void run() throws ExecutionException {
		String title = NodeProgressUtil.starting(nodePackage.getName());
		ThrowableComputable<ProcessHandler, ExecutionException> computable = getComputable();
		// Set before the process is started; TerminatedListener resets it to null once the process
		// ends.
		NpmPackageProjectGenerator.GENERATING.set(project, true);
		ProcessHandler processHandler = NodeProgressUtil.withBackgroundProgress(project, title, computable);

		var publisher = BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC);
		// Opens a batch change that only TerminatedListener closes with batchChangeCompleted, so
		// the two calls pair up across the process lifetime.
		publisher.batchChangeStarted(project, NodeJsBundle.message("project.generation"));

		// The termination listener is added here, before showConsole calls startNotify, so it is
		// registered before notifications begin.
		onProcessHandlerCreated(processHandler);

		String moduleName = NodeJsBundle.message("generating.0", projectDir.getName());
		Filter[] filters = filters(project, projectDir);
		// showConsole asserts it is on the event dispatch thread, so it is queued through
		// invokeLater rather than called directly.
		ApplicationManager.getApplication().invokeLater(
				() -> showConsole(processHandler, getRunnerId(), project, Arrays.asList(filters), moduleName));
	}

	@NotNull
	private final Project project;
	@NotNull
	private final NodeJsInterpreter nodeJsInterpreter;
	@NotNull
	private final NodePackage nodePackage;
	@NotNull
	private final VirtualFile projectDir;
	/**
	 * Defaults to a no-op so TerminatedListener can always call accept without a null check.
	 */
	@NotNull
	private Consumer<? super ProcessHandler> consumer = __ -> {
	};

	/**
	 * Replaces rather than adds to the current consumer, and must be called before run(), because
	 * onProcessHandlerCreated copies the consumer that is current at that moment into the
	 * listener.
	 */
	public void addAfterGenerationConsumer(@NotNull Consumer<? super ProcessHandler> consumer) {
		this.consumer = consumer;
	}

	protected String getRunnerId() {
		return ID;
	}

	protected void onProcessHandlerCreated(@NotNull ProcessHandler processHandler) {
		processHandler.addProcessListener(new TerminatedListener(project, projectDir, consumer));
	}

	@NotNull
	protected Filter[] filters(@NotNull Project project, @NotNull VirtualFile projectDir) {
		return Filter.EMPTY_ARRAY;
	}

	/**
	 * Ends a generation: refreshes the directory, prints a final line, hands the handler to the
	 * consumer, and clears the generating flag and batch change.
	 */
	private static class TerminatedListener extends ProcessAdapter {
		private final Project project;
		private final VirtualFile projectDir;
		private final Consumer<? super ProcessHandler> consumer;

		@Override
		public void processTerminated(@NotNull ProcessEvent event) {
			ProcessHandler processHandler = event.getProcessHandler();
			// Refreshes synchronously and recursively, so the virtual file system already sees the
			// generated files when the consumer runs.
			projectDir.refresh(false, true);
			// Written as system output, so it shows in the console as a status line rather than
			// process output.
			processHandler.notifyTextAvailable("Done\n", ProcessOutputTypes.SYSTEM);
			consumer.accept(processHandler);
			NpmPackageProjectGenerator.GENERATING.set(project, null);
			BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
		}

		public TerminatedListener(Project project, VirtualFile projectDir, Consumer<? super ProcessHandler> consumer) {
			this.project = project;
			this.projectDir = projectDir;
			this.consumer = consumer;
		}
	}

	@RequiresEdt
	private void showConsole(@NotNull ProcessHandler processHandler, String id, @NotNull Project project,
							 @NotNull List<Filter> filters, @NlsContexts.TabTitle @NotNull String tabTitle) {
		// Filters are added before attachToProcess so that they apply to all output from the
		// start.
		ThreadingAssertions.assertEventDispatchThread();
		ConsoleView console = LaunchUtils.createConsole(processHandler, project, false);
		for (Filter filter : filters) {
			console.addMessageFilter(filter);
		}
		console.attachToProcess(processHandler);
		ConsoleProgress.install(console, processHandler);

		// The project-level disposable is the parent of both the layout and the run descriptor, so
		// both are disposed along with it.
		FakeDisposable disposable = FakeDisposable.getInstance(project);
		RunnerLayoutUi layout = RunnerLayoutUi.Factory.getInstance(project).create(id, tabTitle, tabTitle, disposable);
		JComponent component = console.getComponent();

		layout.addContent(layout.createContent(id, component, tabTitle, null, console.getPreferredFocusableComponent()));

		RunContentDescriptor descriptor = new RunContentDescriptor(console, processHandler, component, tabTitle);
		descriptor.setAutoFocusContent(true);
		Disposer.register(disposable, descriptor);
		Executor executor = DefaultRunExecutor.getRunExecutorInstance();
		RunContentManager manager = RunContentManager.getInstance(project);
		// Shows the tab in the Run tool window of the default run executor.
		manager.showRunContent(executor, descriptor);

		// Called last, once the console and tab exist, so the output starts flowing into the
		// attached console.
		processHandler.startNotify();
	}

	public ConsoleGeneratorRunnable(Project project, NodeJsInterpreter nodeJsInterpreter,
									NodePackage nodePackage, VirtualFile projectDir) {
		this.project = project;
		this.nodeJsInterpreter = nodeJsInterpreter;
		this.nodePackage = nodePackage;
		this.projectDir = projectDir;
	}

	public Project getProject() {
		return this.project;
	}

	public NodeJsInterpreter getNodeJsInterpreter() {
		return this.nodeJsInterpreter;
	}

	public NodePackage getNodePackage() {
		return this.nodePackage;
	}

	public VirtualFile getProjectDir() {
		return this.projectDir;
	}
}
