package com.obriro.nodejs.test.jest;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds {@code --testNamePattern} values for a single Jest test. Jest treats the pattern as a
 * regex, so every regex metacharacter in the test name is escaped to make it match literally;
 * a name like {@code gt(2).toBe(1)} would otherwise be read as a regex.
 */
public final class JestTestNamePattern {

  private static final Pattern REGEX_META_CHARACTERS = Pattern.compile("[.*+?^${}()|\\[\\]\\\\]");

  private JestTestNamePattern() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  @NotNull
  public static String escapeRegex(@Nullable String testName) {
    String source = testName == null ? "" : testName;
    return REGEX_META_CHARACTERS.matcher(source).replaceAll("\\\\$0");
  }
}
