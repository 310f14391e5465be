/*
 * Collects transfer records built from input maps, keeping a running record count and BigDecimal
 * total beside the list. addRecord turns each map into a FileUploadBatchDTO through
 * getRecordInstance, appends it and updates both totals. fillIntoContext later replaces the
 * contents of a list held in a caller-supplied map with one KeyedCollection per record, in the
 * order the records were added.
 */
package com.aldarex.life.sujrb.file.upload;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//此类封装了转账文件的文件内容
public class BatchInnerTransfer {

	/**
	 * The record count and total amount stay equal to the list's only when records are added
	 * through this method, not through the list returned by getRecordList.
	 */
	public void addRecord(Map inMap) throws TranFailException {

		// The record is built before any state changes, so a map that fails conversion leaves the
		// list, count and total untouched.
		FileUploadBatchDTO record = this.getRecordInstance(inMap);
		this.recordList.add(record);
		this.recordNumber++;
		// BigDecimal is immutable, so the sum is reassigned; for example 0 plus 12.50 gives 12.50,
		// keeping two decimal places.
		this.totalAmount = this.totalAmount.add(record.getPayAmount());

	}

	FileUploadBatchDTO getRecordInstance(Map inMap) throws TranFailException {

		FileUploadBatchDTO record = new FileUploadBatchDTO();

		record.initFromMap(inMap);
		return record;
	}

	public void fillIntoContext(Map HC, String iCollName) throws TranFailException {

		List recordCollection = (List) HC.get(iCollName);
		// The list must already exist under iCollName; any earlier contents are dropped before the
		// records are copied in.
		recordCollection.clear();

		for (Iterator iter = this.recordList.iterator(); iter.hasNext();) {

			FileUploadBatchDTO data = (FileUploadBatchDTO) iter.next();
			KeyedCollection kc = data.toKeyedCollection();
			recordCollection.add(kc);
		}

	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public List getRecordList() {
		return recordList;
	}

	private int recordNumber = 0;

	private BigDecimal totalAmount = new BigDecimal("0");

	// 转账记录
	private List recordList = new LinkedList();

}
