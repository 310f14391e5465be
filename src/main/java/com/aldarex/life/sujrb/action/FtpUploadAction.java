/*
 * Takes an uploaded file from the context and files it under a date/time/customer path, then
 * writes that relative path back into the context. When the system parameter PB_CLUSTER_MODE is
 * "0", the temp file is moved into the local tempDownloadDir. Otherwise it is sent over FTP
 * through the context's FtpService. The three setters must configure the field names and the
 * transfer mode before execute runs, because execute reads them as instance state.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.net.ftp.FtpService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 
 * 集群模式为0：将文件转移至临时下载目录
 * 其他：上传至FTP
 */
public class FtpUploadAction extends LifeAction {
    
    /** 文件分割符. */
    private static final char DIR_SEPERATOR = '/';
    // 文件上传字段ID
    private String fileUploadField;
    
    // 文件ID
    private String ftpFileField;
    
    // 是否为二进制文件
    private boolean binaryFile;
    
    /**
     * Returns "0" on success. Any GENEException raised inside, including FTP close failures, is
     * logged and rethrown; other exception types pass through without that log.
     */
    public String execute(Context ctx) throws GENEException {
        String clusterMode = LifeStandard.getSystemParam("PB_CLUSTER_MODE");
        try {
            // 转换文件
            GENEMultipartFile uploadFile = (GENEMultipartFile) ctx.getDataValue(fileUploadField);
            // The temp file's own name is reused as the stored name. For a temp path like
            // /tmp/up_7.tmp, the stored id becomes yyyyMMdd/HHmmss/customerId/up_7.tmp.
            String tmpFilePath = uploadFile.getTempFileName();
            String targetFileName = new File(tmpFilePath).getName();
            // 获取服务器当前日期
            String currDate = LifeStandard.getServerTime("yyyyMMdd");
            // 获取服务器当前时间
            String currTime = LifeStandard.getServerTime("HHmmss");
            // customerid
            String customerId = (String) getSessionCtx(ctx).getDataValue("customerId");
            
            // Comparing the literal to the parameter means a missing parameter (null) takes the
            // FTP branch.
            if ("0".equals(clusterMode)) {
                //设置tempDownloadDir
                String tempDownDir=LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
                // 创建目标路径存放文件
                String targetFileWorkingDirectory =
                        currDate
                                + DIR_SEPERATOR
                                + currTime
                                + DIR_SEPERATOR +customerId
                                ;
                //拼接临时文件存储路径
                tempDownDir=tempDownDir+"/"+targetFileWorkingDirectory;
                // mkdirs creates every missing level of the nested path. Its result is not
                // checked, so a creation failure only shows up as the rename failing below.
                if (!new File(tempDownDir).isDirectory()) {
                    new File(tempDownDir).mkdirs();
                }
                File file = new File(tmpFilePath);
                // renameTo moves the file rather than copying it, so the temp file no longer
                // exists at its old path afterwards. A false return is turned into a
                // GENEException.
                if (!file.renameTo(new File(tempDownDir + DIR_SEPERATOR + targetFileName))) {
                    throw new GENEException(new IOException("文件转移失败: " + tmpFilePath));
                }
                // 返回文件上传字段
                ctx.setDataValue(ftpFileField, targetFileWorkingDirectory + DIR_SEPERATOR+ targetFileName);
                
            } else {
                // 获取文件上传服务
                FtpService ftpService = (FtpService) ctx.getService("FtpService");
                // Starts as null so the finally block can tell whether a connection was actually
                // opened before trying to log out.
                FTPClient ftpClient = null;
                try {
                    // 初始化FTP服务
                    ftpClient = ftpService.initConnection();
                    // binaryFile, set through setBinaryFile, chooses the transfer mode before any
                    // upload.
                    ftpService.setTransferMode(ftpClient, binaryFile);
                    
                    // 创建目标路径存放文件
                    String targetFileWorkingDirectory =
                            currDate
                                    + DIR_SEPERATOR
                                    + currTime
                                    + DIR_SEPERATOR +customerId
                                    ;
                    // The nested directories are created first, then made the working directory.
                    // This lets uploadFile use just the bare file name as the remote target.
                    ftpService.makeMultiDirectory(ftpClient, targetFileWorkingDirectory);
                    
                    // 切换工作区
                    ftpService.changeWorkingDirectory(ftpClient, targetFileWorkingDirectory);
                    
                    // 上传文件至FTP
                    ftpService.uploadFile(ftpClient, tmpFilePath, targetFileName);
                    // 返回文件上传字段
                    String fileId = targetFileWorkingDirectory + DIR_SEPERATOR + targetFileName;
                    // The id has the same relative shape as in the local branch, so callers read
                    // the field the same way in either mode.
                    ctx.setDataValue(ftpFileField, fileId);
                } finally {
                    // 退出FTP登录
                    try {
                        // disconnect sits in an inner finally so it runs even if logout throws. An
                        // IOException from either call is logged and wrapped, and the outer catch
                        // then logs it a second time.
                        if (ftpClient != null) {
                            try {
                                ftpClient.logout();
                            } finally {
                                ftpClient.disconnect();
                            }
                        }
                    } catch (IOException e) {
                        // 记录详细FTP异常
                        Trace.logError("LifeAction",
                            "FTP上传文件异常", e);
                        throw new GENEException(e);
                    }
                }
            }
            
            // "0" is the success result of this action.
            return "0";
        } catch (GENEException e) {
            // 记录详细FTP异常
            Trace.logError("LifeAction",
                "FTP上传文件异常", e);
            // Rethrown unchanged after logging, so the caller still sees the original failure.
            throw e;
        }
        
        
    }
    
    /**
     * 
     * 入参设置 void
     */
    public void setFileUploadField(String fileUploadField) {
        // Name of the context field that holds the GENEMultipartFile to be moved or uploaded.
        this.fileUploadField = fileUploadField;
    }
    
    /**
     * 
     * 入参设置 void
     */
    public void setFtpFileField(String ftpFileField) {
        // Name of the context field that receives the relative stored path.
        this.ftpFileField = ftpFileField;
    }
    
    /**
     * 
     * 入参设置 void
     */
    public void setBinaryFile(boolean binaryFile) {
        // True selects binary transfer mode in the FTP branch; the local branch ignores it.
        this.binaryFile = binaryFile;
    }
}
