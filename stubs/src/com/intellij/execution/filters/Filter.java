/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import java.util.ArrayList;
import java.util.List;

/** Finds links in one console line ({@code entireLength}: console length after the line, so offsets are absolute). */
public interface Filter {
    Filter[] EMPTY_ARRAY = new Filter[0];

    Result applyFilter(String line, int entireLength);

    class ResultItem {
        private final HyperlinkInfo hyperlinkInfo;

        public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
            this.hyperlinkInfo = hyperlinkInfo;
        }

        public HyperlinkInfo getHyperlinkInfo() {
            return hyperlinkInfo;
        }
    }

    class Result {
        private final List<ResultItem> items;

        public Result(List<? extends ResultItem> items) {
            this.items = new ArrayList<>(items);
        }

        public List<ResultItem> getResultItems() {
            return items;
        }
    }
}
