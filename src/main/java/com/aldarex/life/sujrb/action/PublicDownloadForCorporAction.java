/*
 * Exports a list of record maps held in the context to a file, and puts the file's path back into
 * the context under "downloadFile". The setters configure it before execute runs: the collection
 * name, the context field that names the file type, the encoding, and "||"-separated strings for
 * output fields, formats and column titles. execute first copies the records and gets a parser for
 * the file type from CommonParserFactory. It then builds a path under a dated temporary folder,
 * translates the titles into the session language and hands everything to the parser to write.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.file.parser.CommonFileParserInterface;
import com.aldarex.life.file.parser.CommonParserFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * 文件下载
 *
 */
public class PublicDownloadForCorporAction extends LifeAction {

    protected String fileTypeField;
    protected String encoding;
    private List outputFields; // List[String] - 需要输出的字段名
    private List outputFormats; // List[String] - 需要输出的字段格式
    private List titles; // List[String] - 输出数据列标题
    private String iCollName; // 源记录集
    private final static String FIELD_SEPERATOR = "||"; // 文件字段分隔符
    public String execute(Context ctx) throws GENEException {
    	ctx.terminate();
        try {

            // A missing collection makes initFromContext throw, and the catch below wraps that in
            // a RuntimeException.
            List recordList = this.initFromContext (ctx, iCollName);

            String fileType;
            // The same file-type value picks the parser and also becomes the file extension in
            // getFileName.
            CommonFileParserInterface parser = CommonParserFactory.createParser
            (fileType = (String)ctx.get(fileTypeField));

            String filePathName = this.getFileName(fileType);

            String language = this.getLanguage(ctx);

                // Titles are looked up as resource keys in the session language; if setTitles was
                // never called, the parser gets an empty title list.
                List titlesI18N = new ArrayList();
                if (this.titles != null) {
                    for (int i = 0 ; i < this.titles.size(); i ++) {
                        titlesI18N.add(LifeStandard.getResouceDisplayAt((String)this.titles.get(i), language));
                    }
                }

            parser.writeToFile(titlesI18N, recordList, outputFields, outputFormats, filePathName, this.encoding);

            ctx.put("downloadFile", filePathName);

        } catch (Exception e) {

            e.printStackTrace();
            // GENEException passes through unchanged; any other exception, checked or not, is
            // wrapped, so execute only declares GENEException.
            if (e instanceof GENEException) {
                throw (GENEException) e;
            }
            throw new RuntimeException(e);
        }
        return "0";
    }

    /**
     * Returns null when there is no context or when reading "session_language" throws, so a
     * missing session language is not reported here.
     */
    private String getLanguage(Context context) {

        if (context == null) {
            return null;
        }
        String language = null;
        try {
            language = (String)context.getDataValue("session_language");
        } catch (Exception ex) {
        }
        return language;
    }

    protected String getFileName (String fileType) throws TranFailException{
        // rootPath is joined to the folder without a separator, so the tempDownloadDir setting
        // must end with one.
        String rootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
        String folder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
        LifeFile.makeMultiDirectory(rootPath, folder);
        // The name is the time of day plus a random 0–999 suffix that is not zero-padded: at
        // 14:03:05.123 with suffix 42 and type "xls" it is "14030512342.xls".
        String fileName = LifeStandard.getServerTime("HHmmssSSS") + new Random().nextInt(1000) +
        '.' + fileType;
        return rootPath + folder + fileName;
    }

    /**
     *
     * 将集合中的记录取出并返回
     *
     * @param iCollName List - name of field that hold IndexedCollection of Map
     *
     * @return List
     *
     * @throws Exception
     *
     */
    public List initFromContext(Map context, String iCollName) throws Exception {

        // Shallow copy: the maps themselves are still shared with the context, and any element
        // that is not a Map fails the cast.
        java.util.List recordList = new java.util.ArrayList();
        java.util.List icoll = null;
        icoll = (java.util.List)context.get(iCollName);
        Map tmp = null;
        java.util.Iterator itr = icoll.iterator();
        while (itr.hasNext()) {

            tmp = (java.util.Map)itr.next();
                   recordList.add(tmp);

        }

        return recordList;

    }

    /**
     * @param outputStr 输出字段名，以"||"作分隔符
     */
    public void setOutputFields(String outputStr) {
        java.util.List outputFields = new java.util.ArrayList();
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "name ||
        // amount" gives [name, amount] and "a||||b" gives [a, b]; an empty column cannot be
        // expressed.
        java.util.StringTokenizer st = new java.util.StringTokenizer(outputStr, FIELD_SEPERATOR);
        while (st.hasMoreElements()) {
            String str = (String)st.nextElement();
            str = str.trim();
            outputFields.add(str);
        }

        this.outputFields = outputFields;
    }

    /**
     * @param outputStr 输出字段格式，以"||"作分隔符
     */
    public void setOutputFormats(String outputStr) {

        java.util.List outputFormats = new java.util.ArrayList();
        java.util.StringTokenizer st = new java.util.StringTokenizer(outputStr, FIELD_SEPERATOR);
        while (st.hasMoreElements()) {
            String str = (String)st.nextElement();
            str = str.trim();
            outputFormats.add(str);
        }
        this.outputFormats = outputFormats;
    }

    /**
     * @param outputStr 列标题，以"||"作分隔符
     */
    public void setTitles(String outputStr) {

        java.util.List titlesList = new java.util.ArrayList();
        java.util.StringTokenizer st = new java.util.StringTokenizer(outputStr, FIELD_SEPERATOR);
        while (st.hasMoreElements()) {
            String str = (String)st.nextElement();
            str = str.trim();
            titlesList.add(str);
        }
        this.titles = titlesList;
    }

    /**
     * 设置源集合名
     *
     * @param collName String
     */
    public void setICollName(String collName) {
        this.iCollName = collName;
    }

    /**
     * @param fileTypeField The fileTypeField to set.
     */
    public void setFileTypeField(String fileTypeField) {
        this.fileTypeField = fileTypeField;
    }

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
