/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * the layout that x.view().inject sets as an Activity's content or inflates for a Fragment.
 */
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of the annotated screen; looked up on the class and then on its superclasses.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {

    /** Layout resource id. */
    int value();
}
