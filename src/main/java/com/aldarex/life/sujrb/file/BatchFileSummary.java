package com.aldarex.life.sujrb.file;

import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 对上下文的总笔数、总金额、明细信息collection进行操作的类。<br>
 * 可以从一个存在的collection导入信息，每笔明细由子类的getRecordInstance<br>
 * 转换为一个RecordInterface对象。
 */
public abstract  class BatchFileSummary {
	/**
	 * Only addRecord raises this, so it matches recordList unless that list is edited directly.
	 */
	private int recordNumber=0;
	private BigDecimal totalAmount=new BigDecimal("0");
	private List recordList = new LinkedList();

	public BatchFileSummary()
	{
		
	}

	/**
	 * 从上下文的collection拷贝明细信息到数组的明细信息<br>
	 * @param context 上下文map
	 * @param iCollName collection的名
	 * @throws TranFailException
	 */
	public void initFromContext(Map context,String iCollName) throws TranFailException {
		// The context must hold a List of Maps under iCollName. Records are appended, so a second
		// call duplicates them.
		List collection=(List)context.get(iCollName);
		for(Iterator iter=collection.iterator();iter.hasNext();){
			Map kcoll=(Map)iter.next();
			this.addRecord(kcoll);
		}
	}

	/**
	 * 新增明细信息
	 * @param input 新明细信息
	 * @see RecordInterface
	 */
	public void addRecord(Map input) {
		RecordInterface record = getRecordInstance(input);
		recordList.add(record);
		recordNumber++;
		// the total the parsers check against the file's header; a record without an amount adds nothing
		if (record.getAmount() != null) {
			totalAmount = totalAmount.add(record.getAmount());
		}
	}
	abstract RecordInterface getRecordInstance(Map input);
	/**
	 * 从数组的明细到上下文的collection拷贝明细信息<br>
	 * 拷贝时已作校验<br>
	 * @param context 上下文
	 * @param iCollName collection的名
	 * @throws TranFailException
	 * @see #validate(Map)
	 */
	public void fillIntoContext(Map context,String iCollName) throws TranFailException {
		// validate runs first, so a TranFailException leaves the context untouched.
		validate(context);
		context.put("totalNumber", String.valueOf(this.recordNumber));
		List iColl = (List)context.get(iCollName);
		// The existing list is cleared in place, so holders of it see the new rows.
		iColl.clear();
		for(Iterator iter=recordList.iterator();iter.hasNext();){
			RecordInterface r = (RecordInterface)iter.next();
			iColl.add(r.toKeyedCollection());
		}
		System.out.println("结果==="+iColl.toString());
	}

	/**
	 * 对明细信息进行校验，默认不做检查，子类可覆盖<br>
	 * @throws TranFailException
	 */
	protected void validate(Map context) throws TranFailException{
	}

	/**
	 * 取当前明细的总笔数
	 * @return 明细总笔数
	 */
	public int getRecordNumber() {
		return recordNumber;
	}

	/**
	 * 取总金额
	 * @return 总金额
	 */
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	/**
	 * 取当前List<br>
	 * List内存放的是明细的RecordInterface对象<br>
	 * @return recordList
	 */
	public List getRecordList() {
		return recordList;
	}
}
