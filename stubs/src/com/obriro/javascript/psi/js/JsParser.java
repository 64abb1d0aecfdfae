/* Stand-in for another plug-in that this plug-in calls: only what it calls. */
package com.obriro.javascript.psi.js;

import com.intellij.psi.impl.PsiElementBase;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Set;

/**
 * A rough JavaScript/TypeScript reader: tokens (strings, template literals, comments and regular
 * expressions skipped as units), then postfix chains (a.b, f(...), x[...]) found anywhere in the text.
 */
final class JsParser {
    private static final int ID = 0, STR = 1, NUM = 2, REGEX = 3, PUNCT = 4;
    /** Words after which a chain does not start with them (statements, operators, declarations). */
    private static final Set<String> KEYWORDS = Set.of("if", "for", "while", "switch", "catch", "with", "return",
            "typeof", "new", "delete", "void", "await", "yield", "case", "throw", "else", "do", "try", "finally",
            "const", "let", "var", "export", "default", "in", "of", "instanceof", "class", "extends", "import",
            "async", "interface", "enum", "declare", "namespace", "implements", "readonly", "private", "public",
            "protected", "abstract", "static");
    private static final Set<String> BEFORE_REGEX = Set.of("return", "typeof", "case", "do", "else", "in", "of",
            "instanceof", "new", "delete", "void", "throw", "yield", "await");

    private final String s;
    private int n;
    private int[] kind = new int[64], st = new int[64], en = new int[64], match;
    private int next;

    JsParser(String text) { s = text; }

    void parse(PsiElementBase file) {
        tokenize();
        matchBrackets();
        region(0, n, file);
    }

    // ---- tokens

    private void add(int k, int a, int b) {
        if (n == kind.length) {
            kind = Arrays.copyOf(kind, n * 2);
            st = Arrays.copyOf(st, n * 2);
            en = Arrays.copyOf(en, n * 2);
        }
        kind[n] = k;
        st[n] = a;
        en[n++] = b;
    }

    private void tokenize() {
        int i = 0, len = s.length();
        while (i < len) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            if (s.startsWith("//", i)) { int e = s.indexOf('\n', i); i = e < 0 ? len : e; continue; }
            if (s.startsWith("/*", i)) { int e = s.indexOf("*/", i + 2); i = e < 0 ? len : e + 2; continue; }
            int start = i;
            if (c == '"' || c == '\'') { i = skipString(i); add(STR, start, i); }
            else if (c == '`') { i = skipTemplate(i); add(STR, start, i); }
            else if (Character.isJavaIdentifierStart(c) || c == '#') {
                i++;
                while (i < len && Character.isJavaIdentifierPart(s.charAt(i))) i++;
                add(ID, start, i);
            } else if (Character.isDigit(c) || c == '.' && i + 1 < len && Character.isDigit(s.charAt(i + 1))) {
                while (i < len && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.' || s.charAt(i) == '_')) i++;
                add(NUM, start, i);
            } else if (c == '/' && regexAllowed() && (i = skipRegex(i)) > start) {
                add(REGEX, start, i);
            } else {
                i = start + (s.startsWith("...", i) ? 3 : s.startsWith("=>", i) ? 2
                        : s.startsWith("?.", i) && !(i + 2 < len && Character.isDigit(s.charAt(i + 2))) ? 2 : 1);
                add(PUNCT, start, i);
            }
        }
    }

    private boolean regexAllowed() {
        if (n == 0) return true;
        int k = kind[n - 1];
        if (k == PUNCT) return ")]}".indexOf(s.charAt(st[n - 1])) < 0;
        return k == ID && BEFORE_REGEX.contains(word(n - 1));
    }

    /** End of the regular expression starting at i, or i when it is not one (ends the line first). */
    private int skipRegex(int i) {
        boolean inClass = false;
        for (int j = i + 1; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '\n') return i;
            if (c == '\\') j++;
            else if (c == '[') inClass = true;
            else if (c == ']') inClass = false;
            else if (c == '/' && !inClass) {
                j++;
                while (j < s.length() && Character.isLetter(s.charAt(j))) j++;
                return j;
            }
        }
        return i;
    }

    /** End of the quoted string at i (an unclosed one ends at the line end). */
    private int skipString(int i) {
        char q = s.charAt(i);
        for (int j = i + 1; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '\\') j++;
            else if (c == q) return j + 1;
            else if (c == '\n') return j;
        }
        return s.length();
    }

    /** End of the template literal at i, with its ${...} parts. */
    private int skipTemplate(int i) {
        int j = i + 1;
        while (j < s.length()) {
            char c = s.charAt(j);
            if (c == '\\') j += 2;
            else if (c == '`') return j + 1;
            else if (c == '$' && j + 1 < s.length() && s.charAt(j + 1) == '{') {
                int depth = 1;
                j += 2;
                while (j < s.length() && depth > 0) {
                    char d = s.charAt(j);
                    if (d == '"' || d == '\'') { j = skipString(j); continue; }
                    if (d == '`') { j = skipTemplate(j); continue; }
                    if (d == '{') depth++;
                    else if (d == '}') depth--;
                    j++;
                }
            } else j++;
        }
        return s.length();
    }

    private void matchBrackets() {
        match = new int[n];
        Arrays.fill(match, -1);
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < n; i++) {
            if (kind[i] != PUNCT) continue;
            char c = s.charAt(st[i]);
            if ("([{".indexOf(c) >= 0) open.push(i);
            else if (")]}".indexOf(c) >= 0) {
                char want = c == ')' ? '(' : c == ']' ? '[' : '{';
                if (!open.stream().anyMatch(o -> s.charAt(st[o]) == want)) continue;
                int o;
                while (s.charAt(st[o = open.pop()]) != want) { /* drop unclosed brackets */ }
                match[o] = i;
                match[i] = o;
            }
        }
    }

    private String word(int i) { return s.substring(st[i], en[i]); }

    private boolean punct(int i, String p) { return i < n && kind[i] == PUNCT && s.startsWith(p, st[i]) && en[i] - st[i] == p.length(); }

    // ---- tree

    /** Adds the chains found in tokens [from, to) under parent (those holding a call or another node). */
    private void region(int from, int to, PsiElementBase parent) {
        int i = from;
        while (i < to) {
            if (kind[i] == ID && word(i).equals("function")) {
                i++;
                if (punct(i, "*")) i++;
                if (i < to && kind[i] == ID) i++;
            } else if (kind[i] == ID && KEYWORDS.contains(word(i))) {
                i++;
            } else if (kind[i] != PUNCT || punct(i, "(") || punct(i, "[")) {
                JsExpression e = chain(i, to);
                if (e.getChildren().length > 0) parent.addChild(e);
                i = Math.max(next, i + 1);
            } else i++;
        }
    }

    /** The postfix chain starting at token i (within [i, to)); sets next to the token after it. */
    private JsExpression chain(int i, int to) {
        int start = st[i];
        JsExpression e;
        if (kind[i] == ID) e = new JsReferenceExpression(st[i], en[i], word(i));
        else if (kind[i] != PUNCT) e = new JsExpression(st[i], en[i]);
        else {
            int j = match[i] >= 0 && match[i] < to ? match[i] : to - 1;
            e = new JsExpression(start, en[j]);
            region(i + 1, j, e);
            if (punct(i, "(") && punct(j + 1, "=>")) { next = j + 1; return e; }
            i = j;
        }
        i++;
        while (i < to) {
            if ((punct(i, ".") || punct(i, "?.")) && i + 1 < to && kind[i + 1] == ID) {
                JsExpression ref = new JsReferenceExpression(start, en[i + 1], word(i + 1));
                ref.addChild(e);
                e = ref;
                i += 2;
            } else if (punct(i, "?.") || punct(i, "!") && (punct(i + 1, ".") || punct(i + 1, "("))) {
                i++;
            } else if (punct(i, "(") && match[i] > i && match[i] < to && !punct(match[i] + 1, "{") && !punct(match[i] + 1, "=>")) {
                int j = match[i];
                JsCallExpression call = new JsCallExpression(start, en[j], e);
                arguments(i, j, call);
                e = call;
                i = j + 1;
            } else if (punct(i, "[") && match[i] > i && match[i] < to) {
                int j = match[i];
                JsExpression index = new JsExpression(start, en[j]);
                index.addChild(e);
                region(i + 1, j, index);
                e = index;
                i = j + 1;
            } else break;
        }
        next = i;
        return e;
    }

    private void arguments(int open, int close, JsCallExpression call) {
        int a = open + 1;
        while (a < close) {
            int b = a;
            while (b < close && !punct(b, ",")) b = match[b] > b && match[b] < close ? match[b] + 1 : b + 1;
            if (b > a) call.addArgument(argument(a, b));
            a = b + 1;
        }
    }

    /** The argument in tokens [a, b): the chain itself if it spans them all, else an expression holding what is inside. */
    private JsExpression argument(int a, int b) {
        boolean chainStart = kind[a] != PUNCT ? !(kind[a] == ID && (KEYWORDS.contains(word(a)) || word(a).equals("function")))
                : punct(a, "(") || punct(a, "[");
        JsExpression first = null;
        int from = a;
        if (chainStart) {
            first = chain(a, b);
            if (next >= b) return first;
            from = next;
        }
        JsExpression arg = new JsExpression(st[a], en[b - 1]);
        if (first != null && first.getChildren().length > 0) arg.addChild(first);
        region(from, b, arg);
        return arg;
    }
}
