/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * marks a field that x.view().inject fills with the view of the given id.
 */
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field receives the view with this id; it stays as it was when no such view exists.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    /** View id. */
    int value();
}
