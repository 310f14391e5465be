/*
 * Runs the custom validation rules kept in the session context against one HTTP request. doCheck
 * walks the rule list stored under "Session_iVerifyRuleIColl" and keeps only the rules whose
 * business code equals mvcName, whose subtype is "02" and state is "00", and whose scope equals
 * the caller's scope or "EBALL". For each kept rule it creates the rule's class by reflection and
 * calls either a five-string regex method or a named three-string method, passing the request
 * parameter named by the rule. The results are ANDed together, and failures are logged and raised
 * as TranFailException with code "EBLN0000".
 */
package com.aldarex.life.formValidation;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * Title: FormValidationExtendCheck
 * Description: 校验规则扩展校验类
 */
public class FormValidationExtendCheck {

    /**
     * Returns true only if every matching rule's method returned true. A false result does not
     * stop the loop, so every matching rule still runs.
     */
    public static boolean doCheck(String mvcName, Context context, String verifyRuleScope, HttpServletRequest request) throws TranFailException {
        IndexedCollection verifyIColl = null;
        KeyedCollection verifyKColl = null;
        // 获取校验方法名
        String methodName = null;

        // Starts as true, so an empty rule list, or one with no matching rule, passes.
        boolean returnValue = true;
        try {
            // 获取校验规则集
            verifyIColl = (IndexedCollection)context.getDataElement("Session_iVerifyRuleIColl");
            // Rules run in list order. If the context yields no collection, size() throws, and the
            // outer catch turns that into the generic failure.
            for (int i = 0; i < verifyIColl.size(); i++) {
                // Each element must be a KeyedCollection; a failed cast is also reported through
                // the outer catch.
                verifyKColl = (KeyedCollection)verifyIColl.get(i);
                // 数据域名称
                String verifyRuleId = (String)verifyKColl.getDataValue("verifyRuleId");
                // 校验属性名称
                verifyKColl.getDataValue("verifyRuleName");
                // 校验规则类型
                String verifyRuleType = (String)verifyKColl.getDataValue("verifyRuleType");
                // 校验规则子类型
                String verifySubType = (String)verifyKColl.getDataValue("verifySubType");
                // 校验类文件路径
                String verifyFileName = (String)verifyKColl.getDataValue("verifyFileName");
                // 校验方法名
                String verifyContent = (String)verifyKColl.getDataValue("verifyContent");
                // 校验规则描述
                verifyKColl.getDataValue("verifyDesc");
                // 返回信息编码
                String verifyErrCode = (String)verifyKColl.getDataValue("verifyErrCode");
                // 返回信息描述
                String verifyErrMsg = (String)verifyKColl.getDataValue("verifyErrMsg");
                // 服务平台标识
                String verifyScope = (String)verifyKColl.getDataValue("verifyScope");
                // 交易编码
                String BsnCode = (String)verifyKColl.getDataValue("BsnCode");
                // 国际化
                verifyKColl.getDataValue("language");
                // 启用状态
                String verifyState = (String)verifyKColl.getDataValue("verifyState");
                // 校验数据类型
                String verifyType = (String)verifyKColl.getDataValue("verifyType");
                // 如果校验规则与业务相关（相同），且校验类型为自定义校验类型，且状态为未禁用
                if (mvcName.equals(BsnCode) && "02".equals(verifySubType)
                    && "00".equals(verifyState)
                    && (verifyScope.equals(verifyRuleScope) || verifyScope.equals("EBALL"))) {
                    // 分别加载带有三个参数和五个参数的两个方法
                    Class[] paramsInputOne = {String.class, String.class, String.class};
                    // The five-string signature is (field value, pattern, data type, error code,
                    // error message), used by regex rules. The three-string one drops the pattern
                    // and the type.
                    Class[] paramsInputTwo = {String.class, String.class, String.class, String.class, String.class};
                    Object bean = null;
                    Method verifyInputMethod = null;
                    // verifyFileName holds a fully qualified class name, not a file path;
                    // Class.forName loads it directly.
                    String className = verifyFileName;
                    // 执行自定义校验类
                    try {
                        // 实例化校验类className
                        try {
                            // A fresh instance is made for every matching rule, so the class needs
                            // an accessible no-argument constructor.
                            bean = Class.forName(className).newInstance();
                        }
                        catch (Exception e) {
                            Trace.logError("LifeAction", "Exception while instance className="
                                + className, e);
                            throw new TranFailException("EBLN0000", "Exception while instance className="
                            + className);
                        }
                        // 正则表达式校验
                        if ("01".equals(verifyRuleType)) {
                            // 取校验方法名称
                            methodName = "validateStringValue";
                            // Regex rules ("01") always call validateStringValue, with
                            // verifyContent passed as the pattern.
                            if ((verifyInputMethod = bean.getClass().getMethod(methodName, paramsInputTwo)) != null) {
                                // The method must return a Boolean. A null result fails on
                                // unboxing and is reported through the catch below.
                                returnValue &= (Boolean)verifyInputMethod.invoke(bean, new Object[] {request.getParameter(verifyRuleId),
                                    verifyContent, verifyType, verifyErrCode, verifyErrMsg});
                            }
                        }
                        // 自定义校验类型
                        else {
                            // 取校验方法名称
                            methodName = verifyContent;
                            // Any other rule type treats verifyContent as the name of the method
                            // to call.
                            if ((verifyInputMethod = bean.getClass().getMethod(methodName, paramsInputOne)) != null) {
                                returnValue &= (Boolean)verifyInputMethod.invoke(bean,
                                    new Object[] {request.getParameter(verifyRuleId), verifyErrCode, verifyErrMsg});
                            }
                        }
                    }
                    catch (Exception e) {
                        // This catches a missing method, an exception thrown inside the invoked
                        // method, and a bad return value, and reports all of them as an invocation
                        // failure.
                        Trace.logError("LifeAction", "Exception while invoke methodName=" + className
                            + ":" + verifyContent, e);
                        throw new TranFailException("EBLN0000", "Exception while invoke methodName=" + className
                            + ":" + verifyContent);
                    }
                }
            }
            return returnValue;
        }
        catch (Exception e) {
            // Catches whatever the loop lets through and replaces it with one generic message, so
            // callers see only "EBLN0000".
            Trace.logError("LifeAction", "自定义校验规则执行失败", e);
            throw new TranFailException("EBLN0000", "自定义校验规则执行失败");
        }
    }
}
