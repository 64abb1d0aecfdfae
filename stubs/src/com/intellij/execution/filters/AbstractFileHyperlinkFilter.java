/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Turns the file references that {@link #parse} finds into links to existing files. */
public abstract class AbstractFileHyperlinkFilter implements Filter {
    private final String baseDir;

    protected AbstractFileHyperlinkFilter(Project project, String baseDir) {
        this.baseDir = baseDir;
    }

    public abstract List<FileHyperlinkRawData> parse(String line);

    /** The file at the path: absolute, or relative to the base directory. */
    public VirtualFile findFile(String filePath) {
        File file = new File(filePath);
        if (!file.isAbsolute()) {
            if (baseDir == null) return null;
            file = new File(baseDir, filePath);
        }
        try {
            return LocalFileSystem.getInstance().findFileByPath(file.toPath().normalize().toString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public Result applyFilter(String line, int entireLength) {
        int lineStart = entireLength - line.length();
        List<ResultItem> items = new ArrayList<>();
        for (FileHyperlinkRawData data : parse(line)) {
            VirtualFile file = findFile(data.getFilePath());
            if (file == null || file.isDirectory()) continue;
            items.add(new ResultItem(lineStart + data.getHyperlinkStartInd(), lineStart + data.getHyperlinkEndInd(),
                    new OpenFileHyperlinkInfo(file, data.getDocumentLine(), data.getDocumentColumn())));
        }
        return items.isEmpty() ? null : new Result(items);
    }
}
