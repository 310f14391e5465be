/*
 * Computes an approval rate for each row of the collection named by listField: creditCountField
 * divided by applyCountField, rounded half-up to two places and written into succRateField on the
 * same row. Because rows are changed in place, the result is visible through the context
 * collection. All four field names are supplied through the setters.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

/**
 * 额度审批通过率计算
 * 计算公式=授信次数/申请次数
 */
public class CreditSuccRateAction extends LifeAction {

	// 数据列表IndexedCollection数据域名
	private String listField;

	// 申请次数字段名
	private String applyCountField;

	// 授信次数字段名
	private String creditCountField;

	// 授信成功率填充字段名
	private String succRateField;

	@Override
	public String execute(Context context) throws GENEException {
		// 从上下文获得数据
		IndexedCollection productList = (IndexedCollection) context
				.getDataElement(listField);
		IndexedCollection iColl = new IndexedCollection();
		for (int i = 0; i < productList.size(); i++) {
			KeyedCollection kColl = (KeyedCollection) productList.get(i);

			// 申请次数
			int applyCount = Integer.parseInt((String) kColl
					.getDataValue(applyCountField));

			// 授信次数
			int creditCount = Integer.parseInt((String) kColl
					.getDataValue(creditCountField));
			BigDecimal applyCountDec = new BigDecimal(applyCount);
			BigDecimal creditCountDec = new BigDecimal(creditCount);

			// Both counts must be nonzero. For example, 3 of 4 gives 0.75, and 2 of 3 gives 0.67
			// after half-up rounding. The result is stored as a Double, while the zero case stores
			// the string "0".
			if (creditCount != 0 && applyCount != 0) {// 除数不为零
				// 计算申请通过率
				double result = creditCountDec.divide(applyCountDec, 2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				kColl.put(succRateField, result);
			} else {
				kColl.put(succRateField, "0");
			}
			iColl.add(kColl);
		}

		return "0";
	}

	public void setListField(String listField) {
		this.listField = listField;
	}

	public void setApplyCountField(String applyCountField) {
		this.applyCountField = applyCountField;
	}

	public void setCreditCountField(String creditCountField) {
		this.creditCountField = creditCountField;
	}

	public void setSuccRateField(String succRateField) {
		this.succRateField = succRateField;
	}
	public static void main(String[] args) {	
	
	// Prints 1 divided by 3 at scale 2 with half-up rounding, which is 0.33.
	BigDecimal value1 = new BigDecimal(1);
	BigDecimal value2 = new BigDecimal(3);
	BigDecimal result = value1.divide(value2,2,BigDecimal.ROUND_HALF_UP);
System.out.println(result);
}
}
