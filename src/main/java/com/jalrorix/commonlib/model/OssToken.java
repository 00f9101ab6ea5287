/*
 * Carries the server's temporary OSS upload credentials plus a per-file target. clone makes a
 * shallow copy, so each file can set its own objectKey and uploadFile while sharing the
 * credentials.
 */
package com.jalrorix.commonlib.model;

import java.io.File;

/**
 * 阿里云 OSS 的临时上传凭证。objectKey 和 uploadFile 由上传方填写；一份凭证可 clone 给多个文件。
 */
public class OssToken implements Cloneable {
    public int errcode;
    public String endpoint;
    public String bucketName;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String Expiration;
    public String objectKey;
    /**
     * transient keeps the local file out of serialization.
     */
    public transient File uploadFile;

    @Override
    public OssToken clone() {
        try {
            return (OssToken) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
