/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.function.Supplier;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
    String name();

    Storage[] storages() default {};

    SettingsCategory category() default SettingsCategory.OTHER;

    boolean exportable() default false;

    Class<? extends NameGetter> presentableName() default NameGetter.class;

    abstract class NameGetter implements Supplier<String> {
    }
}
