/*
 * Abstract base for a language description that keeps a fixed id; each subclass supplies its own
 * default file extension.
 */
package com.obriro.nodejs.lang;

public abstract class JsLangBase {

  private final String id;

  public abstract String getDefaultExtension();

  public String getId() {
    return id;
  }

  public JsLangBase(String id) {
    this.id = id;
  }

}
