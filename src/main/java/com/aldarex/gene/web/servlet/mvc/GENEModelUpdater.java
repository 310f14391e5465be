/*
 * Copies values posted in an HTTP request into a Context data model in one of three modes: through
 * a configured KeyedCollection that lists the fields to accept, through the input collection a
 * GENEBusinessLogic flow declares for an operation, or by matching each request parameter name
 * directly against the context. Strings are converted through the DataType registered in
 * dataTypeDefs under the target field's type name. Uploaded files from a
 * MultipartHttpServletRequest replace same-named text parameters. Indexed collections are filled
 * row by row from multi-valued parameters. Conversion failures and missing required fields are
 * recorded in two error collections in the context through addErrorMessage before
 * InvalidInputException is thrown.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.datatype.DataType;
import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 用于将HTTP请求和Context数据模型匹配并更新的默认处理类.    <br>
 * 【主要用于内部，AP一般不需要或者应当不能直接使用】
 */
public class GENEModelUpdater implements ModelUpdater {

	private String viewId;

	/**
	 * When non-null, both updateModel variants use this collection as the list of fields to copy,
	 * in place of the flow input or the raw parameter names.
	 */
	KeyedCollection kColl; // for Updating pageContext;
	/**
	 * When true, updateContextIColl falls back to the bare field name as the parameter name after
	 * the 'iCollName.field' and 'iCollName.field[]' forms find nothing.
	 */
	private boolean withoutICollId = false; // collection without `icollName`
											// prefix

	/**
	 * 限定更新范围在Controller方法调用前(不使用输入局域变量)
	 */
	public void updateModel(HttpServletRequest request, Context context,Map dataTypeDefs, boolean append) throws GENEException {

		// A configured collection restricts the update to its listed fields; otherwise each posted
		// parameter is matched by name, and append decides whether unknown names create new
		// fields.
		if (getKeyedCollection() != null) {

			this.updateContextWithKeyedCollection(request,getKeyedCollection(), context,dataTypeDefs);

		}

		else {

			this.updateContextDirect(request, context,dataTypeDefs, append);

		}
	}

	/**
	 * 限定更新范围在Controller方法调用前(允许使用输入局域变量)
	 */
	public void updateModel(HttpServletRequest request, Context context,GENEFlow flow,String opId,Map dataTypeDefs, boolean append) throws GENEException {

		/* 配置了KeyedCollection,则用配置的KeyedCollection更新 */
		if (getKeyedCollection() != null) {
			// The configured collection takes precedence over both the flow input and direct
			// matching, even when a flow is given.
			updateContextWithKeyedCollection(request,getKeyedCollection(), context,dataTypeDefs);
			return;
		}

		/* 若Flow为 GENEBusinessLogic,则先找流程中的局域变量，若有设置局域变量，则用局域变量更新 */
		if(flow instanceof GENEBusinessLogic){

			GENEBusinessLogic bLogic = (GENEBusinessLogic)flow;

			// The flow's input definition for opId lists the fields this operation accepts from
			// the request.
			KeyedCollection kColl = 	(KeyedCollection)bLogic.getInput(opId);

			// With no input declared, an empty collection is used so nothing is copied; the method
			// still returns below, so a business-logic flow never falls through to direct
			// matching.
			if(kColl == null) {
				kColl = new KeyedCollection("empty");
			}

			updateContextWithKeyedCollection(request,kColl, context,dataTypeDefs);

			return;

		}

		/* 否则 直接用页面数据更新 */
		updateContextDirect(request, context,dataTypeDefs, append);

	}

	/**
	 * Walks every request parameter name, looks it up in the context and writes the value,
	 * converted through its DataType when the field declares one; a lookup that throws is treated
	 * the same as an absent field.
	 */
	private void updateContextDirect(HttpServletRequest request,Context context,Map dataTypeDefs,boolean append) throws GENEException {
		boolean haveInputException  = false;

		/*
		 * get file upload inputs::
		 */
		java.util.Map files = null;
		// Uploaded files are only available on the multipart wrapper; for a plain request files
		// stays null and only text parameters are used.
		if (request instanceof MultipartHttpServletRequest) {
			files = ((MultipartHttpServletRequest) request).getFiles();
		}

		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object value = request.getParameter(name);

			// An uploaded file under the same name replaces the text value, so for a typed field
			// it is the file object's toString() that gets converted.
			if (files != null && files.get(name) != null) {
				value = files.get(name);
			}
			DataElement dstDataElement = null;
			try{
				dstDataElement = context.getDataElement(name);
			}
			catch (Exception e){
				;
			}

			if (dstDataElement == null) {
				// Without append, names not in the context are logged and skipped; with append, a
				// new DataField with no data type is created, so the raw value is stored as is.
				if(!append){
					GENELog.log(GENEConstance.GENE_MVC,
							GENELog.DEBUG,
							0,
							"Posted DataField  "
									+ name
									+ ":"
									+ value
									+ " not defined in context!");
					continue;
				}
				//create:::
				dstDataElement = new DataField(name);
				context.addDataElement(dstDataElement);
			}
			String dataType;
			// The element is cast to DataField, so direct matching expects each posted name to
			// resolve to a single field.
			if ((dataType = ((DataField)dstDataElement).getDataType()) != null) {
				try {
					DataType type;
					Object objValue = (type = (DataType) dataTypeDefs.get(dataType))
							.convertFromString(value.toString(), null);
					context.setDataValue(name, objValue);
				} catch (InvalidDataException e) {
					haveInputException = true;
					String msg = e.getMessage();

					addErrorMessage(context, dstDataElement.getName(), msg, e);

					GENELog.log(
							GENEConstance.GENE_MVC,
							GENELog.DEBUG,
							0,
							"Invalid dataValue DataField  "
									+ name
									+ " = "
									+ value,e);

				}
			} else {
				context.setDataValue(name, value);
			}



			GENELog.log(GENEConstance.GENE_MVC,
					GENELog.DEBUG,
					0,
					"Posted DataField  "
							+ name
							+ " = "
							+ value);


			// This check runs after each parameter, so the first failed conversion ends the loop
			// and parameters later in the enumeration are not written.
			if (haveInputException){
				throw new InvalidInputException();
			}

		}
	}

	/**
	 * Records a message and the causing exception under the field name in two KeyedCollections in
	 * the context, creating each collection when its lookup throws; any exception while recording
	 * is swallowed so the caller's InvalidInputException is what propagates.
	 */
	private void addErrorMessage(Context context, String dataName,
			String msg,GENEException dataException) {
		KeyedCollection errorKColl,exceptionKColl;
		try{

			try {
				errorKColl  = (KeyedCollection)context.getDataElement(GENEConstance.ERROR_MSG_KCOLL);
			}
			catch (Exception e) {
				errorKColl = new KeyedCollection(GENEConstance.ERROR_MSG_KCOLL);
				context.addDataElement(errorKColl);
			}
			try {
				exceptionKColl = (KeyedCollection)context.getDataElement(GENEConstance.ERROR_EXCEPTION_KCOLL);
			}
			catch (Exception e) {
				exceptionKColl = new KeyedCollection(GENEConstance.ERROR_EXCEPTION_KCOLL);
				context.addDataElement(exceptionKColl);
			}

			errorKColl.addDataField(dataName, msg);
			exceptionKColl.addDataField(dataName, dataException);



		}
		catch (Exception e){
			return;
		}
	}

	/**
	 * Processes only the fields listed in kColl: indexed collections go to updateContextIColl,
	 * other fields read the request parameter of the same name; all fields are handled before
	 * InvalidInputException is thrown, so every input error is recorded in one pass.
	 */
	private void updateContextWithKeyedCollection(HttpServletRequest request,KeyedCollection kColl,
						Context context,Map dataTypeDefs)
										throws GENEException {

		/* 文件处理...:: */
		Map files = null;
		if (request instanceof MultipartHttpServletRequest) {
			files = ((MultipartHttpServletRequest) request).getFiles();
		}
		boolean haveInputException = false;
		/*
		 * update Context with KeyedCollection
		 */
		for (int i = 0; i < kColl.size(); i++) {

			DataElement field = kColl.getDataElement(i);
			String name = field.getName();

			if(field instanceof IndexedCollection){
				IndexedCollection iColl = (IndexedCollection)field;
				this.updateContextIColl(request,iColl, context, dataTypeDefs);
			}

			else{

				DataField dataField = (DataField)field;


				String dataName = field.getName();


				Object value = request.getParameter(dataName);


				if (files != null) {
					if (files.get(name) != null)
						value = files.get(name);
				}


				/* 获取Context中目标数据域名称 */
				String dstFieldName = dataField.getName();

				// A ViewField lets the context field it fills differ from the request parameter,
				// which is still read under the view field's own name.
				if( field instanceof ViewField){

					dstFieldName = ((ViewField)field).getDstDataName();
				}

				// The target's declared data type, not the listed field's, drives conversion.
				DataField dstDataElement = (DataField) context.getDataElement(dstFieldName);



				/* 若值存在或未必输，则更新 */
				if ((value != null && !"".equals(value)) || (dataField
						.isRequired()) == false) {

					/* 取字段对应数值类型 */
					String dataType;
					if ((dataType = dstDataElement.getDataType()) != null && value != null) {

						/*
						 * 解析并转化为context 中定义的数据类型
						 */
						try {

							DataType dataTypeDef;

							// An unknown type name is a GENEException, not InvalidDataException,
							// so the handler below does not catch it and the whole update stops at
							// once.
							if((dataTypeDef = (DataType) dataTypeDefs
									.get(dataType))== null){
								throw new GENEException("DataType named ["+dataType
										+"] not defined in update dataModel for data ["+dataName+"]!");
							}

							Object objValue = dataTypeDef.convertFromString(value.toString(), null);

							context.setDataValue(dstFieldName, objValue);
						} catch (InvalidDataException e) {
							haveInputException = true;

							String msg = e.getMessage();

							addErrorMessage(context, dstDataElement.getName(), msg, e);

							GENELog.log(
									GENEConstance.GENE_MVC,
									GENELog.DEBUG,
									0,
									"Invalid dataValue DataField  "
											+ dataName
											+ " = "
											+ value,e);

						}
					}

					/* 未定义数据类型,则直接设置为字符串 */
					else {
						context.setDataValue(dstFieldName, value);
					}

					GENELog.log(GENEConstance.GENE_MVC,
							GENELog.DEBUG,
							0,
							"Posted DataField  "
									+ name
									+ " = "
									+ value);
				}
				/*
				 * 必输字段未提交
				 */
				else {

					// Reached when a required field was missing or posted as an empty string; a
					// fixed message is recorded with no exception object.
					addErrorMessage(context, dataName, "Required field ", null);
					haveInputException = true;
					GENELog.log(GENEConstance.GENE_MVC,
							GENELog.DEBUG,
							0,
							"Required field  "
									+ dataName
									+ "Not posted!");
				}
			}

		}

		if (haveInputException) {
			throw new InvalidInputException();
		}

	}

	/**
	 * 更新IColl
	 */
	private void updateContextIColl(HttpServletRequest request, IndexedCollection iColl,Context context,Map dataTypeDefs)
								 throws GENEException{

		// The source template decides which request parameters are read, while the context
		// collection of the same name receives the rows and supplies the template cloned for new
		// ones.
		DataElement element = iColl.getDataElement();
		String iCollName = iColl.getName();
		DataElement targetElement;

		/* 取的目标数据 Element */
		IndexedCollection targetColl = (IndexedCollection)context.getDataElement(iCollName);
		targetElement = targetColl.getDataElement();


		/*
		 * 更新多个属性...
		 */
		if(element instanceof KeyedCollection){


			KeyedCollection collection = (KeyedCollection) element;
			element = collection;
			// Each key is read as a column of values, one per row. Example: with list.amt=10 and
			// list.amt=20 posted and a target holding one row, row 0 gets amt 10 and a clone of
			// the template with amt 20 is appended as row 1.
			Object[] keys = collection.keySet().toArray();



			/* 遍历KColl 中所有属性 */
			for (int i = 0; i < keys.length; i++) {

				int k;
				KeyedCollection aKColl;

				String name = (String)keys[i];
				String [] values = request.getParameterValues(iCollName+"."+name);
				
				/* 兼容文件上传米有取到的情况 */
				if(request instanceof MultipartHttpServletRequest && values != null && values.length > 0 && StringUtils.isNotEmpty(values[0])){
					// On a multipart request the first value is split on commas, so one posted
					// 'a,b' becomes two rows and any further values under that name are not used.
					values = values[0].split(",");
				}
				// Lookup order is 'iCollName.key', then 'iCollName.key[]', then the bare key when
				// withoutICollId is set; a key found under none of them leaves every row's value
				// for it untouched.
				if(values == null){
					values = request.getParameterValues(iCollName+"."+name+"[]");
				}
				
				if(values == null && this.withoutICollId){
					values = request.getParameterValues(name);
				}
				
				if(values == null)
					continue;

				/* 遍历请求中每一行属性的值 -- index */
				for( k = 0; k < values.length; k ++){

					/* 若目标Coll 已经包含此条记录,则为setValue */
					if(k < targetColl.size()){
						aKColl = (KeyedCollection)targetColl.getElementAt(k);
					}
					/* 否则为 clone,并且addDataElement */
					else{
						aKColl = (KeyedCollection)targetElement.clone();
						targetColl.addDataElement(aKColl);
					}

					// Values are stored as raw strings with no DataType conversion, and rows
					// beyond the number of posted values are neither changed nor removed.
					aKColl.setDataValue(name, values[k]);
				}
			}
			return;
		}
		/*
		 * 更新单个属性...
		 */
		else{

			DataElement arribute;
			String name = ((DataField)element).getName();

			/* 获取属性列表 */
			String [] values = request.getParameterValues(iCollName+"."+name);
			// For a single-field template only 'iCollName.name' is read, with no '[]' or bare-name
			// fallback; if absent, nothing changes.
			if(values == null)
				return;

			/* 遍历请求中每一行属性的值 -- index */
			for(int k = 0; k<values.length; k++){

				/* 若目标Coll 已经包含此条记录,则为setValue */
				if(k < targetColl.size()){
					arribute = targetColl.getElementAt(k);
				}
				/* 否则 clone,并且addDataElement */
				else{
					arribute = (DataElement)targetElement.clone();
					targetColl.addDataElement(arribute);
				}

				// A target row may be a KeyedCollection or a plain DataField depending on the
				// context's own template, so both forms are set.
				if(arribute instanceof KeyedCollection)
					((KeyedCollection)arribute).setDataValue(name, values[k]);
				else
					((DataField)arribute).setValue(values[k]);
			}
		}
	}


	/**
	 * Setting a collection switches both updateModel variants to the restricted field-list update.
	 */
	public void setKeyedCollection(KeyedCollection kColl) {
		this.kColl = kColl;
	}

	public KeyedCollection getKeyedCollection() {
		return kColl;
	}

	/**
	 * @return the viewId
	 */
	public String getViewId() {
		return viewId;
	}

	/**
	 * @param viewId the viewId to set
	 */
	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	/**
	 * Returns the same value as getViewId.
	 */
	public String getViewName() {
		return this.viewId;
	}

	/**
	 * The variants without append pass false, so unknown parameter names are logged and ignored
	 * rather than added to the context.
	 */
	@Override
	public void updateModel(HttpServletRequest request, Context context,
			GENEFlow flow, String opId, Map dataTypeDefs)
			throws GENEException {

		updateModel(request,context,flow,opId,dataTypeDefs,false);


	}

	@Override
	public void updateModel(HttpServletRequest request, Context context,
			Map dataTypeDefs) throws GENEException {
		updateModel(request,context,dataTypeDefs,false);
	}

	public void setWithoutICollId(boolean withoutICollId){
		this.withoutICollId = withoutICollId;
	}

}
