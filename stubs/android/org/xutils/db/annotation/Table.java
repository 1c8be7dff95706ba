/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * names the SQLite table a class is stored in by DbManager.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read from the stored class itself, not from its superclasses.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /** Table name. */
    String name();
}
