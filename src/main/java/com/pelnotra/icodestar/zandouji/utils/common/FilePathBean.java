/*
 * Plain bean holding one path string, which stays null until setPath is called.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

/**
 * 上传后服务器返回的一个文件地址。
 */
public class FilePathBean {

    private String path;

    public FilePathBean() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
