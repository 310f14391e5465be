/*
 * Builds and runs table-driven form validation for a request. initTableConfig fills the static map
 * of FormValidationConfig objects keyed by business code, and getFormValidationConfig reads that
 * map, so the map must be loaded first. getValidationInputMap uses a config and the request to
 * build a map from validator class name to a list of entries. Each entry is a two-element
 * LinkedList holding an argument list and a "value:description:error" string, assembled by
 * transferMap and transferParams. doCheck then creates each class once and, for each entry, calls
 * setAttributes, setInput and a no-argument validateStringValue in that order, stopping at the
 * first false.
 */
package com.aldarex.life.formValidation;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Title: FormValidationProvider
 * Description: 校验管理提供使用类,提供doCheck方法,入参为校验类与校验变量对应表
 */
public class FormValidationProvider {

    /** 存放配置信息数据的Map */
    protected static Map FORMVALIDATION_CONFIG_MAP = null;

    /**
     * 构造函数
     * 
     */
    protected FormValidationProvider() {
        super();
    }

    public static void initTableConfig(String filePathName) throws TranFailException {
        // Replaces the whole shared map; later calls to getFormValidationConfig see only the newly
        // loaded file.
        FORMVALIDATION_CONFIG_MAP = FormValidationConfig.initFormFile(filePathName);
    }

    /**
     * 后台页面校验(页面表单内容转入校验)
     */
    public static boolean doCheck(Map validationInputMap) throws TranFailException {
        // 声明循环变量
        int i = 0;
        // 声明校验方法的返回值
        boolean returnValue = true;
        // 声明变量存放className对应的校验变量集
        ArrayList paramsList = null;
        // 获取validationInputMap的key值的Iterator
        Iterator iterator = validationInputMap.keySet().iterator();
        // When the map comes from getValidationInputMap it is a HashMap, so the order in which
        // classes run is not fixed.
        while (iterator.hasNext()) {
            String className = (String)iterator.next();
            // The value must be an ArrayList of LinkedLists, as transferMap builds it; any other
            // shape fails with ClassCastException.
            paramsList = (ArrayList)validationInputMap.get(className);
            // 声明变量存放实体对象
            Object bean;
            // 取校验变量列表名称
            String methodName = "setAttributes";
            // 取校验变量值名称
            String methodInputName = "setInput";
            // 取校验方法名称
            String methodValidationName = "validateStringValue";
            try {
                // One instance serves every entry of this class. Each loop pass overwrites its
                // attributes and input before validating.
                bean = Class.forName(className).newInstance();
            }
            catch (Exception e) {
                Trace.logError("LifeAction", "Exception while instance className=" + className, e);
                throw new TranFailException("EBLN0000", "Exception while instance className="
                + className);
            }
            // 循环调用校验方法
            for (i = 0; i < paramsList.size(); i++) {
                // Element 0 is the argument list from transferParams; element 1 is the
                // "value:description:error" string.
                List attrsList = (LinkedList)paramsList.get(i);
                List attrList = (ArrayList)attrsList.get(0);
                String input = (String)attrsList.get(1);
                // 初始化校验变量列表
                try {
                    Method setAttrsMethod;
                    Class[] params = {List.class};
                    // setAttributes(List) must exist on the class. Otherwise getMethod throws and
                    // the failure is reported as EBLN0000.
                    if ((setAttrsMethod = bean.getClass().getMethod(methodName, params)) != null) {
                        setAttrsMethod.invoke(bean, new Object[] {attrList});
                    }
                }
                catch (Exception e) {
                    Trace.logError("LifeAction", "Exception while invoke methodName="
                        + className + ":" + methodName, e);
                    throw new TranFailException("EBLN0000", "Exception while invoke methodName="
                        + className + ":" + methodName);
                }
                // 初始化校验变量值
                try {
                    Method setInputMethod;
                    Class[] paramsInput = {String.class};
                    // setInput(String) receives the combined value string, so the validator has to
                    // split out the value, description and error itself.
                    if ((setInputMethod = bean.getClass().getMethod(methodInputName, paramsInput)) != null) {
                        setInputMethod.invoke(bean, new Object[] {input});
                    }
                }
                catch (Exception e) {
                    Trace.logError("LifeAction", "Exception while invoke methodName="
                        + className + ":" + methodInputName, e);
                    throw new TranFailException("EBLN0000", "Exception while invoke methodName="
                        + className + ":" + methodInputName);
                }
                // 调用Validation类中的验证方法
                try {
                    Method doValidationMethod;
                    if ((doValidationMethod = bean.getClass().getMethod(methodValidationName)) != null) {
                        // The result replaces returnValue rather than being ANDed, which is safe
                        // only because a false result returns at once.
                        returnValue = (Boolean) doValidationMethod.invoke(bean);
                    }
                    // The first false ends the whole check, and the remaining entries and classes
                    // are not validated.
                    if (!returnValue) {
                        return returnValue;
                    }
                }
                catch (InvocationTargetException e) {
                    // An InvalidDataException thrown by the validator keeps its own error code and
                    // display message. Any other cause is reported as EBLN0000.
                    Throwable e2;
                    // 获取实体对象中的异常值
                    if ((e2 = e.getTargetException()) instanceof InvalidDataException) {
                        // 在控制台输出异常信息
                        Trace.logError("LifeAction", ((InvalidDataException)e2).getShowMessage(), e2);
                        throw new TranFailException(((InvalidDataException)e2).getErrorCode(),
                            ((InvalidDataException)e2).getShowMessage());
                    }
                    Trace.logError("LifeAction", "Exception while invoke methodName=" + className
                        + ":" + methodValidationName, e2);
                    throw new TranFailException("EBLN0000", "Exception while invoke methodName=" + className
                        + ":" + methodValidationName);
                }
                catch (Exception e) {
                    Trace.logError("LifeAction", "Exception while invoke methodName=" + className
                        + ":" + methodValidationName, e);
                    throw new TranFailException("EBLN0000", "Exception while invoke methodName=" + className
                        + ":" + methodValidationName);
                }
            }// end for

        }
        // True when every validator returned true, or when the map was empty.
        return returnValue;
    }

    /**
     * Returns null for an unknown business code. initTableConfig must have run first, because
     * until then the map is null and the lookup throws NullPointerException.
     */
    public static FormValidationConfig getFormValidationConfig(String businessCode) throws TranFailException {
        FormValidationConfig config = null;
        config = (FormValidationConfig)FORMVALIDATION_CONFIG_MAP.get(businessCode);
        return config;
    }

    /**
     * 获取前台传入的Post参数表
     * 
     * @param request
     * @return Map
     */
    public static Map getPostParamsMap(HttpServletRequest request) {
        // The servlet parameter map holds String[] values. Only entries of that type are copied
        // into the result, keyed by parameter name.
        Map map = request.getParameterMap();
        Map paramsMap = new HashMap();
        Iterator iter = map.entrySet().iterator();
        // 遍历Map取出参数值
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            // 取Map中的key值
            String key = entry.getKey().toString();
            Object valueObj = entry.getValue();
            if (valueObj instanceof String[]) {
                // 保存到页面取值
                String[] values = (String[])valueObj;
                paramsMap.put(key, values);
            }
        }
        return paramsMap;
    }

    /**
     * 迭代输出校验类和校验变量列表对应表
     * 
     * @param formValidationConfig
     *            存放配置信息类的 FormValidationConfig对象
     * @return Map
     */
    public static Map getValidationInputMap(FormValidationConfig formValidationConfig, HttpServletRequest request) {

        Map inputMap = new HashMap();
        String[] nameItems = null;
        String[] descItems = null;
        String[] erroeItems = null;
        int index = 0;
        Map paramsMap = getPostParamsMap(request);
        // Each key has the form "names:descriptions:errors", each part ;-separated. Each value
        // maps a validator class name to its parameter spec.
        Map dataToTypeMap = formValidationConfig.getDataToTypeMap();
        // 设置标签map
        Iterator iterator = dataToTypeMap.keySet().iterator();
        while (iterator.hasNext()) {
            // 取页面传过来的字段名称,多个字段以;号分隔
            String dataFieldName = (String)iterator.next();
            // 获取校验属性map的值
            Map dataTypeMap = (HashMap)dataToTypeMap.get(dataFieldName);
            // A negative split limit keeps trailing empty parts, so a key such as "f::" still
            // yields three elements. A key with fewer than two colons throws
            // ArrayIndexOutOfBoundsException.
            String fieldName = dataFieldName.split(":", -2)[0];// 表单域数据值
            // Example: "bo.name;bo.age:Name;Age:E1;E2" gives names [bo.name, bo.age], descriptions
            // [Name, Age] and errors [E1, E2], paired by index.
            String fieldDesc = dataFieldName.split(":", -2)[1];// 校验字段描述
            String fieldErroe = dataFieldName.split(":", -2)[2];// 错误信息
            // 存放前台表单筛选数据值
            nameItems = fieldName.split(";");
            // 存放校验字段描述
            descItems = fieldDesc.split(";");
            // 存放错误信息
            erroeItems = fieldErroe.split(";");
            // 存放前台表单数据值
            for (index = 0; index < nameItems.length; index++) {
                String nameItem;
                String descItem;
                String erroeItem;
                nameItem = nameItems[index].trim();
                // The description and error lists must be at least as long as the name list.
                // split(";") drops trailing empty items, so "Name;" yields only one description.
                descItem = descItems[index].trim();
                erroeItem = erroeItems[index].trim();
                // 单个必填选项键值对
                String dataFieldValue = "";
                // 动态表数据域取值
                if (nameItem.indexOf(".") != -1) {
                    // Names containing "." are table fields posted as "name[]". When that
                    // parameter is absent, the field adds no entries and is not validated.
                    Object valueObj = paramsMap.get(nameItem + "[]");
                    if (valueObj != null) {
                        String[] values = (String[])valueObj;
                        for (int i = 0; i < values.length; i++) {
                            // Each row value is passed with its row index i, so transferParams can
                            // pick the same row from related array parameters.
                            dataFieldValue = values[i];
                            if (dataFieldValue == null) {
                                dataFieldValue = "";
                            }
                            dataFieldValue = dataFieldValue + ":" + descItem + ":" + erroeItem; // 加入校验数据的描述和错误信息
                            transferMap(dataTypeMap, inputMap, dataFieldValue, request, i);
                        }
                    }
                }
                else {
                    // 非动态表数据域取值
                    dataFieldValue = request.getParameter(nameItem);
                    // A missing single field is validated as an empty value, not skipped.
                    if (null == dataFieldValue) {
                        dataFieldValue = "";
                    }
                    dataFieldValue = dataFieldValue + ":" + descItem + ":" + erroeItem; // 加入校验数据的描述和错误信息
                    // Row index 0 is used, so a "$a.b" argument in the spec resolves to the first
                    // posted value.
                    transferMap(dataTypeMap, inputMap, dataFieldValue, request, 0);
                }
            }
        }
        return inputMap;
    }

    /**
     * dataTypeMap中存放的是校验类，key为类名称，value为校验变量属性名。
     * 将dataTypeMap根据key进行分类置于inputMap中
     * 如果inputMap中的key值存在，还需要将appendStr中的值继续附加到表中。
     * 
     * @param dataTypeMap
     *            源 Map，可以通过key取得所有的校验类引用
     * @param inputMap
     *            目标Map,全部校验类引用所涉及的校验方法及其校验变量都存于此表中。
     * @param appendStr
     *            最后需要加入到校验类变量属性列表中去的属性值，包括(值，描述，错误信息)
     */
    public static void transferMap(Map dataTypeMap, Map inputMap, String appendStr, HttpServletRequest request, int icollIndex) {
        Iterator it = dataTypeMap.keySet().iterator();
        // 每次循环记录一个校验类对应的变量集
        List attrsList;
        // 每个动态数据域中的变量集
        List attrList;
        while (it.hasNext()) {
            // A new entry list is built for every class on every call, so one field row produces
            // one entry per validator class.
            attrsList = new LinkedList();
            String className = (String)it.next();
            String params = (String)dataTypeMap.get(className);
            // The arguments are resolved against the same row index as the value being checked.
            attrList = transferParams(params, request, icollIndex);
            attrsList.add(attrList);
            attrsList.add(appendStr);
            // 存放返回结果变量
            List paramsList = new ArrayList();
            paramsList.add(attrsList);
            // The first entry for a class creates its ArrayList, and later fields and rows are
            // appended in call order.
            if (!inputMap.containsKey(className)) {
                // 如果不存在
                inputMap.put(className, paramsList);
            }
            else {
                // 如果存在，继续添加至attrsList对应变量中
                List tempList = (ArrayList)inputMap.get(className);
                tempList.add(attrsList);
                inputMap.put(className, tempList);
            }
        }
    }

    /**
     * 
     * 校验类所用变量取值，参数以,号分隔，含$的参数中$后为参数变量名，变量名可以有两种情况：一种为普通bo，执行request.getParameter()方法取值；一种为dynamictable中的字段，
     * 类似bo.Wf_Table1[].FPE_Type，执行request.getParameterValues()取值。
     * 
     * @param params
     *            此handler所需要的参数列表
     * @param request
     * @return List 此handler所需要传递的参数列表
     */
    public static List transferParams(String params, HttpServletRequest request, int icollIndex) {
        // A null spec gives a null argument list, which setAttributes then receives.
        if (params == null) {
            return null;
        }
        List paramsList = new ArrayList();
        // StringTokenizer skips empty tokens, so "a,,b" yields two arguments.
        StringTokenizer toke = new StringTokenizer(params, ",");
        while (toke.hasMoreElements()) {
            String param = ((String)toke.nextElement()).trim();
            // A token containing "$" that is not its last character is a request reference; the
            // name follows the first "$". Other tokens pass as literals, e.g. "10,$bo.amount"
            // gives ["10", the posted bo.amount value].
            if (param.indexOf("$") != -1 && !param.endsWith("$")) {
                String paramVar = param.substring((param.indexOf("$") + 1));
                // 值有多个
                if (paramVar.indexOf(".") != -1) {
                    // 数组情况
                    if (paramVar.endsWith("[]")) {
                        // A name ending in "[]" adds the whole posted array, which is null when
                        // the parameter is absent, e.g. "$bo.list[]" reads parameter "bo.list".
                        String arrayParamVar = paramVar.substring(0, paramVar.indexOf("[]"));
                        String[] icoll = request.getParameterValues(arrayParamVar);
                        paramsList.add(icoll);
                    }
                    else {
                        String[] icoll = request.getParameterValues(paramVar);
                        // When the array is missing or shorter than the row index, no argument is
                        // added, so the later arguments move one position forward.
                        if (icoll != null && icoll.length > icollIndex) {
                            paramsList.add(icoll[icollIndex]);
                        }
                    }
                }
                // 值只有一个
                else {
                    // Names without "." read a single value, which can be null and is added as
                    // null.
                    String paramVarValue = request.getParameter(paramVar);
                    paramsList.add(paramVarValue);
                }
            }
            else {
                paramsList.add(param);
            }
        }
        return paramsList;
    }
}
