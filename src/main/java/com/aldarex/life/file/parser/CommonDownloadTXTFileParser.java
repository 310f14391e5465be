/*
 * Produces a tab-separated text download in which every column is padded with spaces to a common
 * width. A first pass over the titles and the formatted record values finds each column's widest
 * byte length. A second pass writes the padded header and rows, then an optional block of
 * key:value pairs from last. Finally every line break is rewritten to CRLF, and the result is
 * written to fileName and returned as bytes in the given encoding.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用TXT文件写成类
 */
public class CommonDownloadTXTFileParser implements CommonDownloadFileParserInterface {

    public byte[] writeToFile(List titleList, List recordList,List fieldList, List typeList,List last,
                              String fileName, String encoding) throws TranFailException {
        byte[] b;

        StringBuffer fileValue = new StringBuffer();

        // 各列最大字节长度，用于补齐空格对齐
        Map lengthMap = new HashMap();
        if (null != titleList) {
            // 添加头部
            for (int col = 0; col < titleList.size(); col++) {
                String strCol = (String)titleList.get(col);
                // getBytes() uses the platform default charset, not the encoding argument, so
                // widths of non-ASCII text depend on the platform: a CJK character counts as 3
                // bytes under UTF-8 and as 2 under GBK.
                int length = strCol.getBytes().length;
                lengthMap.put(col,length);
            }
        }

        if (null != recordList) {
            // 增加输出内容
            Iterator iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Map records = (Map) iterator.next();
                for (int col = 0; col < fieldList.size(); col++) {
                    Object value = (null == records.get(fieldList.get(col))) ? "" : records.get(fieldList.get(col));
                    String type = (String)typeList.get(col);

                    String fieldValue= null;
                    // Widths are measured on the formatted text, which is the same text the second
                    // pass prints, so the padding fits what is written.
                    fieldValue = DownloadFileParserUtil.transformFormat(value.toString(), type);
                    int lengthScoer = 0;
                    if (fieldValue != null){
                        lengthScoer = fieldValue.getBytes().length;
                    }
                    if (lengthMap.containsKey(col)){
                        if (((Integer)lengthMap.get(col)).compareTo(lengthScoer)<0){
                            lengthMap.put(col, lengthScoer);
                        }
                    }else{
                        lengthMap.put(col, lengthScoer);
                    }
                }
            }
        }

        // An empty titleList writes no header line.
        if (null != titleList && !titleList.isEmpty()) {
            // 添加头部
            for (int col = 0; col < titleList.size(); col++) {
                String titleValue = (String)titleList.get(col);
                if (lengthMap.containsKey(col)){
                    titleValue = appendSpace(titleValue, (Integer)lengthMap.get(col));
                }
                fileValue.append(titleValue).append("\t");
            }
            // 去除最后一个制表符
            fileValue = new StringBuffer(fileValue.substring(0, fileValue.length() - 1));
            fileValue.append(LifeFile.LINE_SEPARATOR);
        }
        if (null != recordList) {
            // 增加输出内容
            Iterator iterator = recordList.iterator();
            while (iterator.hasNext()) {
                Map records = (Map) iterator.next();
                for (int col = 0; col < fieldList.size(); col++) {
                    Object value = (null == records.get(fieldList.get(col))) ? ""
                            : records.get(fieldList.get(col));
                    String type = (String)typeList.get(col);

                    String fieldValue= null;
                    fieldValue = DownloadFileParserUtil.transformFormat(value.toString(), type);
                    if (lengthMap.containsKey(col)){
                        fieldValue = appendSpace(fieldValue, (Integer)lengthMap.get(col));
                    }

                    // Unlike the header, record lines keep the tab after their last cell.
                    fileValue.append(fieldValue).append("\t");
                }
                fileValue.append(LifeFile.LINE_SEPARATOR);
            }
        }
        // last must be non-null. When it has entries, a blank line precedes them, and every map
        // entry is written as key:value followed by a tab, all on one line.
        if(last.size()>0) {
        	fileValue.append(LifeFile.LINE_SEPARATOR);
    	    	for (int col = 0; col < last.size(); col++) {
    	    		Map filedMap = (Map) last.get(col);
    			    Iterator it = filedMap.keySet().iterator();
    			    while (it.hasNext()) {
    			      Object key = it.next();
    			      String value = (String)filedMap.get(key);
    			      fileValue.append(key+":"+value + "\t");
    			    }
    		    }
        }
        // 统一换行为\r\n
        StringBuffer sb = new StringBuffer();
        String str = fileValue.toString();
        // Every \n becomes \r\n and every \r is dropped, so both LF and CRLF input end up as CRLF,
        // while a lone \r disappears: a\rb becomes ab.
        for (int k=0;k<str.length();k++) {
			 char c =str.charAt(k);
			 if (c == '\n') {
				 sb.append("\r\n");
			 }else if (c=='\r'){
				 // 丢弃原有回车符
			 }else if(c==' '){
				 sb.append(" ");
			 }else{
				 sb.append(c);
			 }
		}

        // An empty result is returned as null rather than as an empty array.
        b = writeStringToFile(fileName, sb.toString(), encoding, false);
        if (b.length <= 0) {
            b = null;
        }
        return b;
    }

    /**
     * Pads src with trailing spaces until its byte length in the platform default charset reaches
     * length; null counts as empty, and text already that long or longer is returned uncut. For
     * example, appendSpace("ab", 5) returns ab followed by three spaces.
     */
    private String appendSpace(String src, int length) {

        String result = src;
        if (null == result) {
            result ="";
        }

        int appendLen = length - result.getBytes().length;
        for(int i = 0; i < appendLen; i ++) {
            result = result + " ";
        }

        return result;
    }

    /**
     * 文件写入String
     * @param fileName  文件名称
     * @param contents 要写入的文件内容
     * @param encoding 字符编码
     * @param isAppend  true：文件追加方式
     * @throws TranFailException 交易失败异常
     */
    public static byte[] writeStringToFile(String fileName, String contents, String encoding,
                                           boolean isAppend) throws TranFailException {

        // The text reaches the file when the BufferedWriter is closed in finally, and the returned
        // bytes are encoded from contents directly; an unknown encoding surfaces as
        // TranFailException.
        FileOutputStream outFile = null;
        OutputStreamWriter outWriter = null;
        BufferedWriter fileWriter = null;

        try {
            outFile = new FileOutputStream(fileName, isAppend);
            outWriter = new OutputStreamWriter(outFile, encoding);
            fileWriter = new BufferedWriter(outWriter);
            fileWriter.write(contents);
            return contents.getBytes(encoding);
        } catch (IOException ex) {

            Trace.logError("LifeFile", "文件写入失败", ex);
            throw new TranFailException("EBLN0000", "文件写入失败", ex);

        } finally {
            try {

                if (null != fileWriter) {
                    fileWriter.close();
                }
                if (null != outWriter) {
                    outWriter.close();
                }
                if (null != outFile) {
                    outFile.close();
                }
            } catch (IOException ex) {
                // Close failures are logged as warnings and do not change the returned bytes.
                Trace.logWarning("LifeFile", "下载文件时中文出错", ex);
            }
        }
    }

}
