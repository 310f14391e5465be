/*
 * Appends one record to the indexed collection named returnIcoll. The record is a keyed collection
 * with id recordIcoll that holds copied context values plus a clone of the indexed collection
 * icoll renamed to icollB. fieldList gives the context fields to read and fieldNameList the names
 * they get in the record, paired by position; both are set from "||"-separated strings. The checks
 * on list sizes and names run before any context data is read.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 将ICOLL和feild组合成新的ICOLL
 * 
 */
public class ThreeLevelsData extends LifeAction {
	/**
	 * Context field names read in order; entry i is stored in the record under entry i of
	 * fieldNameList.
	 */
	private List fieldList = null;
	private List fieldNameList = null;
	private String icoll;
	private String icollB;
	private String returnIcoll;
	private String recordIcoll;

	public ThreeLevelsData() {

	}

	@Override
	public String execute(Context context) throws GENEException {

		try {
			// Lists of different lengths would leave fields without a target name, so they fail
			// with NE0001 before any data is built.
			if (fieldList.size() != fieldNameList.size()) {

				Trace.logDebug(
						"LifeAction",
						"将ICOLL和feild组合成新的ICOLL操作field列表与fieldName列表长度不一致");
				throw new TranFailException("NE0001", "");
			}

			if (recordIcoll == null || "".equals(recordIcoll)) {

				Trace.logDebug("LifeAction",
						"将ICOLL和feild组合成新的ICOLL操作返回目标ICOLL中的KCOll域不能为空");
				throw new TranFailException("NE0001", "");

			}

			if (icollB == null || "".equals(icollB)) {

				Trace.logDebug("LifeAction",
						"将ICOLL和feild组合成新的ICOLL操作返回目标ICOLL中的icollA里面的的icollB名称不能为空");
				throw new TranFailException("NE0001", "");
			}

			IndexedCollection resicoll = (IndexedCollection) context
					.getDataElement(returnIcoll);
			KeyedCollection recordkcollA = new KeyedCollection();
			recordkcollA.setId(recordIcoll);
			for (int i = 0; i < fieldList.size(); i++) {
				recordkcollA.addDataField((String) fieldNameList.get(i),
						(String) context.getDataValue((String) fieldList.get(i)));
			}
			IndexedCollection icollCopy = (IndexedCollection) context
					.getDataElement(icoll);
			IndexedCollection icollBA = new IndexedCollection();
			icollBA = (IndexedCollection) icollCopy.clone();
			// The rename is applied to the clone, so the source collection in the context keeps
			// its own id.
			icollBA.setId(icollB);
			recordkcollA.addDataElement(icollBA);
			resicoll.addDataElement(recordkcollA);
			return "0";

		} catch (GENEException ne) {
			Trace.logDebug("LifeAction", "将ICOLL和feild组合成新的ICOLL操作出错");
			Trace.logWarn("LifeAction", ne.getMessage(), ne);
			throw new TranFailException("NE0001", "将ICOLL和feild组合成新的ICOLL操作出错");
		}

	}

	public List convertStringToList(String outputList, String delim) {

		ArrayList result = new ArrayList();
		// StringTokenizer treats each character of delim as a separator and skips empty tokens, so
		// with "||" the input "a || b||c" yields [a, b, c].
		StringTokenizer toke = new StringTokenizer(outputList, delim);
		while (toke.hasMoreElements()) {
			String input = ((String) toke.nextElement()).trim();
			result.add(input);
		}
		return result;
	}

	public List getFieldList() {
		return fieldList;
	}

	public List getfieldNameList() {
		return fieldNameList;
	}

	public String getIcoll() {
		return icoll;
	}

	public void setIcoll(String icoll) {
		this.icoll = icoll;
	}

	public String getIcollB() {
		return icollB;
	}

	public void setIcollB(String icollB) {
		this.icollB = icollB;
	}

	public String getReturnIcoll() {
		return returnIcoll;
	}

	public void setReturnIcoll(String returnIcoll) {
		this.returnIcoll = returnIcoll;
	}

	public String getRecordIcoll() {
		return recordIcoll;
	}

	public void setRecordIcoll(String recordIcoll) {
		this.recordIcoll = recordIcoll;
	}

	public List getFieldNameList() {
		return fieldNameList;
	}

	public void setFieldNameList(String fieldNameList) {

		this.fieldNameList = convertStringToList(fieldNameList, "||");
	}

	public void setFieldList(String fieldList) {
		this.fieldList = convertStringToList(fieldList, "||");
	}

}
