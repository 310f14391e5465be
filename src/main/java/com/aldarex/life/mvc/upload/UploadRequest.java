/*
 * Holds one upload action's settings: its registry id, session requirement, size limit, allowed
 * type regex, the flow bizId and opId, and whether stored paths are absolute. validateType(String)
 * checks a name's type against the regex. The FileItem overload also strips a backslash path into
 * fileName and checks that the content matches the extension using VerifyFileType.
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

/*******************************************************************************
 * 文件上传请求
 * 
 * 
 */
public class UploadRequest {

    /**
     * 请求标识
     */
    private String id;

    /**
     * When false, the controller skips the session check and the pre-work and post-work hooks.
     */
    private boolean checkSession = true;

    /**
     * 文件上传最大允许大小 单位Byte
     */
    private long maxFileSize = -1;

    /**
     * 允许的文件类型正则表达式
     * <p>
     * 为null时表示不进行检测
     */
    private Pattern fileTypePattern;

    /**
     * 业务标识
     */
    private String bizId;
    /**
     * 操作标识
     */
    private String opId;
    /**
     * validateType(FileItem) overwrites this on each call, so it holds the name from the latest
     * check on this instance.
     */
    private String fileName;

    /** 文件名在上下文中 common表单中的参数值 */
    private String uploadFileNameFiled = "uploadFileNameFiled";

    /**
     * 是否是绝对路径,默认值是true
     * */
    private boolean absoluteFile = true;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getOpId() {
        return opId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    /**
     * The same instance is thrown on every type failure, with a stack trace from class
     * initialization.
     */
    public static final TranFailException EXCEPTION_FILE_TYPE = new TranFailException("EBLN0000",
            "文件上传类型有误");

    public static final TranFailException EXCEPTION_FILE_CONTENT = new TranFailException("EBLN0000",
            "上传文件类型与内容不一致");

    /**
     * 检查文件类型是否合法
     * 
     * @param fileName
     *            包含后缀名的文件名
     * @throws TranFailException
     */
    public void validateType(String fileName) throws TranFailException {
        // A null pattern accepts every type. This includes a pattern that setFileType failed to
        // compile.
        if (this.fileTypePattern == null) {
            return;
        }

        String fileType = LifeFile.getFileType(fileName);
        // matches() needs the whole type string to match, so the pattern "jpg|png" rejects "png2".
        if (!fileTypePattern.matcher(fileType).matches()) {
            Trace.logError(GENEConstance.GENE_MVC, EXCEPTION_FILE_TYPE.getShowMessage());
            throw EXCEPTION_FILE_TYPE;
        }
    }

    /** 检查文件类型与内容，文件名可能包含全路径 */
    public void validateType(FileItem item) throws TranFailException {
        this.fileName = item.getName();
        // 去掉路径部分
        if (StringUtils.isNotEmpty(fileName) && fileName.indexOf("\\") >= 0) {
            // Keeps the text after the last backslash, so "C:\dir\a.jpg" becomes "a.jpg". Names
            // with forward slashes are left unchanged.
            this.fileName = StringUtils.substringAfterLast(fileName, "\\");
        }

        if (this.fileTypePattern == null) {
            return;
        }

        String fileType = LifeFile.getFileType(fileName);
        if (!fileTypePattern.matcher(fileType).matches()) {
            Trace.logError(GENEConstance.GENE_MVC, EXCEPTION_FILE_TYPE.getShowMessage());
            throw EXCEPTION_FILE_TYPE;
        }

        // 检查文件内容是否与后缀名一致
        if (!VerifyFileType.getFileType(item, fileType.toLowerCase())) {
            Trace.logError(GENEConstance.GENE_MVC, EXCEPTION_FILE_CONTENT.getShowMessage());
            throw EXCEPTION_FILE_CONTENT;
        }

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxFileSize(String maxFileSizeStr) {
        // Throws NumberFormatException if the text is not a whole number.
        this.maxFileSize = Long.parseLong(maxFileSizeStr);
    }

    public void setFileType(String fileType) {
        try {
            // An invalid regex is logged and the earlier pattern is left in place, which is null
            // if none was ever set.
            this.fileTypePattern = Pattern.compile(fileType);
        } catch (RuntimeException e) {
            Trace.logError(GENEConstance.GENE_MVC, "文件类型正则表达式[" + fileType + "]格式有误", e);
        }
    }

    public String getId() {
        return id;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public boolean isCheckSession() {
        return checkSession;
    }

    public void setCheckSession(boolean checkSession) {
        this.checkSession = checkSession;
    }

    /**
     * A limit that is not positive makes the controller use its own default.
     */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getUploadFileNameFiled() {
        return uploadFileNameFiled;
    }

    public void setUploadFileNameFiled(String uploadFileNameFiled) {
        this.uploadFileNameFiled = uploadFileNameFiled;
    }

    public boolean isAbsoluteFile() {
        return absoluteFile;
    }

    public void setAbsoluteFile(boolean absoluteFile) {
        this.absoluteFile = absoluteFile;
    }

}
