/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * the checked exception of every DbManager operation.
 */
package org.xutils.ex;

/**
 * A class that cannot be stored, or an SQLite failure.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
