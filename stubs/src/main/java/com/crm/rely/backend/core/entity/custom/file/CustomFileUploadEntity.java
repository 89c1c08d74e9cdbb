package com.crm.rely.backend.core.entity.custom.file;

import java.io.Serializable;

/**
 * Stand-in for the shared library (com.crm.rely.backend) bean CustomFileUploadEntity:
 * the body of the FILE-SERVICE calls.
 */
public class CustomFileUploadEntity implements Serializable {
    private String fileBase64String;

    private String fileBody;

    private String filePath;

    private String fileName;

    private Integer fileType;

    public String getFileBase64String() {
        return fileBase64String;
    }

    public void setFileBase64String(String fileBase64String) {
        this.fileBase64String = fileBase64String;
    }

    public String getFileBody() {
        return fileBody;
    }

    public void setFileBody(String fileBody) {
        this.fileBody = fileBody;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }
}
