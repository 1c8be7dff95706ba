/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * marks a field that DbManager stores as a table column.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fields of superclasses count too. Supported field types: int, long, boolean, float, double
 * (and their wrappers), String and byte[].
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** Column name. */
    String name();

    /** Whether the column is the table's primary key. */
    boolean isId() default false;

    /** For an int or long id: SQLite numbers new rows and save() writes the number back. */
    boolean autoGen() default true;
}
