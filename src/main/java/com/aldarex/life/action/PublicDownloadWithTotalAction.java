/*
 * Writes a record collection plus total figures to a download file and puts the path under
 * "downloadFile". execute copies the collection and reads the two context values named by
 * totalName, the count and the amount. It then picks a parser from the with-total factory by file
 * type, builds a unique path and resolves titles for the session language. The parser gets titles,
 * records, fields, formats and totals together; fields and formats line up by position and come
 * from "||"-joined setters that must run before execute.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.file.parser.CommonFileParserWithTotalInterface;
import com.aldarex.life.file.parser.CommonWithTotalParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 *
 * PublicDownloadWithTotalAction.java
 * <br>Description:提供通用下载处理，主要用于带合计字段（总笔数、总金额）的文件下载
 */
public class PublicDownloadWithTotalAction extends LifeAction {

    /**
     * Each character is a delimiter and empty tokens are skipped, so "a||b" equals "a|b".
     */
    private static final String FIELD_SEPERATOR = "||";

    protected String fileTypeField; // 文件格式域名

    protected String encoding; // 文件编码

    private List outputFields; // 配置的输出到文件的数据域名

    private List outputFormats; // 配置的输出到文件数据域的格式

    private List titles; // 配置的输出到文件的标题名

    private String iCollName; // data container，配置的数据集合名称

    private List totalName; // 记录合计字段名

    /**
     * 说明：将数据集合及合计信息写入下载文件，文件路径放入downloadFile
     * 
     * @param ctx
     * @return
     * @throws GENEException
     */
    public String execute(Context ctx) throws GENEException {
        ctx.terminate();

        // 1) init from context
        List recordList = initFromContext(ctx, iCollName);

        // 1.1) init total number and amount
        String fileType = (String) ctx.get(fileTypeField);
        // total reaches the parser in one of three states: an empty list when totalName does not
        // hold exactly two names, both values when it does, or null when reading them throws.
        List total = new ArrayList();
        try {
            // If setTotalName was never called, totalName is null and size() throws
            // NullPointerException, which the catch below turns into a null total.
            if (totalName.size() == 2) {
                String totalNumber = (String) ctx.get(totalName.get(0));
                String totalAmount = (String) ctx.get(totalName.get(1));

                total.add(totalNumber);
                total.add(totalAmount);
            }
        } catch (Exception e) {
            // Any exception here, such as a non-String value failing the cast, discards the totals
            // and passes null instead of stopping the download.
            total = null;
        }

        // 2) write to file
        CommonFileParserWithTotalInterface parser = CommonWithTotalParserFactory.createParser(fileType);
        String filePathName = getFileName(fileType);

        String language = getLanguage(ctx);
        List titlesI18N = new ArrayList();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                titlesI18N.add(LifeStandard.getResouceDisplayAt((String) titles.get(i),
                        language));
            }
        }
        parser.writeToFile(titlesI18N, recordList, outputFields, outputFormats, total,
                filePathName, encoding);
        ctx.put("downloadFile", filePathName);

        return "0";
    }

    private String getLanguage(Context context) {
        if (context == null) {
            return null;
        }
        String language = null;
        try {
            // A swallowed GENEException leaves the language null.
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
        // Name example: time 093015007, random 5 and type csv give 0930150075.csv; the random part
        // is not padded.
        String fileName = LifeStandard.getServerTime("HHmmssSSS")
                + new Random().nextInt(1000) + '.' + fileType;
        // A file type that makes the name carry a directory part is refused with a
        // TranFailException.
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

    /**
     * "count||amount" gives [count, amount]; the first name is read as total number and the second
     * as total amount, and any other count of names leaves the totals empty.
     */
    public void setTotalName(String totalName) {
        List result = new ArrayList();
        StringTokenizer toke = new StringTokenizer(totalName, FIELD_SEPERATOR);
        while (toke.hasMoreElements()) {
            String input = ((String) toke.nextElement()).trim();
            result.add(input);
        }
        this.totalName = result;
    }

}
