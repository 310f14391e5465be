/*
 * Writes a record collection held in the context to a download file and puts the file's path under
 * "downloadFile". execute copies the configured collection through initFromContext, picks a parser
 * by the file type read from the context, builds a unique path with getFileName and resolves each
 * configured title for the session language before handing everything to the parser. The setters
 * split "||"-joined configuration strings into outputFields, outputFormats and titles, so they
 * must run before execute, and the parser receives those lists as parallel lists.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.file.parser.CommonFileParserInterface;
import com.aldarex.life.file.parser.CommonParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 *
 * PublicDownloadAction.java
 * <br>Description:提供通用下载处理
 */
public class PublicDownloadAction extends LifeAction {

    /**
     * StringTokenizer treats each character of this string as a separate delimiter and skips empty
     * tokens, so "a||b", "a|b" and "|a|b|" all give [a, b].
     */
    protected static final String FIELD_SEPERATOR = "||";

    protected String fileTypeField; // 文件格式域名

    protected String encoding; // 文件编码

    protected List outputFields; // 配置的输出到文件的数据域名

    protected List outputFormats; // 配置的输出到文件数据域的格式

    protected List titles; // 配置的输出到文件的标题名

    protected String iCollName; // data container，配置的数据集合名称

    /**
     * 说明：将数据集合写入下载文件，文件路径放入downloadFile
     * 
     * @param ctx
     * @return
     * @throws GENEException
     */
    public String execute(Context ctx) throws GENEException {
        ctx.terminate();

        // 1) init from context
        List recordList = initFromContext(ctx, iCollName);

        // 2) write to file
        String fileType = (String) ctx.get(fileTypeField);
        // The parser is chosen from fileType before the path is built, and the same fileType
        // becomes the file extension.
        CommonFileParserInterface parser = CommonParserFactory.createParser(fileType);
        String filePathName = getFileName(fileType);

        String language = getLanguage(ctx);
        List titlesI18N = new ArrayList();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                // Titles are configured as resource keys; each is looked up for the session
                // language, which is null when getLanguage finds none.
                titlesI18N.add(LifeStandard.getResouceDisplayAt((String) titles.get(i),
                        language));
            }
        }
        parser.writeToFile(titlesI18N, recordList, outputFields, outputFormats,
                filePathName, encoding);
        ctx.put("downloadFile", filePathName);

        // Returns "0" whenever it gets this far; failures leave as exceptions instead.
        return "0";
    }

    protected String getLanguage(Context context) {
        if (context == null) {
            return null;
        }
        String language = null;
        // A GENEException from the lookup is swallowed, so a missing session language yields null
        // rather than failing the download.
        try {
            language = (String) context.getDataValue("session_language");
        } catch (GENEException e) {
        }
        return language;
    }

    protected String getFileName(String fileType) throws TranFailException {
        // 生成随机文件名
        String rootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
        String folder = LifeStandard.getServerTime("yyyyMMdd") + LifeFile.DIR_SEPARATOR;
        LifeFile.makeMultiDirectory(rootPath, folder);
        // The name is the server time to the millisecond, then an unpadded random 0 to 999, then
        // the file type as extension; e.g. time 143025123, random 42 and type xls give
        // 14302512342.xls.
        String fileName = LifeStandard.getServerTime("HHmmssSSS")
                + new Random().nextInt(1000) + '.' + fileType;
        // A file type that adds a directory part, such as one with a path separator, makes getName
        // return less than the whole name and is refused with a TranFailException.
        if (!new File(fileName).getName().equals(fileName)) {
            throw new TranFailException("EBLN0000",
                    new IllegalArgumentException("invalid file type: " + fileType));
        }
        return rootPath + folder + fileName;
    }

    public List initFromContext(Map context, String iCollName) throws TranFailException {
        List recordList = new ArrayList();
        // A missing collection makes list null and the next line throws NullPointerException; an
        // element that is not a Map fails the cast with ClassCastException. The result is a new
        // list holding the same record maps.
        List list = (List) context.get(iCollName);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Map kcoll = (Map) iterator.next();
            recordList.add(kcoll);
        }

        return recordList;
    }

    public void setOutputFields(String outputFields) {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(outputFields, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFields = result;
    }

    public void setOutputFormats(String outputFormats) {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(outputFormats, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.outputFormats = result;
    }

    public void setTitles(String titles) {
        List title = new ArrayList();
        StringTokenizer toke = new StringTokenizer(titles, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            title.add(input);
        }
        this.titles = title;
    }

    public void setICollName(String collName) {
        this.iCollName = collName;
    }

    public void setFileTypeField(String fileTypeField) {
        this.fileTypeField = fileTypeField;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
