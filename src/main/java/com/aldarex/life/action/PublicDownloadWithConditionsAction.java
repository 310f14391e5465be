/*
 * Writes a record collection from the context to a download file but keeps only the columns named
 * in a comma-separated condition field, then puts the file's path under "downloadFile". execute
 * copies the collection, picks the parser and path by the file type and resolves titles for the
 * session language. It then maps each condition name to its position in outputFields and takes the
 * title and format at that position. Each record is rebuilt as a map holding only the chosen keys
 * before the parser writes it; outputFields, outputFormats and titles come from "||"-joined
 * setters and must line up by position.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 *
 * PublicDownloadWithConditionsAction.java
 * <br>Description:通用下载处理，只输出条件域中逗号分隔列出的数据列
 */
public class PublicDownloadWithConditionsAction extends LifeAction {

    /**
     * Each character is a delimiter and empty tokens are skipped, so "a||b" and "a|b" both give
     * [a, b].
     */
    protected static final String FIELD_SEPERATOR = "||";

    protected String fileTypeField; // 文件格式域名

    protected String encoding; // 文件编码

    protected List outputFields; // 配置的输出到文件的数据域名

    protected List outputFormats; // 配置的输出到文件数据域的格式

    protected List titles; // 配置的输出到文件的标题名

    protected String iCollName; // data container，配置的数据集合名称

    protected String conditionFields; // data container，配置的下载条件域名

    /**
     * 说明：按下载条件选取列后写入下载文件，文件路径放入downloadFile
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
        CommonFileParserInterface parser = CommonParserFactory.createParser(fileType);
        String filePathName = getFileName(fileType);

        String language = getLanguage(ctx);
        List titlesI18N = new ArrayList();
        // The condition field holds names such as "amt, acct"; commas split them, spaces are
        // trimmed, and their order becomes the column order of the file.
        String condition = (String) ctx.get(conditionFields);
        List conditionList = new ArrayList();
        StringTokenizer toke = new StringTokenizer(condition,
                ",");
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            conditionList.add(input);
        }

        List titlesI18NBak = new ArrayList();
        List recordListBak = new ArrayList();
        List outputFieldsBak = new ArrayList();
        List outputFormatsBak = new ArrayList();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                titlesI18N.add(LifeStandard.getResouceDisplayAt((String) titles.get(i),
                        language));
            }
        }
        for (int j = 0; j < conditionList.size(); j++) {
            String dataName = (String) conditionList.get(j);
            // A name absent from outputFields gives -1 and the get calls below throw
            // IndexOutOfBoundsException. Example: outputFields [acct, name, amt] with condition
            // "amt, acct" picks indices 2 and 0, so the file shows amt then acct.
            int index = outputFields.indexOf(dataName);

            // Titles are taken only when some are configured; otherwise titlesI18NBak stays empty
            // while fields and formats are still selected.
            if (!titlesI18N.isEmpty()) {
                titlesI18NBak.add((String) titlesI18N.get(index));
            }
            outputFieldsBak.add((String) outputFields.get(index));
            // outputFormats is read at the same index as outputFields, so it needs an entry at
            // every chosen position.
            outputFormatsBak.add((String) outputFormats.get(index));
        }
        for (int i = 0; i < recordList.size(); i++) {
            Map record = (Map) recordList.get(i);
            // Each record is copied into a new map, leaving the source collection unchanged; a
            // condition name missing from a record is stored with a null value.
            Map map = new HashMap();
            for (int j = 0; j < conditionList.size(); j++) {
                String dataName = (String) conditionList.get(j);
                map.put(dataName, record.get(dataName));
            }
            recordListBak.add(map);
        }

        // The parser receives only the selected titles, fields and formats, all in condition
        // order, alongside the reduced records.
        parser.writeToFile(titlesI18NBak, recordListBak, outputFieldsBak, outputFormatsBak,
                filePathName, encoding);
        ctx.put("downloadFile", filePathName);

        return "0";
    }

    protected String getLanguage(Context context) {
        if (context == null) {
            return null;
        }
        String language = null;
        try {
            // A swallowed GENEException or a null context gives a null language.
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
        // Server time to milliseconds, an unpadded random 0 to 999 and the file type as extension
        // form the name.
        String fileName = LifeStandard.getServerTime("HHmmssSSS")
                + new Random().nextInt(1000) + '.' + fileType;
        // A file type that gives the name a directory part is refused.
        if (!new File(fileName).getName().equals(fileName)) {
            throw new TranFailException("EBLN0000",
                    new IllegalArgumentException("invalid file type: " + fileType));
        }
        return rootPath + folder + fileName;
    }

    public List initFromContext(Map context, String iCollName) throws TranFailException {
        List recordList = new ArrayList();
        // A missing collection throws NullPointerException on the next line; a non-Map element
        // throws ClassCastException.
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

    public void setConditionFields(String conditionFields) {
        this.conditionFields = conditionFields;
    }
}
