package com.jaldedex.xutils.http.client.entity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

import java.io.File;

/** A file sent as a request body. */
public class FileUploadEntity extends FileEntity {
    public FileUploadEntity(File file, String contentType) {
        super(file, ContentType.create(contentType));
    }
}
