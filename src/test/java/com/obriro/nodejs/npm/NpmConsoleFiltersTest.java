/*
 * Checks that each of three console filters, chosen by the first CSV column, turns one console
 * line into at most one file location, written as path:line:column with line and column 0-based
 * and a column of -1 when the line gives none.
 */
package com.obriro.nodejs.npm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.obriro.nodejs.npm.filter.NodeConsoleAdditionalFilter;
import com.obriro.nodejs.npm.filter.NodeStackTraceFilter;
import com.obriro.nodejs.npm.filter.TypeScriptErrorConsoleFilter;
import java.util.List;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The three npm console filters: where a line names a file, and its 0-based line and column. */
class NpmConsoleFiltersTest {

    /**
     * Each row holds the filter kind, the console line and the expected location. An empty third
     * column reaches the method as null, which means no match. Numbers drop by one from the
     * console's 1-based form, so 'a.js:3:21' is expected as 2:20, and 'a.js:7' with no column is
     * expected as 6:-1.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "stack | '    at f (/p/a.js:3:21)'                            | /p/a.js:2:20",
            "stack | '    at /p/a.js:3:5'                                 | /p/a.js:2:4",
            "stack | '  at Object.<anonymous> (/p/My Dir/a.js:7)'         | /p/My Dir/a.js:6:-1",
            "stack | 'SyntaxError: /p/a.js: Unexpected token (3:5)'       | /p/a.js:2:4",
            "stack | 'Error: boom'                                        | ",
            "other | '/p/a.js:10:2: error'                                | /p/a.js:9:1",
            "other | 'src/a.js:7 warning'                                 | src/a.js:6:-1",
            "other | 'f@(/p/a.js:4:2)'                                    | /p/a.js:3:1",
            "other | '> app@1.0.0 hello'                                  | ",
            "ts    | 'src/a.ts(3,5): error TS2322: wrong'                 | src/a.ts:2:4",
            "ts    | '>> ERROR: src/a.ts[3, 5]: wrong'                    | src/a.ts:2:4",
            "ts    | '@ ./src/a.js 3:5-10'                                | ./src/a.js:2:5",
            "ts    | '(3,5): no path'                                     | ",
    })
    void findsTheFileLineAndColumnALineNames(String filter, String line, String expected) {
        // Both constructor arguments are null. Any kind other than stack or other, which here
        // means ts, gets the TypeScript filter.
        AbstractFileHyperlinkFilter f = switch (filter) {
            case "stack" -> new NodeStackTraceFilter(null, null);
            case "other" -> new NodeConsoleAdditionalFilter(null, null);
            default -> new TypeScriptErrorConsoleFilter(null, null);
        };
        // Each parse result is flattened to path:line:column, so the test compares a list of zero
        // or one strings. A null expectation requires an empty list, so a row such as 'Error:
        // boom' fails if the filter finds a location in it.
        assertEquals(expected == null ? List.of() : List.of(expected),
                f.parse(line).stream().map(d -> d.getFilePath() + ":" + d.getDocumentLine() + ":" + d.getDocumentColumn()).toList());
    }
}
