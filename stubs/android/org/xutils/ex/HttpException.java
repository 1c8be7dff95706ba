/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * the error that x.http() reports for an HTTP status of 300 or more.
 */
package org.xutils.ex;

/**
 * Carries the status code and the body of the reply.
 */
public class HttpException extends Exception {

    private final int code;
    private final String result;

    public HttpException(int code, String result) {
        super("HTTP " + code + (result == null || result.length() == 0 ? "" : ": " + result));
        this.code = code;
        this.result = result;
    }

    /** HTTP status code. */
    public int getCode() {
        return code;
    }

    /** Body of the reply as text, empty when there was none. */
    public String getResult() {
        return result;
    }
}
