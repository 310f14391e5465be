/*
 * Picks a CommonFileParserInterface implementation from a file type string. The string is matched
 * case-insensitively against the FileConstants type names for CSV, TXT, XLS, XML and PDF. Each
 * call returns a new parser; any other type, including null, throws the shared
 * FileConstants.EXCEPTION_WRONG_TYPE.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.FileConstants;

/**
 * 返回文件导出公共类
 * 
 */
public class CommonParserFactory {

    /**
     * The private constructor means the class is used only through its static createParser method.
     */
    private CommonParserFactory() {
    }

    public static CommonFileParserInterface createParser(String type)
            throws TranFailException {
        if (FileConstants.FILE_TYPE_CSV.equalsIgnoreCase(type)) {
            return new CommonCSVFileParser();
        } else if (FileConstants.FILE_TYPE_TXT.equalsIgnoreCase(type)) {
            return new CommonTXTFileParser();
        } else if (FileConstants.FILE_TYPE_XLS.equalsIgnoreCase(type)) {
            return new CommonXLSFileParser();
        }else if (FileConstants.FILE_TYPE_XML.equalsIgnoreCase(type)) {
            return new CommonXMLFileParser();
        }else if (FileConstants.FILE_TYPE_PDF.equalsIgnoreCase(type)) {
            return new CommonPDFFileParser();
        }else {
            throw FileConstants.EXCEPTION_WRONG_TYPE;
        }
    }
}
