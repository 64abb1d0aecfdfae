/*
 * Reads a project directory's package.json through IntelliJ's JSON PSI and returns either its
 * scripts or its merged dependency sections as maps from name to text. Both public lookups find
 * the file via PackageJsonUtil, then call findProperty, which turns the virtual file into a
 * JsonFile and looks up a top-level key. A missing directory, file or key, or a value that is not
 * a JSON object, gives an empty map, not an error.
 */
package com.obriro.nodejs.utils

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.util.ObjectUtils

object NpmScriptsUtil {

    const val SCRIPTS_NAME = "scripts"

    fun findScriptNames(project: Project, projectDir: VirtualFile?): Set<String> {
        return findScripts(project, projectDir).keys
    }

    fun findScripts(project: Project, projectDir: VirtualFile?): Map<String, String> {
        if (projectDir == null) {
            return emptyMap()
        }
        val packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(projectDir) ?: return emptyMap()
        val scripts: JsonProperty? =
            findProperty(project, packageJsonFile, SCRIPTS_NAME)
        if (scripts == null) {
            return emptyMap()
        }
        val scriptsObject = ObjectUtils.tryCast(
            scripts.value,
            JsonObject::class.java
        ) ?: return emptyMap()
        val properties = scriptsObject.propertyList ?: return emptyMap()
        // Values are the raw source text of each JSON value, so a string script keeps its quotes.
        // A property with no value maps to an empty string, and a repeated name keeps its last
        // entry.
        return properties.associate { it.name to (it.value?.text ?: "") }
    }

    // Collects entries from every dependency section of package.json into a single map
    fun findDependencies(project: Project, projectDir: VirtualFile?): Map<String, String> {
        if (projectDir == null) {
            return emptyMap()
        }
        val packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(projectDir) ?: return emptyMap()
        val dependencies: MutableMap<String, String> = mutableMapOf()
        // Sections are read in enum order, so a package listed in both dependencies and
        // devDependencies keeps the devDependencies text.
        for (packageJsonDependency in PackageJsonDependency.entries) {
            val dependencyProperty: JsonProperty? = findProperty(
                project, packageJsonFile, packageJsonDependency.name
            )
            if (dependencyProperty == null) {
                continue
            }
            val dependenciesObject = ObjectUtils.tryCast(
                dependencyProperty.value, JsonObject::class.java
            ) ?: continue
            val properties = dependenciesObject.propertyList ?: continue
            for (property in properties) {
                dependencies[property.name] = property.value?.text ?: ""
            }
        }
        return dependencies
    }

    fun findProperty(
        project: Project,
        packageJsonFile: VirtualFile,
        propertyName: String
    ): JsonProperty? {
        val psiFile =
            PsiManagerEx.getInstanceEx(project).fileManager.findFile(packageJsonFile) ?: return null
        // A PSI file that is not a JsonFile becomes null here, and the overload below then returns
        // null.
        return findProperty(ObjectUtils.tryCast(psiFile, JsonFile::class.java), propertyName)
    }

    fun findProperty(jsonFile: JsonFile?, propertyName: String): JsonProperty? {
        // Only an object at the top level is searched; an array or scalar root gives null.
        val topLevelObject = ObjectUtils.tryCast(
            jsonFile?.topLevelValue ?: return null,
            JsonObject::class.java
        ) ?: return null
        return topLevelObject.findProperty(propertyName)
    }

    enum class PackageJsonDependency {
        /**
         * These constant names are used verbatim as package.json keys, so their spelling must
         * match exactly.
         */
        dependencies, devDependencies, peerDependencies, optionalDependencies, bundledDependencies
    }
}
