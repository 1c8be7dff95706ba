/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * marks a method that x.view().inject binds as the click listener of the given views.
 */
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method (any visibility, taking the clicked View or nothing) is called when one of the views
 * is clicked. View.OnClickListener is the only listener type the app names.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {

    /** View ids. */
    int[] value();

    /** Listener type. */
    Class<?> type() default View.OnClickListener.class;
}
