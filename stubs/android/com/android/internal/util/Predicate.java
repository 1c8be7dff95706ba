/*
 * Stand-in for the hidden platform interface com.android.internal.util.Predicate, which Fresco
 * 0.12 calls and which the SDK 35 framework no longer has; no registry serves it. It is the same
 * one-method interface, so that Fresco's classes load.
 */
package com.android.internal.util;

/**
 * A test on one value.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
