/*
 * Helpers that decide whether a file or directory is a Jest test target and that build a base Jest
 * run configuration for it. A file qualifies by a test or spec suffix. A directory qualifies when
 * a bounded recursive search finds such a file. Anything below a node_modules directory is
 * rejected. createBaseConfiguration sets the scope, the filter type, the working directory from
 * the nearest package.json and the project's Node.js interpreter name.
 */
package com.obriro.nodejs.test

import com.obriro.nodejs.NodeJsBundle
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager
import com.obriro.nodejs.test.jest.JestTestRunConfiguration
import com.obriro.nodejs.test.tsx.TestRunFilterType
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor

object JestTestContextSupport {

    private const val NODE_MODULES = "node_modules"

    /**
     * Once more entries than this have been visited, each further visitFile call returns false, so
     * no more directories are entered and no more files match.
     */
    private const val MAX_DIR_ENTRIES = 5000

    private val TEST_FILE_SUFFIXES = listOf(
        ".test.js", ".test.mjs", ".test.cjs", ".test.jsx", ".test.ts", ".test.tsx",
        ".spec.js", ".spec.mjs", ".spec.cjs", ".spec.jsx", ".spec.ts", ".spec.tsx"
    )

    fun isJestTestTarget(file: VirtualFile): Boolean {
        if (isInsideNodeModules(file)) return false
        return if (file.isDirectory) findFirstTestFile(file) != null else isTestFileName(file.name)
    }

    fun findFirstTestFile(dir: VirtualFile): VirtualFile? {
        // A plain file is returned only when its own name matches, so callers may pass either
        // kind.
        if (!dir.isDirectory) return if (isTestFileName(dir.name)) dir else null

        var visited = 0
        var found: VirtualFile? = null
        // The root dir is the first entry visited and counts toward the limit; a root whose name
        // starts with a dot is not entered, so the result is null.
        VfsUtilCore.visitChildrenRecursively(dir, object : VirtualFileVisitor<Void>() {
            override fun visitFile(file: VirtualFile): Boolean {
                // Keep the first match and stop descending once one is found
                if (found != null) return false
                visited++
                if (visited > MAX_DIR_ENTRIES) return false
                if (file.isDirectory) {
                    // Skips node_modules and dot-directories; for example, src/.cache is never
                    // searched.
                    return file.name != NODE_MODULES && !file.name.startsWith(".")
                }
                if (isTestFileName(file.name)) {
                    found = file
                    // Returning false only ends this visit; the found check above makes later
                    // visits return at once.
                    return false
                }
                return true
            }
        })
        return found
    }

    fun createBaseConfiguration(
        project: Project,
        factory: ConfigurationFactory,
        target: VirtualFile
    ): JestTestRunConfiguration {
        val config = JestTestRunConfiguration(
            project,
            factory,
            NodeJsBundle.message("jest.test.context.run.config.name", target.name)
        )

        // The working directory stays unset when no package.json directory is found.
        resolveWorkingDirectory(project, target)?.let { config.workingDirectory = it.path }
        config.testScope = target.path
        config.testRunFilterType = if (target.isDirectory) {
            TestRunFilterType.DIRECTORY
        } else {
            TestRunFilterType.TEST_FILE
        }

        // A blank reference name counts as absent and leaves the configuration's default
        // interpreter.
        val interpreterName = NodeJsInterpreterManager.getInstance(project).interpreter
            ?.referenceName
            ?.takeIf { it.isNotEmpty() }
        if (interpreterName != null) {
            config.interpreter = interpreterName
        }
        return config
    }

    /**
     * For example, Button.spec.tsx matches, but test.js and util.tests.js do not.
     */
    internal fun isTestFileName(name: String): Boolean = TEST_FILE_SUFFIXES.any { name.endsWith(it) }

    private fun isInsideNodeModules(file: VirtualFile): Boolean {
        // A directory's own name is checked too, so a target named node_modules is rejected.
        var dir: VirtualFile? = if (file.isDirectory) file else file.parent
        while (dir != null) {
            if (dir.name == NODE_MODULES) return true
            dir = dir.parent
        }
        return false
    }

    private fun resolveWorkingDirectory(project: Project, target: VirtualFile): VirtualFile? {
        val start = if (target.isDirectory) target else target.parent
        findPackageJsonRoot(start)?.let { return it }
        // Falls back to searching upward from the first content root only, which yields null when
        // no package.json is found there either.
        return ProjectRootManager.getInstance(project).contentRoots.firstOrNull()
            ?.let { findPackageJsonRoot(it) }
    }

    private fun findPackageJsonRoot(start: VirtualFile?): VirtualFile? {
        var dir = start
        while (dir != null) {
            // A directory named package.json does not count.
            if (dir.findChild("package.json")?.isDirectory == false) return dir
            dir = dir.parent
        }
        return null
    }
}
