/*
 * Concatenates the values of the context fields listed by setJoinList, in the listed order and
 * with no separator, and stores the text in joinedField.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 连接字段值
 */
public class JoinFieldAction extends LifeAction {

	private List joinList;

	private String joinedField;

	public JoinFieldAction() {
		super();
	}

	@Override
	public String execute(Context context) throws GENEException {
		try {
			StringBuffer result = new StringBuffer();

			Iterator iterator = this.joinList.iterator();
			while (iterator.hasNext()) {
				final String fieldName = (String) iterator.next();

				// StringBuffer.append writes a null value as the text "null".
				result.append(context.getDataValue(fieldName));
			}
			context.setDataValue(this.joinedField, result.toString());

		} catch (GENEException empe) {
			// Logged and rethrown, so a missing field stops the action and joinedField is left
			// unchanged.
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
		return "0";
	}

	public void setJoinedField(String joinedField) {
		this.joinedField = joinedField;
	}

	/**
	 * Must be called before execute; "a | b|c" gives [a, b, c], and StringTokenizer skips empty
	 * tokens between consecutive bars.
	 */
	public void setJoinList(String joinString) {
		joinList = new LinkedList();

		StringTokenizer toke = new StringTokenizer(joinString, "|");
		while (toke.hasMoreElements()) {
			final String fieldName = ((String) toke.nextElement()).trim();

			joinList.add(fieldName);
		}
	}

}
