/*
 * Sorts in place the elements of an IndexedCollection from the context, by a primary field and an
 * optional secondary field. The order is ascending unless orderType is exactly "desc". asc and
 * desc run the same pass with the comparisons reversed, moving elements by swapping neighbours.
 * Values that parse as numbers are compared numerically. When parsing throws, the comparison for
 * that pair falls back to the hash codes of the field values.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

/**
 * 按指定的域对IndexedCollection中的元素进行排序。
 */
public class OrderCollectionAction extends LifeAction {
	/*
	 * 排序域的名
	 */
	private String iCollName;

	/*
	 * 升序为asc 降序为desc 默认为asc
	 */
	private String orderType;

	/*
	 * 排序取第一个排序顺序的域名
	 */
	private String orderName;

	/*
	 * 排序取第二个排序顺序的域名
	 */
	private String orderName2;

	public String execute(Context context) throws GENEException {
		// The element under iCollName must be an IndexedCollection of KeyedCollection items that
		// hold the order fields. A collection with zero or one element is left unchanged and "0"
		// is returned.
		IndexedCollection beOrderIcoll = (IndexedCollection) context
				.getDataElement(iCollName);
		// The match is case-sensitive, so "DESC", null or any other value sorts ascending.
		if ("desc".equals(orderType)) {
			return desc(beOrderIcoll);
		} else {
			return asc(beOrderIcoll);
		}

	}

	/**
	 * 交换IndexedCollection中元素的位置
	 * 
	 * @param iColl
	 * @param pos1
	 * @param pos2
	 */
	public void swap(IndexedCollection iColl, int pos1, int pos2) {
		// The exchange uses get and set, so the size stays the same and only the two positions
		// change.
		Object temp = iColl.get(pos1);
		iColl.set(pos1, iColl.get(pos2));
		iColl.set(pos2, temp);

	}

	/**
	 * 按排序条件 升序
	 * 
	 * @param beOrderIcoll
	 * @return
	 */
	public String asc(IndexedCollection beOrderIcoll) throws GENEException {
		// This is an insertion-style pass: for each i, the element walks left by swapping with a
		// larger left neighbour. The inner loop keeps comparing down to index 1 even after a pair
		// is in order. For example, "3","1","2" becomes "1","3","2" at i=1 and then "1","2","3" at
		// i=2.
		for (int i = 1; i < beOrderIcoll.size(); i++) {
			for (int j = i; j > 0; j--) {

				try {
					// If the string can't convert to double type,
					// it will throw Exception
					double temp2 = Double
							.parseDouble((String) ((KeyedCollection) beOrderIcoll
									.getElementAt(j)).getDataValue(orderName));
					double temp1 = Double
							.parseDouble((String) ((KeyedCollection) beOrderIcoll
									.getElementAt(j - 1))
									.getDataValue(orderName));
					if (temp2 < temp1) {
						swap(beOrderIcoll, j, j - 1);
					}
					// 如果第一排序条件相等，则按第二排序条件排序
					if (null != orderName2 && temp2 == temp1) {
						BigDecimal itemp2 = new BigDecimal((String) ((KeyedCollection) beOrderIcoll
								.getElementAt(j)).getDataValue(orderName2));
						BigDecimal itemp1 = new BigDecimal((String) ((KeyedCollection) beOrderIcoll
								.getElementAt(j - 1)).getDataValue(orderName2));

						if (itemp2.compareTo(itemp1) < 0) {
							swap(beOrderIcoll, j, j - 1);
						}
					}
				} catch (Exception e) {// 如果字符串不能转换成double类型，则按hashCode排序
					if (((KeyedCollection) beOrderIcoll.getElementAt(j))
							.getDataValue(orderName).hashCode() < ((KeyedCollection) beOrderIcoll
							.getElementAt(j - 1)).getDataValue(orderName)
							.hashCode()) {
						swap(beOrderIcoll, j, j - 1);
					}
					// 如果第一排序条件相等，则按第二排序条件排序
					if (null != orderName2
							&& ((KeyedCollection) beOrderIcoll.getElementAt(j))
									.getDataValue(orderName).hashCode() == ((KeyedCollection) beOrderIcoll
									.getElementAt(j - 1)).getDataValue(orderName)
									.hashCode()
							&& ((KeyedCollection) beOrderIcoll.getElementAt(j))
									.getDataValue(orderName2).hashCode() < ((KeyedCollection) beOrderIcoll
									.getElementAt(j - 1)).getDataValue(
									orderName2).hashCode()) {
						swap(beOrderIcoll, j, j - 1);
					}

				}
			}
		}
		return "0";
	}

	/**
	 * 按排序条件 降序
	 * 
	 * @param beOrderIcoll
	 * @return
	 */
	public String desc(IndexedCollection beOrderIcoll) throws GENEException {
		// This mirrors asc with every comparison reversed, so larger values move toward the front.
		// For example, "1","3","2" becomes "3","2","1".
		for (int i = 1; i < beOrderIcoll.size(); i++) {
			for (int j = i; j > 0; j--) {

				try {
					// If the string can't convert to double type,
					// it will throw Exception
					double temp2 = Double
							.parseDouble((String) ((KeyedCollection) beOrderIcoll
									.getElementAt(j)).getDataValue(orderName));
					double temp1 = Double
							.parseDouble((String) ((KeyedCollection) beOrderIcoll
									.getElementAt(j - 1))
									.getDataValue(orderName));
					if (temp2 > temp1) {
						swap(beOrderIcoll, j, j - 1);
					}
					// 如果第一排序条件相等，则按第二排序条件排序
					if (null != orderName2 && temp2 == temp1) {
						BigDecimal itemp2 = new BigDecimal((String) ((KeyedCollection) beOrderIcoll
								.getElementAt(j)).getDataValue(orderName2));
						BigDecimal itemp1 = new BigDecimal((String) ((KeyedCollection) beOrderIcoll
								.getElementAt(j - 1)).getDataValue(orderName2));

						// When the primary values are equal, the larger secondary value moves
						// ahead.
						if (itemp2.compareTo(itemp1) > 0) {
							swap(beOrderIcoll, j, j - 1);
						}
					}
				} catch (Exception e) {// 如果字符串不能转换成double类型，则按hashCode排序
					if (((KeyedCollection) beOrderIcoll.getElementAt(j))
							.getDataValue(orderName).hashCode() > ((KeyedCollection) beOrderIcoll
							.getElementAt(j - 1)).getDataValue(orderName)
							.hashCode()) {
						swap(beOrderIcoll, j, j - 1);
					}
					// 如果第一排序条件相等，则按第二排序条件排序
					if (null != orderName2
							&& ((KeyedCollection) beOrderIcoll.getElementAt(j))
									.getDataValue(orderName).hashCode() == ((KeyedCollection) beOrderIcoll
									.getElementAt(j - 1)).getDataValue(orderName)
									.hashCode()
							&& ((KeyedCollection) beOrderIcoll.getElementAt(j))
									.getDataValue(orderName2).hashCode() > ((KeyedCollection) beOrderIcoll
									.getElementAt(j - 1)).getDataValue(
									orderName2).hashCode()) {
						swap(beOrderIcoll, j, j - 1);
					}

				}
			}
		}
		return "0";
	}

	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String collName) {
		iCollName = collName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderName2() {
		return orderName2;
	}

	public void setOrderName2(String orderName2) {
		this.orderName2 = orderName2;
	}
}
