/*
 * Holds one node of a configured transaction flow: its id, the id of the node before it, and flags
 * worked out once in the constructor from two string codes. No setters exist, so a node does not
 * change after construction.
 */
package com.aldarex.life.sujrb.base;

//交易流程配置
public class PBFlow {
	//流程id
	private String id;
	//流程前一id
	private String lastId;
	//是否为流程首页
	private boolean isFirst;
	//是否为流程尾页
	private boolean isEnd;
	//是否为必经节点
	private boolean isSingle;
	//是否为确认页
	private boolean isConfirm;
	public PBFlow(String id, String lastId, String isFirst, String isSingle) {
		super();
		this.id = id;
		this.lastId = lastId;
		// The single isFirst code sets at most one flag: "1" marks first, "2" end and "3" confirm,
		// while any other value sets none. A null code, or a null isSingle, throws
		// NullPointerException.
		this.isFirst = isFirst.equals("1")?true:false;
		isEnd = isFirst.equals("2")?true:false;
		isConfirm = isFirst.equals("3")?true:false;
		this.isSingle = isSingle.equals("1")?true:false;
	}
	public String getId() {
		return id;
	}
	public String getLastId() {
		return lastId;
	}
	public boolean isFirst() {
		return isFirst;
	}
	public boolean isEnd() {
		return isEnd;
	}
	public boolean isConfirm() {
		return isConfirm;
	}
	public boolean isSingle() {
		return isSingle;
	}
	
}
