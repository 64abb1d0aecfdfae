package com.obriro.nodejs.test.jest;

import com.intellij.openapi.vfs.VfsUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JestTestLocationUrls {

  private JestTestLocationUrls() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  @Nullable
  public static String toFilePath(@Nullable String locationUrl) {
    if (locationUrl == null || locationUrl.isEmpty()) {
      return null;
    }

    int fragmentIndex = locationUrl.indexOf('#');
    String withoutFragment = fragmentIndex >= 0 ? locationUrl.substring(0, fragmentIndex) : locationUrl;
    String withoutLine = stripLineSuffix(withoutFragment);
    String path = withoutLine.startsWith("file://") ? VfsUtilCore.urlToPath(withoutLine) : withoutLine;
    return path.isEmpty() ? null : path;
  }

  public static boolean hasLineSuffix(@Nullable String locationUrl) {
    if (locationUrl == null || locationUrl.isEmpty()) {
      return false;
    }

    int lastColonIndex = locationUrl.lastIndexOf(':');
    // A colon at index 0 is not counted as a separator, so ":12" has no line suffix.
    if (lastColonIndex <= 0) {
      return false;
    }

    // A trailing colon leaves an empty tail, which fails "\d+", so "a.js:" returns false.
    return locationUrl.substring(lastColonIndex + 1).matches("\\d+");
  }

  /**
   * Removes up to two trailing numeric {@code :N} suffixes (line and column).
   */
  @NotNull
  private static String stripLineSuffix(@NotNull String url) {
    String result = url;
    // At most two parts are stripped, so "x:1:2:3" becomes "x:1".
    for (int i = 0; i < 2; i++) {
      int lastColonIndex = result.lastIndexOf(':');
      if (lastColonIndex <= 0) {
        return result;
      }

      String tail = result.substring(lastColonIndex + 1);
      if (!tail.matches("\\d+")) {
        return result;
      }

      result = result.substring(0, lastColonIndex);
    }

    return result;
  }
}
