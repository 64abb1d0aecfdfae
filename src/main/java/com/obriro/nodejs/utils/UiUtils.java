/*
 * Static helpers for the Node.js run-configuration UI: they build and prefill the interpreter,
 * working-directory and package fields, supply GridBag constraints, and render interpreter and
 * package list cells. Interpreter and package versions often arrive asynchronously, so the
 * renderers start a lookup and later repaint the matching list cell on the event dispatch thread.
 * The class also writes debug logs for target command lines, builds progress titles for launching
 * or attaching to a DAP server, and strips DAP protocol traces from console text. Each non-null
 * check calls reportNullViolation with an index into NULL_CHECKS, whose entry names the parameter
 * and method to report.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NpmNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.interpreter.NodeInterpreterResolveResult;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.obriro.nodejs.interpreter.local.NodeLocalInterpreterResolveResult;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.settings.ui.NodePackageField;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.ContributedTypeBase;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentConfigurationKt;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.NullableConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members and keeps no mutable state; the private constructor throws, so no
 * instance can be created.
 */
public final class UiUtils {
    /**
     * Small-font text in the default color, used by setVersion for a selected row.
     */
    private static final SimpleTextAttributes DETAILS_ATTRS =
            new SimpleTextAttributes(SimpleTextAttributes.STYLE_SMALLER, null);
    /**
     * Same small font in gray, used by setVersion for a row that is not selected.
     */
    private static final SimpleTextAttributes GRAY_DETAILS_ATTRS =
            new SimpleTextAttributes(SimpleTextAttributes.STYLE_SMALLER, JBColor.GRAY);
    /**
     * Resolved once when the class loads and reused as the error label for a missing interpreter
     * and as a fallback resolve text.
     */
    private static final String NO_INTERPRETER_TEXT = NodeJsBundle.messagePointer("node.interpreter.none").get();

    @NotNull
    public static NodeJsInterpreterField createAndInitInterpreterField(Project project) {
        NodeJsInterpreterField field = new NodeJsInterpreterField(project);
        NodeJsLocalInterpreterManager interpreterManager = NodeJsLocalInterpreterManager.getInstance();
        if (interpreterManager.hasValidInterpreters()) {
            // Detection is narrowed by the Node interpreter base name from
            // NodeJsLocalInterpreterUtil.
            NodeJsLocalInterpreter detected = interpreterManager.detectMostRelevant(NodeJsLocalInterpreterUtil.NODE_INTERPRETER_BASE_NAME);
            field.setInterpreterRef(NodeJsInterpreterRef.create(detected));
        } else {
            // Fallback when no valid local interpreter exists, so the field still starts with a
            // reference rather than empty.
            field.setInterpreterRef(NodeJsInterpreterManager.getInstance(project).initInterpreterRef());
        }
        if (field == null)
            reportNullViolation(0);
        return field;
    }

    @NotNull
    public static TextFieldWithBrowseButton createAndInitWorkingDirectoryField(Project project) {
        TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
        final VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
        if (baseDir != null) {
            field.setText(baseDir.getPath());
        }
        field.addBrowseFolderListener(project, FileChooserDescriptorFactory.createSingleFolderDescriptor());
        if (field == null)
            reportNullViolation(1);
        return field;
    }

    @NotNull
    public static NodePackageField createAndInitPackageField(@NotNull NodeJsInterpreterField nodeJsInterpreterField,
                                                             @NotNull List<String> packageNames, @NotNull List<NpxCommand> npxCommands) {
        if (nodeJsInterpreterField == null)
            reportNullViolation(2);
        if (packageNames == null)
            reportNullViolation(3);
        if (npxCommands == null)
            reportNullViolation(4);
        NodeJsInterpreter nodeJsInterpreter = nodeJsInterpreterField.getInterpreter();
        Project project = nodeJsInterpreterField.getProject();
        Pair<NodePackageDescriptor, List<NodePackageRef>> descriptorNodePackagePair = NodeUtil
                .findDescriptorPackagesPair(project, nodeJsInterpreter, npxCommands, packageNames);
        final NodePackageField packageField = new NodePackageField(
                nodeJsInterpreterField,
                descriptorNodePackagePair.getFirst()
        );
        // Disabled until selectPackages runs, because at return time the field holds no package
        // references yet.
        packageField.setEnabled(false);
        final List<NodePackageRef> nodePackageRefs = descriptorNodePackagePair.getSecond();
        // The references are added in a later UI event, and selectPackages turns the field back on
        // at that point.
        ApplicationManager.getApplication().invokeLater(() -> {
            selectPackages(packageField, nodePackageRefs);
        });
        if (packageField == null)
            reportNullViolation(5);
        return packageField;
    }

    /**
     * Same as the four-argument overload with no internal horizontal padding.
     */
    public static GridBagConstraints constraints(int gridx, double weightx, int fill) {
        return constraints(gridx, weightx, fill, 0);
    }

    /**
     * Always places the cell in row 0, one cell wide and high, with no vertical weight, baseline
     * anchor and zero insets; for example constraints(2, 1.0, GridBagConstraints.HORIZONTAL) puts
     * a component in column 2 that takes all extra horizontal space.
     */
    public static GridBagConstraints constraints(int gridx, double weightx, int fill, int ipadx) {
        JBInsets insets = emptyInsets();
        return new GridBagConstraints(gridx, 0, 1, 1, weightx, 0,
                GridBagConstraints.BASELINE, fill, insets, ipadx, 0);
    }

    @NotNull
    public static JBInsets emptyInsets() {
        return new JBInsets(0, 0, 0, 0);
    }

    /**
     * Renders one interpreter reference into a name component and a version component and sets the
     * panel tooltip; when the version is not yet cached it starts a fetch that repaints the list
     * cell at index when done.
     */
    public static void formatNodeInterpreterComponents(
            @NotNull Project project, @NotNull SimpleColoredComponent nameComp, @NotNull SimpleColoredComponent versionComp,
            @NotNull JPanel mainPanel, @NotNull NodeJsInterpreterRef nodeJsInterpreterRef, @Nullable JList<? extends NodeJsInterpreterRef> nodeJsInterpreterRefs,
            boolean isSelected, int index
    ) {
        if (project == null)
            reportNullViolation(6);
        if (nameComp == null)
            reportNullViolation(7);
        if (versionComp == null)
            reportNullViolation(8);
        if (mainPanel == null)
            reportNullViolation(9);
        if (nodeJsInterpreterRef == null)
            reportNullViolation(10);
        // The "no interpreter" sentinel shows only the error label and returns before resolving,
        // so no version and no tooltip are set.
        if (nodeJsInterpreterRef.equals(NodeJsInterpreterField.NO_INTERPRETER_REF)) {
            nameComp.append(NO_INTERPRETER_TEXT, SimpleTextAttributes.ERROR_ATTRIBUTES);
            return;
        }
        NodeInterpreterResolveResult<?> nodeInterpreterResolveResult = nodeJsInterpreterRef.resolveResult(project);
        NodeJsInterpreter interpreter = nodeInterpreterResolveResult != null ? nodeInterpreterResolveResult.getInterpreter() : null;
        // Both interpreter and cachedVersion are null when the reference does not resolve.
        Ref<SemVer> cachedVersion = interpreter != null ? interpreter.getCachedVersion() : null;
        String validationError = null;
        // Validation runs only for a local interpreter whose cached Ref exists but holds null; in
        // every other case validationError stays null.
        if (cachedVersion != null && cachedVersion.isNull() && interpreter instanceof NodeJsLocalInterpreter) {
            validationError = interpreter.validate();
        }
        // Called on every render, so a null error clears any tooltip left from an earlier call.
        mainPanel.setToolTipText(validationError);
        // Valid needs a resolved interpreter and no validation message.
        boolean valid = interpreter != null && validationError == null;
        // Non-constant references show their label, then two spaces and the resolve text, styled
        // as an error when invalid, regular when selected and gray otherwise.
        if (!nodeJsInterpreterRef.isConstantRef()) {
            nameComp.append(getPresentableRefName(nodeJsInterpreterRef));
            SimpleTextAttributes attrs = !valid ? SimpleTextAttributes.ERROR_ATTRIBUTES :
                    isSelected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES;
            nameComp.append("  " + getPresentableResolveText(project, nodeJsInterpreterRef, nodeInterpreterResolveResult), attrs);
        } else if (interpreter != null) {
            nameComp.append(interpreter.getPresentableName(),
                    valid ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.ERROR_ATTRIBUTES);
        } else {
            // A constant reference that does not resolve shows its reference name followed by the
            // no-interpreter text in parentheses.
            nameComp.append(nodeJsInterpreterRef.getReferenceName() + " (" + NO_INTERPRETER_TEXT + ")",
                    SimpleTextAttributes.ERROR_ATTRIBUTES);
        }
        // A cached Ref means the version lookup already ran; its value is shown only when it holds
        // a version.
        if (cachedVersion != null) {
            SemVer version = cachedVersion.get();
            if (version != null) {
                versionComp.append(version.getRawVersion(),
                        isSelected ? SimpleTextAttributes.REGULAR_ATTRIBUTES : SimpleTextAttributes.GRAY_ATTRIBUTES);
            }
        } else if (interpreter != null && nodeJsInterpreterRefs != null) {
            // Without a list to repaint (null nodeJsInterpreterRefs) no fetch is started; a null
            // fetched version causes no repaint.
            interpreter.fetchVersion((version) -> {
                if (version != null) {
                    // The repaint is moved to the event dispatch thread, where the cell is
                    // rendered again and now finds the version cached.
                    UIUtil.invokeLaterIfNeeded(() -> repaint(nodeJsInterpreterRefs, nodeJsInterpreterRef, index));
                }
            });
        }
    }

    /**
     * Renders path details and the version of one package reference; the version may be set at
     * once or through a later repaint of the cell at index.
     */
    public static void formatNodePackageComponents(@NotNull SimpleColoredComponent detailsComp,
                                                   @NotNull SimpleColoredComponent versionComp,
                                                   @NotNull NodePackageRef nodePackageRef, @Nullable NodePackage nodePackage,
                                                   @Nullable NodeJsInterpreter nodeJsInterpreter,
                                                   @Nullable JList<? extends NodePackageRef> packageRefs,
                                                   boolean isSelected, int index) {
        if (detailsComp == null)
            reportNullViolation(11);
        if (versionComp == null)
            reportNullViolation(12);
        if (nodePackageRef == null)
            reportNullViolation(13);
        // Both components are cleared first because append only adds text, and leftover text from
        // an earlier render would stay.
        detailsComp.clear();
        versionComp.clear();
        SimpleTextAttributes attrs = isSelected ? SimpleTextAttributes.REGULAR_ATTRIBUTES
                : SimpleTextAttributes.GRAY_ATTRIBUTES;
        // A missing package shows only the "none" label after two spaces, with no version lookup.
        if (nodePackage == null) {
            detailsComp.append("  ");
            detailsComp.append(NodeJsBundle.message("node.package.none") + " ", attrs);
            return;
        }
        // Constant references get an empty path, so no details text; others show the path, or for
        // npx packages the package's own presentable text.
        String presentablePath = !nodePackageRef.isConstant() ? nodePackage.getPresentablePath() : "";
        if (!presentablePath.isEmpty()) {
            detailsComp.append("  ");
            if (nodePackage instanceof NpxNodePackage) {
                NpxNodePackage npxNodePackage = (NpxNodePackage) nodePackage;
                detailsComp.append(npxNodePackage.getPresentableText(), attrs);
            } else {
                detailsComp.append(presentablePath, attrs);
            }
        }
        // The callback may run at once or later; a null version leaves the version component
        // empty.
        processVersion(nodeJsInterpreter, nodePackage, (version) -> {
            if (version == null) return;
            Application application = ApplicationManager.getApplication();
            // On the dispatch thread the component is updated directly; from any other thread the
            // update is posted to it through repaint.
            if (application.isDispatchThread()) {
                setVersion(versionComp, isSelected, version);
            } else {
                UIUtil.invokeLaterIfNeeded(
                        () -> repaint(versionComp, isSelected, version, packageRefs, index)
                );
            }
        });
    }

    /**
     * Writes one debug line describing a command and its upload volumes; nothing is computed, not
     * even the configuration supplier, unless debug logging is on.
     */
    public static void logCommandDetails(@NotNull Logger logger, @NotNull TargetedCommandLine targetedCommandLine,
                                         @NotNull TargetEnvironment targetEnvironment,
                                         @NotNull Supplier<TargetEnvironmentConfiguration> configSupplier) throws ExecutionException {
        if (logger == null)
            reportNullViolation(14);
        if (targetedCommandLine == null)
            reportNullViolation(15);
        if (targetEnvironment == null)
            reportNullViolation(16);
        if (configSupplier == null)
            reportNullViolation(17);
        if (logger.isDebugEnabled()) {
            final TargetEnvironmentConfiguration configuration = configSupplier.get();
            // The target type is read through the Kotlin top-level helper; a missing
            // configuration, type or id all end in the "local" label.
            final ContributedTypeBase<?> targetType = configuration != null ? TargetEnvironmentConfigurationKt.getTargetType(configuration) : null;
            String targetTypeId = targetType == null ? null : targetType.getId();
            if (targetTypeId == null) {
                targetTypeId = "local";
            }
            final Map<TargetEnvironment.UploadRoot, TargetEnvironment.UploadableVolume> uploadVolumes = targetEnvironment.getUploadVolumes();
            // For example a local run with one volume logs "[local] running <command>" then a new
            // line and "1 upload volumes: {/src -> /remote/src}".
            logger.debug("[" + targetTypeId + "] running " + targetedCommandLine.getCommandPresentation(targetEnvironment) +
                    "\n" + uploadVolumes.size() + " upload volumes: {" + uploadVolumes
                    .values()
                    .stream()
                    .map(it -> {
                        Path localRoot = it.getLocalRoot();
                        String targetRoot = it.getTargetRoot();
                        return localRoot + " -> " + targetRoot;
                    }).toList() + "}");
        }
    }

    /**
     * @return the title for a background task that is being started
     */
    @NlsContexts.ProgressTitle
    @NotNull
    public static String getStartingServerTaskTitle(@Nullable String entryPath, @Nullable String serverName, @Nullable String serverAddress, @Nullable Integer port, @NotNull ServerMode serverMode) {
        if (serverMode == null)
            reportNullViolation(18);
        // The verb depends only on the mode: ATTACH gives "Attaching", any other mode "Launching".
        StringBuilder result = new StringBuilder(serverMode == ServerMode.ATTACH ? "Attaching" : "Launching");
        if (entryPath != null) {
            // Only the file name is kept: the text after the last '/', or if there is none, after
            // the last backslash; "C:\proj\app.js" becomes "app.js", and a path with no separator
            // is used whole.
            int index = entryPath.lastIndexOf('/');
            if (index == -1) {
                index = entryPath.lastIndexOf('\\');
            }
            result.append(" '").append(index != -1 ? entryPath.substring(index + 1) : entryPath).append("'");
        }
        result.append(" ");
        // For example ATTACH, entry "src/main.js", no name, address "localhost", port 9229 gives
        // "Attaching 'main.js' with 'DAP server' at localhost:9229"; without an entry path it is
        // "Attaching 'DAP server' at localhost:9229".
        if (entryPath != null) {
            result.append("with ");
        }
        // A null, empty or whitespace-only name falls back to "DAP server".
        result.append("'").append(StringUtils.isBlank(serverName) ? "DAP server" : serverName).append("'");
        // The colon is added only when both address and port are present; a port alone gives " at
        // 9229".
        if (serverAddress != null || port != null) {
            result.append(" at ");
            if (serverAddress != null) {
                result.append(serverAddress);
                if (port != null) {
                    result.append(":");
                }
            }
            if (port != null) {
                result.append(port);
            }
        }
        String string = result.toString();
        if (string == null)
            reportNullViolation(19);
        return string;
    }


    /**
     * Strips DAP protocol traces from normal console output; other content types pass through unchanged.
     */
    @Nullable
    public static String getApplicableText(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
        if (text == null)
            reportNullViolation(20);
        if (contentType == null)
            reportNullViolation(21);
        // Only normal output is filtered; error and system output come back unchanged.
        if (contentType != ConsoleViewContentType.NORMAL_OUTPUT)
            return text;
        // A "Content-Length:" header chunk or a lone newline is dropped by returning null.
        if (isContentLengthDapTrace(text))
            return null;
        // Text starting with '{' is taken as a JSON message, possibly with more output after it;
        // with no balanced block it is returned whole.
        if (text.startsWith("{")) {
            final int end = findLastCompleteJsonBlockEnd(text);
            if (end == -1)
                return text;
            // Keeps what follows the last balanced block, or null if the block ends the text;
            // "{\"seq\":1}Hello" has its block end at index 8 and returns "Hello", while a
            // trailing "Content-Length:" header makes the result null.
            String result = text.length() > (end + 1) ? text.substring(end + 1) : null;
            if (result == null || !isContentLengthDapTrace(result))
                return result;
            return null;
        }
        return text;
    }


    @NotNull
    public static String getDefaultBrowserUUID() {
        String string = WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME).getId().toString();
        if (string == null)
            reportNullViolation(22);
        return string;
    }

    /**
     * Runs later on the UI thread: re-enables the field, adds every reference and selects the
     * first; an empty list leaves the field enabled with nothing selected.
     */
    private static void selectPackages(NodePackageField field, List<NodePackageRef> nodePackageRefs) {
        field.setEnabled(true);
        field.addAll(nodePackageRefs);
        if (!nodePackageRefs.isEmpty()) {
            field.setSelectedRef(nodePackageRefs.getFirst());
        }
    }

    /**
     * True only for text that starts with the header name or is exactly one "\n"; "\r\n" or longer
     * blank text does not match.
     */
    private static boolean isContentLengthDapTrace(@NotNull String text) {
        if (text == null)
            reportNullViolation(23);
        return text.startsWith("Content-Length:") || text.equals("\n");
    }

    /**
     * Returns the index of the last '}' that brings the brace depth back to zero, or -1 if none
     * does; "{a}{b}x" returns 5 and "{a" returns -1.
     */
    private static int findLastCompleteJsonBlockEnd(@NotNull String text) {
        if (text == null)
            reportNullViolation(24);
        int braceCount = 0;
        int lastValidEnd = -1;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                braceCount++;
            } else if (c == '}') {
                braceCount--;
                if (braceCount == 0) {
                    lastValidEnd = i;
                } else if (braceCount < 0) {
                    braceCount = 0;
                }
            }
        }

        return lastValidEnd;
    }

    /**
     * Called after an interpreter version arrives; does nothing while the list is hidden.
     */
    private static void repaint(@NotNull JList<? extends NodeJsInterpreterRef> nodeJsInterpreterRefs,
                                @NotNull NodeJsInterpreterRef nodeJsInterpreterRef, int index) {
        if (nodeJsInterpreterRefs == null)
            reportNullViolation(25);
        if (nodeJsInterpreterRef == null)
            reportNullViolation(26);
        if (nodeJsInterpreterRefs.isVisible()) {
            ListModel<? extends NodeJsInterpreterRef> model = nodeJsInterpreterRefs.getModel();
            // Index -1 stands for the combo box's selected item, which is not a list cell, so the
            // repaint goes to the combo model, and only when the model is that type.
            if (index == -1) {
                if (model instanceof NodeJsInterpreterField.NodeJsInterpreterComboBoxModel) {
                    ((NodeJsInterpreterField.NodeJsInterpreterComboBoxModel) model).repaintSelectedElementIfMatches(nodeJsInterpreterRef);
                }
            } else if (0 <= index && index < model.getSize() && model.getElementAt(index) == nodeJsInterpreterRef) {
                // Reached only if the index is in range and the cell still holds the same
                // reference object (identity), so a list that changed in the meantime is not
                // repainted at the wrong row.
                nodeJsInterpreterRefs.repaint(nodeJsInterpreterRefs.getCellBounds(index, index));
            }
        }
    }

    /**
     * Called on the dispatch thread after a package version arrives off it.
     */
    private static void repaint(@NotNull SimpleColoredComponent coloredComponent, boolean isSelected,
                                @NotNull SemVer semVer, @Nullable JList<? extends NodePackageRef> packageRefs, int index) {
        if (coloredComponent == null)
            reportNullViolation(27);
        if (semVer == null)
            reportNullViolation(28);
        // A showing component is updated in place; otherwise the list cell at index, if the list
        // is showing and the cell has bounds, is repainted so it renders again.
        if (coloredComponent.isShowing()) {
            setVersion(coloredComponent, isSelected, semVer);
        } else {
            Rectangle cellRect;
            if (packageRefs != null
                    && 0 <= index
                    && packageRefs.isShowing()
                    && (cellRect = packageRefs.getCellBounds(index, index)) != null) {
                packageRefs.repaint(cellRect);
            }
        }
    }

    /**
     * For the project reference, describes what the project's configured reference resolves to, as
     * "<label> (<resolve text>)"; other references, or a constant project setting, use the plain
     * resolve text.
     */
    @Nls
    @NotNull
    private static String getPresentableResolveText(@NotNull Project project,
                                                    @NotNull NodeJsInterpreterRef nodeJsInterpreterRef,
                                                    @Nullable NodeInterpreterResolveResult<?> nodeInterpreterResolveResult) {
        if (project == null)
            reportNullViolation(29);
        if (nodeJsInterpreterRef == null)
            reportNullViolation(30);
        if (nodeJsInterpreterRef.isProjectRef()) {
            NodeJsInterpreterRef projectRef = NodeJsInterpreterManager.getInstance(project).initInterpreterRef();
            if (!projectRef.isConstantRef()) {
                // The resolve result passed in belongs to the original reference, and it is
                // described under the label of the project's configured reference.
                String s = getPresentableRefName(projectRef) + " (" +
                        getNonProjectPresentableResolveText(projectRef, nodeInterpreterResolveResult) + ")";
                if (s == null)
                    reportNullViolation(31);
                return s;
            }
        }
        return getNonProjectPresentableResolveText(nodeJsInterpreterRef, nodeInterpreterResolveResult);
    }

    /**
     * Tries in order: a local result naming a version file, the resolved interpreter's name, the
     * no-interpreter label, and last the "not found in PATH" message for the node-from-PATH
     * reference.
     */
    @Nls
    @NotNull
    private static String getNonProjectPresentableResolveText(@NotNull NodeJsInterpreterRef nodeJsInterpreterRef,
                                                              @Nullable NodeInterpreterResolveResult<?> nodeInterpreterResolveResult) {
        if (nodeJsInterpreterRef == null)
            reportNullViolation(32);
        NodeJsInterpreter interpreter = nodeInterpreterResolveResult != null ? nodeInterpreterResolveResult.getInterpreter() : null;
        NodeLocalInterpreterResolveResult nodeLocalInterpreterResolveResult =
                ObjectUtils.tryCast(nodeInterpreterResolveResult,
                        NodeLocalInterpreterResolveResult.class
                );
        if (nodeLocalInterpreterResolveResult != null && nodeLocalInterpreterResolveResult.getNodeVersionFileName() != null) {
            // The prefix is the version file name, a right arrow and a space, followed by the
            // interpreter name when one resolved.
            String result = nodeLocalInterpreterResolveResult.getNodeVersionFileName() + " " + UIUtil.rightArrow() + " ";
            if (interpreter != null) {
                String s = result + interpreter.getPresentableName();
                if (s == null)
                    reportNullViolation(33);
                return s;
            } else {
                // With no interpreter the file's content is shown instead, with null treated as
                // empty and trimmed; a file F holding " 20\n" gives "F <arrow> 20" inside the
                // not-found message.
                String content = StringUtil.notNullize(nodeLocalInterpreterResolveResult.getNodeVersionFileContent()).trim();
                String s = NodeJsBundle.message("node.interpreter.not.found", result + content);
                if (s == null)
                    reportNullViolation(34);
                return s;
            }
        }
        if (interpreter != null) {
            String presentableName = interpreter.getPresentableName();
            if (presentableName == null)
                reportNullViolation(35);
            return presentableName;
        }
        // The no-interpreter label is used for every reference except node-from-PATH.
        if (!NodeJsLocalInterpreterUtil.isNodeFromPathRef(nodeJsInterpreterRef)) {
            String s = NO_INTERPRETER_TEXT;
            if (s == null)
                reportNullViolation(36);
            return s;
        }
        // The message argument is 0 on Windows and 1 on other systems.
        String s = NodeJsBundle.message("no.executable.found.in.path", SystemInfo.isWindows ? 0 : 1);
        if (s == null)
            reportNullViolation(37);
        return s;
    }

    @Nls
    @NotNull
    private static String getPresentableRefName(@NotNull NodeJsInterpreterRef nodeJsInterpreterRef) {
        if (nodeJsInterpreterRef == null)
            reportNullViolation(38);
        if (nodeJsInterpreterRef.isProjectRef()) {
            String s = NodeJsBundle.message("node.interpreter.project_node.reference.name");
            if (s == null)
                reportNullViolation(39);
            return s;
        }
        if (NodeJsLocalInterpreterUtil.isNodeFromPathRef(nodeJsInterpreterRef)) {
            String s = NodeJsBundle.message("node.interpreter.node_from_path.reference.name");
            if (s == null)
                reportNullViolation(40);
            return s;
        }
        String referenceName = nodeJsInterpreterRef.getReferenceName();
        if (referenceName == null)
            reportNullViolation(41);
        return referenceName;
    }

    /**
     * Chooses where a package version comes from and hands it to the consumer, which may run at
     * once or later.
     */
    private static void processVersion(@Nullable NodeJsInterpreter nodeJsInterpreter, @Nullable NodePackage nodePackage,
                                        @NotNull NullableConsumer<SemVer> consumer) {
        if (consumer == null)
            reportNullViolation(42);
        // A missing package, or an npm package with a known interpreter, takes the interpreter's
        // version, cached or fetched; with neither package nor interpreter the consumer is never
        // called.
        if (nodePackage == null ||
                nodePackage instanceof NpmNodePackage && nodeJsInterpreter != null) {
            if (nodeJsInterpreter != null) {
                nodeJsInterpreter.provideCachedVersionOrFetch(consumer);
            }
        } else {
            // Any other package, including an npm package with no interpreter, reports the version
            // from its own promise, and only on success.
            nodePackage.getVersionPromise().onSuccess(consumer);
        }
    }


    private static void setVersion(@NotNull SimpleColoredComponent simpleColoredComponent,
                                   boolean isSelected, @NotNull SemVer semVer) {
        if (simpleColoredComponent == null)
            reportNullViolation(43);
        if (semVer == null)
            reportNullViolation(44);
        // Clears first so repeated calls do not stack versions; the three spaces indent the small
        // version text.
        simpleColoredComponent.clear();
        simpleColoredComponent.append("   ");
        simpleColoredComponent.append(semVer.getRawVersion(), isSelected ? DETAILS_ATTRS : GRAY_DETAILS_ATTRS);
    }


    /**
     * Parameter and method of each null check, by index; an empty parameter marks a null return.
     */
    private static final String[] NULL_CHECKS = {
            ":createAndInitInterpreterField", ":createAndInitWorkingDirectoryField",
            "nodeJsInterpreterField:createAndInitPackageField", "packageNames:createAndInitPackageField",
            "npxCommands:createAndInitPackageField", ":createAndInitPackageField",
            "project:formatNodeInterpreterComponents", "nameComp:formatNodeInterpreterComponents",
            "versionComp:formatNodeInterpreterComponents", "mainPanel:formatNodeInterpreterComponents",
            "nodeJsInterpreterRef:formatNodeInterpreterComponents", "detailsComp:formatNodePackageComponents",
            "versionComp:formatNodePackageComponents", "nodePackageRef:formatNodePackageComponents",
            "logger:logCommandDetails", "targetedCommandLine:logCommandDetails",
            "targetEnvironment:logCommandDetails", "configSupplier:logCommandDetails",
            "serverMode:getStartingServerTaskTitle", ":getStartingServerTaskTitle",
            "text:getApplicableText", "contentType:getApplicableText", ":getDefaultBrowserUUID",
            "text:isContentLengthDapTrace", "text:findLastCompleteJsonBlockEnd",
            "nodeJsInterpreterRefs:repaint", "nodeJsInterpreterRef:repaint", "coloredComponent:repaint",
            "semVer:repaint", "project:getPresentableResolveText", "nodeJsInterpreterRef:getPresentableResolveText",
            ":getPresentableResolveText", "nodeJsInterpreterRef:getNonProjectPresentableResolveText",
            ":getNonProjectPresentableResolveText", ":getNonProjectPresentableResolveText",
            ":getNonProjectPresentableResolveText", ":getNonProjectPresentableResolveText",
            ":getNonProjectPresentableResolveText", "nodeJsInterpreterRef:getPresentableRefName",
            ":getPresentableRefName", ":getPresentableRefName", ":getPresentableRefName",
            "consumer:processVersion", "simpleColoredComponent:setVersion", "semVer:setVersion"
    };

    /**
     * Never returns: each code is the index of its call site's NULL_CHECKS entry.
     */
    private static void reportNullViolation(int code) {
        // The split keeps a leading empty part, so ":getDefaultBrowserUUID" gives an empty
        // parameter and the method name.
        String[] check = NULL_CHECKS[code].split(":");
        String owner = "com/obriro/nodejs/utils/UiUtils";
        // An empty parameter marks a null return value and throws IllegalStateException naming the
        // owner class path and method.
        if (check[0].isEmpty()) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", owner, check[1]));
        }
        // Otherwise it reports a null argument; code 3 gives "Argument for @NotNull parameter
        // 'packageNames' of com/obriro/nodejs/utils/UiUtils.createAndInitPackageField must not be
        // null".
        throw new IllegalArgumentException(String.format(
                "Argument for @NotNull parameter '%s' of %s.%s must not be null", check[0], owner, check[1]));
    }

    /**
     * Throws even when called through reflection, so no instance can exist.
     */
    private UiUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
