package com.aldarex.life.format;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ======================================================================
 * 字符串内容过滤工具
 */
public class LifeStringFilter {

    /**
     * 脚本内容过虑匹配模式
     */
    private static final Pattern FILTER_SCRIPT =
            Pattern.compile("\\<script(.*)/script\\>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * IFRAME内容过虑匹配模式
     */
    private static final Pattern FILTER_IFRAME =
            Pattern.compile("\\<iframe(.*)/iframe\\>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * <b>默认构造子</b><br><br>
     */
    private LifeStringFilter () {

    }

    /**
     * <b>将以某一个模式打头和结尾的字符串过虑为某一个替换字符串</b><br><br>
     *
     * 主要用于将脚本等内容进行过滤<br>
     *
     * @param pattern  模式
     * @param value    要进行过滤的字符串
     * @param replace  替换字符串
     * @return         过滤过的字符串
     */
    public static String filterByPattern(Pattern pattern, String value, String replace) {
        // A null value is returned as null rather than raising an error, so callers can pass
        // optional fields straight through.
        if (value == null) {
            return null;
        }

        Matcher matcher = pattern.matcher(value);

        // The replacement is a replaceAll replacement string, where '$' and '\' have special
        // meaning. The fixed replacements used in this class contain neither.
        return matcher.replaceAll(replace);
    }

    /**
     * <b>将脚本内容过虑为脚本模式</b><br><br>
     *
     * @param value    要进行过滤的字符串
     * @return         过滤过的字符串
     */
    public static String filterScript(String value) {
        // With DOTALL, '.' also matches line breaks, so a block that spans several lines is
        // replaced. The greedy (.*) turns everything from the first "<script" to the
        // last "/script>" into a single replacement.
        return filterByPattern(FILTER_SCRIPT, value, "&lt;script/&gt;");
    }

    /**
     * <b>将框架内容过虑为框架模式</b><br><br>
     *
     * @param value    要进行过滤的字符串
     * @return         过滤过的字符串
     */
    public static String filterIframe(String value) {
        return filterByPattern(FILTER_IFRAME, value, "&lt;iframe/&gt;");
    }

    /**
     * <b>过滤输入域中的额外信息</b><br><br>
     *
     * 防止输入域中的某些信息干扰到正常处理
     *
     * @param value	String 未过虑的字符串
     * @return String 过虑后的字符串
     */
    public static String filterHtmlTag(String value) {
        if (value == null) {
            return null;
        }

        // Only these four characters become entities; '&' is copied as-is. For example, a"<b>
        // becomes a&quot;&lt;b&gt;.
        StringBuffer result = new StringBuffer();

        for (char chr : value.toCharArray()) {
            switch (chr) {
                case '"':
                    result.append("&quot;");
                    break;

                case '\'':
                    result.append("&#39;");
                    break;

                case '<':
                    result.append("&lt;");
                    break;

                case '>':
                    result.append("&gt;");
                    break;

                default:
                    result.append(chr);
            }
        }

        return result.toString();
    }

    /**
     * <b>将过虑过的特殊字符重新识别回来</b><br><br>
     *
     * 解决了用HTML编辑器做前台送数据过来时内容需要保持原样的问题
     *
     * @param value String 过虑过的字符串
     * @return String 回复后的字符串
     */
    public static String recoverHtmlTag(String value) {
        if (value == null) {
            return null;
        }

        // Only &lt; and &gt; are turned back; &quot; and &#39; stay encoded. In the replacement
        // string, "\\<" yields a literal '<'.
        return value.replaceAll("&lt;", "\\<").replaceAll("&gt;", "\\>");
    }

    /**
     * <b>过滤KeyedCollection中的字符串（递归处理嵌套集合）</b><br><br>
     *
     * @param data KeyedCollection 要过滤的集合
     */
    public static void filterHtmlTagFromKeyedCollection(KeyedCollection data) {
        // Strings are rewritten in place, and other value types are left alone. Each element of an
        // IndexedCollection is cast to KeyedCollection, so an element of any other type throws
        // ClassCastException.
        Iterator keys = data.keySet().iterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = data.get(key);

            if (value instanceof String) {
               String newValue = LifeStringFilter.filterHtmlTag((String)value);
               data.put(key,newValue);
           }else if(value instanceof IndexedCollection) {
               IndexedCollection icoll = (IndexedCollection)value;
               int size = icoll.size();
               for(int i =0; i < size; i++) {
                   KeyedCollection node = (KeyedCollection)icoll.get(i);
                   LifeStringFilter.filterHtmlTagFromKeyedCollection(node);
               }
           }else if(value instanceof KeyedCollection) {
               KeyedCollection node = (KeyedCollection)value;
               LifeStringFilter.filterHtmlTagFromKeyedCollection(node);
           }

        }
    }

    /** 删除HTML标签、脚本、样式、注释、实体及空白等内容 */
    public static String deleteHtmlTag(String value) {
        if (value == null) {
            return null;
        }
        // This removes [x]...[/x] pairs (matched through \1), comments, style, select, script and
        // li blocks, tags, named and numeric entities, '#' plus six characters, and every
        // whitespace run. For example, "<b>Hi</b> &nbsp;x" becomes "Hix".
        String regex = "(\\[([^=]*)(=[^\\]]*)?\\][\\s\\S]*?\\[/\\1\\])|(" +
                       "(?=[^\u4e00-\u9fa5\ufe30-\uffa0,.\"\");])<a\\s+[^>]*>[^<]{2,}</a>(?=[^\u4e00-\u9fa5\ufe30-\uffa0,.\"\");]))|" +
                       "(<style[\\s\\S]+?/style>)|(<select[\\s\\S]+?/select>)|(<script[\\s\\S]*?/script>)|" +
                       "(<!--[\\s\\S]*?-->)|(<li(\\s+[^>]+)?>[\\s\\S]*?/li>)" +
                       "|(</?" + // 开始
                       "\\s*[^>]+" + // 内容开始, 标签
                       "(\\s*[^=>]+?=['\"\"]?[^\"\"']+?['\"\"]?)*?" + //属性
                       "[^\\[<]*>)|(&[a-zA-Z]+;)|(#[a-z0-9]{6})|(\\s+)|(&#\\d+;)";

        return value.replaceAll(regex, "");
    }
}
