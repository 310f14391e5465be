/*
 * Builds a downloadable report file from a list of record maps in the context, keeping only the
 * output columns named in a comma-separated display condition. The setters split '||'-separated
 * configuration into lists of fields, titles and merge start columns. execute groups the output
 * fields under first-row titles using those starts, filters each group by the condition, and
 * derives reduced title rows, widths and merge spans. It hands these to a parser chosen by file
 * type and puts the generated path into the context as downloadFile. Setters must run first:
 * execute reads outputFields and leftRightColMergeFormats without null checks.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.file.parser.CommonFileParserInterface;
import com.aldarex.life.file.parser.CommonParserFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * 按显示条件筛选输出列的报表下载.
 */
public class ReportDownloadWithConditionsAction extends LifeAction {
    /**
     * StringTokenizer treats each character of this string as a delimiter, so a single '|' also
     * splits and empty tokens between adjacent bars are dropped; 'a||b' and 'a|b' both give [a,
     * b].
     */
    private static final String FIELD_SEPERATOR = "||";// 表明列表字段分隔符

    protected String fileTypeField;// 文件类型字段

    protected String fileNameField;// 文件名称字段

    protected String titleField;// 标题字段

    protected String encoding;// 编码方式

    private List outputFields;// 输出字段列表

    private List titleColWidthFormats; // 标题列宽格式列表

    /**
     * Each entry is the starting column index of a first-row title group in outputFields; a group
     * runs up to the next start, and the last one runs to the number of second-row titles.
     */
    private List leftRightColMergeFormats; // 标题列左右合并格式列表 role0 role 1 role1 role2 为role0 role1不合并 role1 role 2 合并

    private List leftRightColMergeNum; // 标题列左右合并列数列表 role0 3 role1 1 role2 2 2列合并 2列合并

    private List topBottomColMergeFormats; // 标题列上下合并格式列表

    private List oneTitles; // 第一个标题头

    private List twoTitles; // 第二个标题头

    private String iCollName;// 列表值集合

    protected String conditionFields;// 显示条件字段

    /**
     * 报表下载执行类
     */
    @SuppressWarnings("unchecked")
    public String execute(Context ctx) throws GENEException {

        try {

            ctx.terminate();

            // 获取列表信息
            List recordList = this.initFromContext(ctx, iCollName);

            // 获取文件类型
            String fileType = (String) ctx.get(fileTypeField);

            // 取得文本文件解析实例
            CommonFileParserInterface parser = CommonParserFactory.createParser(fileType);

            // 获取文件名
            String filePathName = getFileName(fileType, fileNameField);

            String language = getLanguage(ctx);
            List oneTitlesI18N = new ArrayList();
            List twoTitlesI18N = new ArrayList();
            //根据条件转化 数据
            List<String> oneTitlesI18NBak = new ArrayList<String>();// 标题一
            List<String> titlesI18NBak = new ArrayList<String>();// 标题二-输出字段
            // Maps each translated first-row title to its slice of outputFields; LinkedHashMap
            // keeps groups in configuration order, and two groups with the same translated title
            // collapse into one entry.
            Map<String, List<String>> titleMap = new LinkedHashMap();
            List<String> mergeFormatsBak = new ArrayList<String>();
            // Per kept group, the number of selected columns minus one, which is how many extra
            // columns its first-row title spans.
            List<String> mergeNumBak = new ArrayList<String>();


            //筛选显示
            String condition = (String) ctx.get(conditionFields);
            // 获取条件字段及列表
            List<String> conditionList = new ArrayList<String>();
            // Condition fields are comma-separated and trimmed; a null condition makes the
            // tokenizer throw, which the catch below reports as RZPT90001.
            StringTokenizer toke = new StringTokenizer(condition, ",");
            List<String> outputFieldsBak = new ArrayList<String>(); // 输出字段列表
            List<String> titleColWidthFormatsBak = new ArrayList<String>(); // 标题列宽格式列表
            while (toke.hasMoreElements()) {
                String str = (String) toke.nextElement();
                str = str.trim();
                conditionList.add(str);
            }

            // 获取第一行标题的国际化名称
            if (oneTitles != null) {
                for (int i = 0; i < oneTitles.size(); i++) {
                    oneTitlesI18N.add(LifeStandard.getResouceDisplayAt((String) oneTitles.get(i), language));
                }
            }
            // 获取第二行标题的国际化名称
            if (twoTitles != null) {
                for (int i = 0; i < twoTitles.size(); i++) {
                    twoTitlesI18N.add(LifeStandard.getResouceDisplayAt((String) twoTitles.get(i), language));
                }
            }



            // With starts [0, 3, 4] and six second-row titles, the groups are columns [0,3), [3,4)
            // and [4,6). The key is the first-row title at each start index, so oneTitles is
            // indexed by column and needs an entry at every start.
            for (int k = 0; k < leftRightColMergeFormats.size(); k++) {
                int index = Integer.parseInt(leftRightColMergeFormats.get(k).toString());
                int toIndex;
                if (k == leftRightColMergeFormats.size() - 1) {
                    toIndex = twoTitlesI18N.size();
                } else {
                    toIndex = Integer.parseInt(leftRightColMergeFormats.get(k + 1).toString());
                }
                String key = oneTitlesI18N.get(index).toString();
                // subList is a view of outputFields rather than a copy; below it is only searched
                // with contains.
                List<String> list = outputFields.subList(index, toIndex);
                titleMap.put(key, list);
            }


            Iterator<Map.Entry<String, List<String>>> it = titleMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> entry = it.next();
                List<String> sonList = titleMap.get(entry.getKey());
                // Starts at -1 so that after n matches it holds n-1, the span written to
                // mergeNumBak; a group with no match adds no span.
                int containNum = -1;
                // Looping over the condition list means columns within a group follow the
                // condition's order, while groups keep configuration order.
                for (int m = 0; m < conditionList.size(); m++) {
                    if (sonList.contains(conditionList.get(m))) {
                        containNum++;
                        titlesI18NBak.add(conditionList.get(m));
                        outputFieldsBak.add(conditionList.get(m));
                        // Every kept column gets the fixed width 5000.
                        titleColWidthFormatsBak.add("5000");   
                        // Only the first selected column of a group carries the group title; later
                        // ones get empty cells covered by the horizontal merge, so group 'A' with
                        // two matches yields ['A', ''].
                        if(oneTitlesI18NBak.contains(entry.getKey())){
                            oneTitlesI18NBak.add("");                            
                        }else{
                            oneTitlesI18NBak.add(entry.getKey());
                        }
                    }
                }
                if (containNum >= 0) {
                    mergeNumBak.add(String.valueOf(containNum));
                }

            }

            List<String> newTitlesI18NBak = new ArrayList<String>();
           
            // Finds each selected field's second-row title by its position in outputFields;
            // indexOf returns the first occurrence, so a field listed twice takes the first one's
            // title.
            for(int j=0;j<titlesI18NBak.size(); j++ ){
               int indexEN = outputFields.indexOf(titlesI18NBak.get(j));
               String nameCN = (String)twoTitlesI18N.get(indexEN);
               newTitlesI18NBak.add(nameCN);
            }          
   
          
           
            
            
            // Merge starts are cumulative, each being the previous start plus its span plus one:
            // spans [1, 0, 2] give starts [0, 2, 3]. With no kept group the list is still ['0']
            // while mergeNumBak is empty.
            mergeFormatsBak.add("0");
            for (int i = 0; i < mergeNumBak.size() - 1; i++) {
                mergeFormatsBak.add(String.valueOf(Integer.parseInt(mergeFormatsBak.get(i)) + Integer.parseInt(mergeNumBak.get(i)) + 1));
            }
            // 写文件
            parser.writeToFile(oneTitlesI18NBak, newTitlesI18NBak, recordList, outputFieldsBak, titleColWidthFormatsBak, mergeFormatsBak, topBottomColMergeFormats, filePathName, encoding, titleField, mergeNumBak);
           
            // The context gets the path from the first 'upload/' onward; if the path has none,
            // indexOf returns -1, substring throws and the catch reports RZPT90001.
            String toDel = "upload/";
            ctx.put("downloadFile", filePathName.substring(filePathName.indexOf(toDel)));
           
            return "0";

        } catch (Exception ex) {
            // Every failure, including null lists, casts and number parsing, is logged with its
            // cause and rethrown as TranFailException RZPT90001 without the cause attached.
            Trace.logError("LifeAction", "RZPT90001:下载处理出错", ex);
            throw new TranFailException("RZPT90001", "下载处理出错", false);
        }

    }

    /**
     * Returns null when the context is null or the session_language lookup throws GENEException;
     * the resource lookups then receive a null language.
     */
    private String getLanguage(Context context) {
        if (context == null) {
            return null;
        }
        String strLanguage = null;

        try {
            strLanguage = (String) context.getDataValue("session_language");
        } catch (GENEException ex) {
            // ignore
        }
        return strLanguage;
    }

    // 获取文件名称
    protected String getFileName(String fileType, String fileName) throws TranFailException {
        // Files go under the configured root in a per-day folder; rootPath is concatenated
        // directly, so it has to end with a separator.
        String rootPath = LifeStandard.getSelfDefineSettingsValue("toDeleteDownloadDir");
        String folder = new StringBuilder(String.valueOf(LifeStandard.getServerTime("yyyyMMdd"))).append(LifeFile.DIR_SEPARATOR).toString();

        // 按日期建目录存放生成文件
        // check and creat folder by formatted Date
        LifeFile.makeMultiDirectory(rootPath, folder);

        // The name joins time of day to the millisecond, a random number 0 to 999, the given name
        // and the extension: time 101500250, random 7, name 'rpt', type 'xls' give
        // '1015002507rpt.xls'. The random part lowers but does not remove the chance of clashes.
        String filePathName = new StringBuilder(String.valueOf(LifeStandard.getServerTime("HHmmssSSS"))).append(new Random().nextInt(1000)).append(fileName).append('.').append(fileType).toString();
        return new StringBuilder(String.valueOf(rootPath)).append(folder).append(filePathName).toString();
    }

    /**
     * 获取context中的列表对象到一个列表中
     *
     * <p>
     * 返回的列表中的每一项是一个Map对象 执行过程：<br>
     * A.从context中获取名为iCollName的数据对象，并放入list <br>
     * B.遍历上步产生list中的每一项，并将这一项map放入recordList <br>
     *
     * </p>
     *
     * @param context
     *            : 待处理的Context数据
     * @param iCollName
     *            : 集合名
     * @return List
     * @throws TranFailException
     */
    public List initFromContext(Map context, String iCollName) throws TranFailException {

        // A shallow copy whose maps are shared with the context; a missing collection causes a
        // NullPointerException, and a non-Map element a ClassCastException.
        List recordList = new ArrayList();

        List list = (List) context.get(iCollName);

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Map childMap = (Map) it.next();

            recordList.add(childMap);
        }// end of while

        return recordList;

    }

    /**
     * 设置数据字段名称（iField某一项）的setter方法
     *
     * <p>
     * 1. 将源字段分割成具体字段放入列表 2.设置对象的字段定义列表<code>outputFields</code> 执行过程：
     * <br>
     * (1) 将源字段fields中的每一项放入列表outputFields<br>
     * (2) 1. 将源字段分割成具体字段放入列表 <br>
     * 2.设置对象的字段定义列表<code>outputFields</code> <br>
     * </p>
     *
     * @param outputFields
     *            : 输出数据字段名
     */
    public void setOutputFields(String outputFields) {
        List result = new ArrayList();

        // The configured string becomes a list of trimmed tokens, split the same way as in the
        // other list setters.
        StringTokenizer st = new StringTokenizer(outputFields, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            result.add(token);
        }

        this.outputFields = result;
    }

    /**
     * 设置列宽定义
     *
     * @param titleColWidthFormats
     */
    public void setTitleColWidthFormats(String titleColWidthFormats) {
        List result = new ArrayList();

        StringTokenizer st = new StringTokenizer(titleColWidthFormats, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            result.add(token);
        }

        this.titleColWidthFormats = result;
    }

    /**
     * 设置标题左右合并定义
     *
     * @param leftRightColMergeFormats
     */
    public void setLeftRightColMergeFormats(String leftRightColMergeFormats) {
        List result = new ArrayList();

        StringTokenizer st = new StringTokenizer(leftRightColMergeFormats, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            result.add(token);
        }

        this.leftRightColMergeFormats = result;
    }

    /**
     * 设置标题上下合并定义
     *
     * @param topBottomColMergeFormats
     */
    public void setTopBottomColMergeFormats(String topBottomColMergeFormats) {
        List result = new ArrayList();

        StringTokenizer st = new StringTokenizer(topBottomColMergeFormats, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            result.add(token);
        }

        this.topBottomColMergeFormats = result;
    }

    /**
     * 设置第一行标题头
     *
     * @param oneTitles
     */
    public void setOneTitles(String oneTitles) {
        List title = new ArrayList();

        StringTokenizer st = new StringTokenizer(oneTitles, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            title.add(token);
        }

        this.oneTitles = title;
    }

    /**
     * 设置第二行标题头
     *
     * @param twoTitles
     */
    public void setTwoTitles(String twoTitles) {
        List title = new ArrayList();

        StringTokenizer st = new StringTokenizer(twoTitles, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            title.add(token);
        }

        this.twoTitles = title;
    }

    /**
     * 设置Context中集合名称(iCollName某一项)的setter方法
     *
     * <p>
     * 1.设置对象的集合名称字段
     * </p>
     *
     * @param collName
     *            : Context中集合名称
     */
    public void setICollName(String collName) {
        this.iCollName = collName;
    }

    /**
     * 设置Context中文件类型字段名称(fileTypeField某一项)的setter方法
     *
     * <p>
     * 1.设置对象的文件类型字段名称字段
     * </p>
     *
     * @param fileTypeField
     *            : Context中文件类型字段名称
     */
    public void setFileTypeField(String fileTypeField) {
        this.fileTypeField = fileTypeField;
    }

    /**
     * 设置Context中标题字段名称(titleField某一项)的setter方法
     *
     * <p>
     * 1.设置对象的标题字段名称字段
     * </p>
     *
     * @param titleField
     *            : Context中标题字段名称
     */
    public void setTitleField(String titleField) {
        this.titleField = titleField;
    }

    /**
     * 设置Context中文件名字段名称(fileNameField某一项)的setter方法
     *
     * <p>
     * 1.设置对象的文件名称字段名称字段
     * </p>
     *
     * @param fileNameField
     *            : Context中文件名称字段名称
     */
    public void setFileNameField(String fileNameField) {
        this.fileNameField = fileNameField;
    }

    /**
     * 设置编码名称(encoding某一项)的setter方法
     *
     * <p>
     * 1.设置对象的编码名称
     * </p>
     *
     * @param encoding
     *            : 编码名称
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 设置输出显示条件
     *
     * @param conditionFields
     *            : Context中显示字段名称
     */
    public void setConditionFields(String conditionFields) {
        this.conditionFields = conditionFields;
    }

    /**
     * 获取标题列左右合并列数列表
     * @return
     */
    public List getLeftRightColMergeNum() {
        return leftRightColMergeNum;
    }

    /**
     * 设置标题列左右合并列数列表
     *
     * @param leftRightColMergeNum
     */
    public void setLeftRightColMergeNum(String leftRightColMergeNum) {
        List result = new ArrayList();

        StringTokenizer st = new StringTokenizer(leftRightColMergeNum, FIELD_SEPERATOR);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();
            token = token.trim();
            result.add(token);
        }

        this.leftRightColMergeNum = result;
    }

    /**
     * Prints the part of a sample path after 'toDelete/', here '111/123.jar'.
     */
    public static void main(String[] args) {
        String toDel = "toDelete/";
        String filePathName = "D:/nasdisk/sujrb/attachment/toDelete/111/123.jar";
        System.out.println(filePathName.substring(filePathName.indexOf(toDel)+toDel.length()));

    }


}
