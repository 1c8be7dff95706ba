/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * the address, parameters, files and download options of one request sent by x.http().
 */
package org.xutils.http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Text parameters go into the query string of a GET and into the body of a POST. A POST is
 * form-encoded (UTF-8) unless a file or bytes are added, then it is multipart/form-data.
 */
public class RequestParams {

    private final String uri;
    private final List<String[]> texts = new ArrayList<String[]>();
    private final List<Part> parts = new ArrayList<Part>();
    private String saveFilePath = null;
    private boolean autoResume = false;
    private boolean autoRename = false;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * A text parameter; the value is sent as its toString(). A null value is not sent.
     */
    public void addParameter(String name, Object value) {
        if (value != null) {
            texts.add(new String[]{name, value.toString()});
        }
    }

    /**
     * A text parameter of the body. A null value is not sent.
     */
    public void addBodyParameter(String name, String value) {
        if (value != null) {
            texts.add(new String[]{name, value});
        }
    }

    /**
     * A file part, named after the file, its type guessed from the name.
     */
    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, null, null);
    }

    /**
     * A file part.
     *
     * @param value       byte[], InputStream (read and closed when sent) or File; a String is a
     *                    text parameter
     * @param contentType null to guess it from the file name
     * @param fileName    null for the File's own name, or the parameter name
     */
    public void addBodyParameter(String name, Object value, String contentType, String fileName) {
        if (value instanceof String) {
            addBodyParameter(name, (String) value);
        } else if (value instanceof byte[] || value instanceof InputStream || value instanceof File) {
            parts.add(new Part(name, value, contentType, fileName));
        } else if (value != null) {
            throw new IllegalArgumentException("cannot send a " + value.getClass().getName() + " as a file");
        }
    }

    /**
     * Where a request whose result type is File saves the body (parent folders are created).
     */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /**
     * Continue a partial download left by an earlier request with the same save path.
     */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * Name the saved file after the reply's Content-Disposition, or the URL's last path segment,
     * in the folder of the save path.
     */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    List<String[]> getTexts() {
        return texts;
    }

    List<Part> getParts() {
        return parts;
    }

    String getSaveFilePath() {
        return saveFilePath;
    }

    boolean isAutoResume() {
        return autoResume;
    }

    boolean isAutoRename() {
        return autoRename;
    }

    /**
     * One file part of a multipart body.
     */
    static final class Part {
        final String name;
        final Object value;
        final String contentType;
        final String fileName;

        Part(String name, Object value, String contentType, String fileName) {
            this.name = name;
            this.value = value;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }
}
