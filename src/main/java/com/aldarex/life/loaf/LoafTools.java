/*
 * Static helpers for LOAF SQL work. They trim trailing commas from built SQL, copy ResultSet rows
 * into an IndexedCollection through a table config's field mapping, and expand named placeholders
 * in query text into JDBC '?' markers with a matching parameter list. They also copy values
 * between flat maps and array-prefixed keys. preProcessSql and parseQuerySql both append to a list
 * supplied by the caller, and that list's order must match the '?' markers left in the returned
 * SQL. The serialization helpers print exceptions instead of throwing them, and the byte-array and
 * file readers return null on failure.
 */
package com.aldarex.life.loaf;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.DataTypeConfig;
import com.aldarex.life.loaf.jdbc.LoafPreparedData;
import com.aldarex.life.loaf.jdbc.LoafQueryCondition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class LoafTools {

    /**
     * Protected constructor; every member is static.
     */
    protected LoafTools() {
    }

    /**
     * Removes at most one comma and only when it is the last character, so "A,B," becomes "A,B"
     * and an empty buffer is left unchanged.
     */
    public static void removeLastComma(StringBuffer str) {
        int lastIndex = str.length() - 1;
        if (lastIndex >= 0 && str.charAt(lastIndex) == ',') {
            str.deleteCharAt(lastIndex);
        }
    }

    public static void fillResultIntoIcoll(TableConfig tableConfig,
        ResultSet resultSet, IndexedCollection icoll) throws SQLException {
        // Existing rows are discarded first, so an empty ResultSet leaves the collection empty.
        icoll.clear();
        // 记录结构模板
        KeyedCollection sampleRefKcoll = (KeyedCollection) icoll
            .getDataElement();

        Map dataToTableMap = tableConfig.getDataToTableFieldHashMap();

        while (resultSet.next()) {
            KeyedCollection recordKcoll = new KeyedCollection();
            Iterator it = sampleRefKcoll.keySet().iterator();
            while (it.hasNext()) {
                String dataFieldName = (String) it.next();
                String tableFieldName = (String) dataToTableMap
                    .get(dataFieldName);

                // Template fields with no table column mapping are skipped and are absent from
                // every record.
                if (tableFieldName != null) {
                    LoafPreparedData preparedData = DataTypeConfig.getData(
                        tableConfig.getTableName(), tableFieldName);
                    // The column is read by name, with the type DataTypeConfig configured for this
                    // table and column.
                    preparedData.fetchResult(resultSet, tableFieldName);

                    try {
                        recordKcoll.addDataField(dataFieldName, preparedData
                            .getDataValue());
                    } catch (GENEException empe) {
                        // A field that cannot be added is logged, and the record is still appended
                        // without it.
                        Trace.logError("LOAF", empe.getMessage(), empe);
                    }
                }
            }

            icoll.addDataElement(recordKcoll);
        }
    }

    /**
     * Produces the key condition text for the business code from values in the context, using the
     * TableConfig from DataMappingProvider.
     */
    public static String getPrimaryKey(Context context, String currentBusinessCode)
        throws TranFailException {
        TableConfig tableConfig = DataMappingProvider
            .getTableConfig(currentBusinessCode);

        LoafQueryCondition loafQueryCondition = new LoafQueryCondition(
            tableConfig, context);

        return loafQueryCondition.toString();
    }

    /**
     * Writes the object to the file, creating missing parent directories first; errors are printed
     * and not thrown, so the caller cannot tell whether the write succeeded.
     */
    public static void serial(Object context, String serialPath) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        
        try {
            File file = new File(serialPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(serialPath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(context);
            oos.flush();
            oos.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
        	try {
        		fos.close();
            	oos.close();
			} catch (Exception ee) {
			}
        }
    }
    
    /**
     * Returns the serialized bytes, or null if writing throws.
     */
    public static byte[] serial(Object context) {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        byte[] result = null;
        
        try {
            bos = new ByteArrayOutputStream();
             oos = new ObjectOutputStream(bos);
             oos.writeObject(context);
             result = bos.toByteArray();
            oos.flush();
            oos.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
        	try {
        		bos.close();
            	oos.close();
			} catch (Exception ee) {
			}
        }
        return result;
    }
    
    /**
     * Returns the deserialized object, or null when reading fails for any reason, including null
     * input.
     */
    public static Object deSerial(byte[] bytes) {
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        Object object = null;
        
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            object = ois.readObject();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
        	try {
        		bis.close();
            	ois.close();
			} catch (Exception ee) {
			}
        }
        return object;
    }
    
    /**
     * Same as the byte-array form, but reads from the file path; a missing file yields null.
     */
    public static Object deSerial(String serialPath) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        
        try {
            fis = new FileInputStream(serialPath);
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
        	try {
        		fis.close();
            	ois.close();
			} catch (Exception ee) {
			}
        }
        return object;
    }

    /**
     * 处理预定义参数中的标记字符
     */
    public static String preProcessSql(Context context, String preparedSQL,
        List originInput, List finalInput) {
    	
        // Pairs each field name in originInput, in order, with the next '?' after scanPos. If a
        // '?' is followed by " is", it is replaced by NULL when the context value is null or
        // empty, or by 1 otherwise, and no parameter is added. For example, "WHERE ? is null or
        // A=?" with values "" and "5" yields "WHERE NULL is null or A=?" and finalInput [5].
        StringBuffer processedSQL = new StringBuffer(preparedSQL);

        int scanPos = 0; // 扫描处理的位置

        Iterator it = originInput.iterator();
        while (it.hasNext()) {
            try {
                String fieldName = (String) it.next();
                String inputVal = (String) context.getDataValue(fieldName);

                int matchPos = processedSQL.indexOf("?", scanPos); // 匹配参数位置
                // When no further '?' exists, the field is dropped without adding a parameter.
                if (matchPos > 0) {
                    scanPos = matchPos + 1;

                    // substring throws when fewer than three characters follow the '?', and the
                    // catch lets that case fall through to the ordinary parameter path.
                    try {
                        // 执行判断参数是否为空的比较
                        if (" is".equalsIgnoreCase(processedSQL.substring(
                            scanPos, scanPos + 3))) {
                            String replaceString = inputVal == null
                                || inputVal.length() == 0 ? "NULL" : "1";
                            processedSQL
                                .replace(matchPos, matchPos + 1, replaceString);
                            continue;
                        }
                    } catch (StringIndexOutOfBoundsException exp) {
                    }

                    // 执行一般的判断
                    finalInput.add(inputVal);
                }
            } catch (GENEException empe) {
                // A field the context cannot resolve is logged and skipped before any '?' is
                // consumed, so the next field pairs with that marker.
                Trace.logError("LOAF", empe.getMessage(), empe);
            }
        }

        return processedSQL.toString();
    }

    /**
     * Replaces each PATTERN_INPUT_FIELD match using its groups: group 1 is IN prefix text, group 2
     * is the name with one leading marker character, and group 3 is NVL suffix text. NVL matches
     * become the literal NULL or 1. IN matches become a parenthesised list with one '?' per value.
     * Any other match becomes a single '?'. Every '?' produced adds one entry to inputFields.
     */
    public static String parseQuerySql(Context context, String querySql,
        List inputFields) {
        Matcher matcher = LoafConstants.PATTERN_INPUT_FIELD.matcher(querySql);

        StringBuffer output = new StringBuffer();

        String replacement = null;
        String fieldPostfix = null;
        boolean hasParseParam = false;
        while (matcher.find()) {
            hasParseParam = true;

            String isIn = matcher.group(1);
            String paramName = matcher.group(2);
            String isNVL = matcher.group(3);

            // 去掉前缀字符, 如有'.'则拆分出数组记录中的字段名
            paramName = paramName.substring(1);
            int fieldPostion = paramName.indexOf('.');
            // Reset for each match so that a field name from an earlier match is not reused.
            fieldPostfix = null;
            if (fieldPostion > 0) {
                fieldPostfix = paramName.substring(fieldPostion + 1);
                paramName = paramName.substring(0, fieldPostion);
            }

            Object dataElement = context.get(paramName);
            // With an NVL suffix no parameter is added: a null value, an empty string or an empty
            // collection gives NULL, and anything else gives 1.
            if (isNVL != null && isNVL.length() > 0) {
                if (dataElement == null
                    || (dataElement instanceof String)
                    && ((String) dataElement).length() == 0
                    || (dataElement instanceof IndexedCollection)
                    && ((IndexedCollection) dataElement).size() == 0) {
                    replacement = "NULL";
                } else {
                    replacement = "1";
                }
            } else {
                if (isIn != null && isIn.length() > 0) {
                    if (dataElement == null) {
                        // A missing or empty collection becomes ('1'), which keeps the IN list
                        // non-empty while adding no parameter.
                        replacement = "('1')";
                    } else if (dataElement instanceof IndexedCollection) {
                        IndexedCollection icoll = (IndexedCollection) dataElement;
                        if (icoll.size() == 0) {
                            replacement = "('1')";
                        } else {
                            StringBuffer tempBuffer = new StringBuffer();
                            tempBuffer.append("(");
                            try {
                                // Each row adds one value and one '?': the named field, or the
                                // row's first data element when no field was given; three rows
                                // give "(?,?,?)".
                                for (int i = 0; i < icoll.size(); i++) {
                                    KeyedCollection kcoll = (KeyedCollection) icoll
                                        .getElementAt(i);

                                    if (fieldPostfix != null
                                        && fieldPostfix.length() > 0)
                                        inputFields.add(kcoll.get(fieldPostfix));
                                    else {
                                        DataField dataField = (DataField) kcoll
                                            .getDataElement(0);
                                        inputFields.add(dataField.getValue());
                                    }
                                    tempBuffer.append("?,");
                                }
                            } catch (Exception e) {
                                // An error in a row is logged and ends the loop, and the values
                                // and markers added up to that point stay paired.
                                Trace.logError("LOAF", e.getMessage(), e);
                            }
                            removeLastComma(tempBuffer);
                            tempBuffer.append(")");

                            replacement = tempBuffer.toString();
                        }
                    } else {
                        // A single value is treated as a one-element IN list.
                        replacement = "(?)";
                        inputFields.add(dataElement);
                    }

                } else {
                    replacement = "?";
                    inputFields.add(dataElement);
                }
            }

            // The whole match, including the IN prefix text, is being replaced, so that text is
            // put back in front of the replacement.
            if (isIn != null && isIn.length() > 0) {
                replacement = isIn + replacement;
            }

            if (isNVL != null && isNVL.length() > 0) {
                replacement += isNVL;
            }

            // Copies the text since the previous match, followed by the replacement, into output.
            matcher.appendReplacement(output, replacement);
        }

        // With no match the query is returned unchanged and inputFields is untouched.
        if (!hasParseParam) {
            return querySql;
        } else {
            matcher.appendTail(output);

            return output.toString();
        }

    }

    /**
     * For each key, builds the name "iCollName@key" and, if that name is configured as a context
     * field, adds the value under it as well; for example, with array name "rows" and "rows@id"
     * configured, "id"="7" also yields "rows@id"="7". The original keys are kept.
     */
    public static void addICollField(Map context, TableConfig tableConfig) {
        // 如果没有数组字段, 则直接跳过
        String iCollName = LOAFHelper.getICollName(tableConfig);
        // With no array configured the map is left unchanged.
        if (iCollName == null || iCollName.length() == 0) {
            return;
        }

        Iterator it = context.keySet().iterator();
        // New entries are collected separately and merged after the loop, because putting into the
        // map while iterating its key set would throw ConcurrentModificationException.
        Map iCollMap = new HashMap();
        while (it.hasNext()) {
            String field = (String) it.next();
            // Values are cast to String, so the map must hold only strings or a ClassCastException
            // is thrown.
            String value = (String) context.get(field);

            // 最终上下文字段
            String iCollField = (new StringBuilder(iCollName)).append('@')
                .append(field).toString();

            // 只记录那些配置了的上下文Field
            if (tableConfig.getContextFieldMap().containsKey(iCollField)) {
                // 将数据增加到数组中
                iCollMap.put(iCollField, value);
            }
        }

        context.putAll(iCollMap);
	}

	/**
	 * Fills iCollContext in two passes: first each configured context field receives the value of
	 * the context name it maps to, then each data field that does not belong to the array is
	 * copied under its own name. A key set in both passes keeps the second value.
	 */
	public static void addContextFieldToIColl(Map context,
			TableConfig tableConfig, Map iCollContext) {
		// 首先加入特殊字段
		Map contextMap = tableConfig.getContextFieldMap();
		Iterator it = contextMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			// 直接增加
			String field = (String) entry.getKey();
			String contextField = (String) entry.getValue();

			// Entries with no mapped name are skipped; a mapped name that is absent from the
			// context stores null.
			if (contextField != null)
				iCollContext.put(field, context.get(contextField));
		}

		// 再加入通用字段
		Map dataToTableHashMap = tableConfig.getDataToTableFieldHashMap();
		it = dataToTableHashMap.keySet().iterator();

		String arrSuffix = LOAFHelper.getICollName(tableConfig);
		while (it.hasNext()) {
			String dataField = (String) it.next();
			// 增加数组的判断
			if (dataField.indexOf(arrSuffix + '@') < 0) {
				iCollContext.put(dataField, context.get(dataField));
			}
		}

	}
}
