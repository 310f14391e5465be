/*
 * Maps a file type name, compared without regard to case, to a new writer for CSV, TXT, XLS, XML
 * or PDF download output; each call returns a fresh instance.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.FileConstants;

/**
 * 读配置，生成对应类型的输出类
 */
public class CommonDownloadParserFactory {

    private CommonDownloadParserFactory() {}

    /**
     * 根据文件类型返回解析对象
     * @param fileType 文件类型
     * 
     * @return CommonDownloadFileParserInterface
     * 返回接口对象
     * @throws TranFailException
     * 不支持的文件类型
     */
    public static CommonDownloadFileParserInterface createParser(String fileType) throws TranFailException {
        if (FileConstants.FILE_TYPE_CSV.equalsIgnoreCase(fileType)) {
            return new CommonDownloadCSVFileParser();
        } else if (FileConstants.FILE_TYPE_TXT.equalsIgnoreCase(fileType)) {
            return new CommonDownloadTXTFileParser();
        } else if(FileConstants.FILE_TYPE_XLS.equalsIgnoreCase(fileType))
        	return new CommonDownloadXLSFileParser();
        else if(FileConstants.FILE_TYPE_XML.equalsIgnoreCase(fileType))
        	return new CommonDownloadXMLFileParser();
        else if(FileConstants.FILE_TYPE_PDF.equalsIgnoreCase(fileType)){
        	return new CommonDownloadPDFFileParser();
        }
        else {
            // Any other value, including null because equalsIgnoreCase(null) is false, throws the
            // shared FileConstants.EXCEPTION_WRONG_TYPE instance rather than a new exception.
            throw FileConstants.EXCEPTION_WRONG_TYPE;
        }
    }



}
