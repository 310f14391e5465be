/*
 * Builds a list of month choices in the request context for a form. It reads a count from the
 * configured field, then appends one entry for the current month and one for each earlier month to
 * "timerList", creating that list if it is absent. Each entry has a yyMM key and a Chinese or
 * English display label. Failures are printed and swallowed, so the action returns "0" either way.
 */
package com.aldarex.life.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GetCreditTradeTimeList extends LifeAction {
	private String timeFieldName;

	public void setTimeFieldName(String timeFieldName) {
		this.timeFieldName = timeFieldName;
	}

	@Override
	public String execute(Context context) throws GENEException {
		// If reading the language throws, the Chinese label pattern is used; any language other
		// than "EN_US" also gets it.
		String lang = null;
		try {
			lang = (String) context.getDataValue(TEntity.language);
		} catch (Exception e) {
			lang = LifeConstants.ZH_CN;
		}

		try {
			Integer timerCount = Integer.parseInt((String) (context
					.getDataValue(this.timeFieldName)));

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat showTimeFormat = new SimpleDateFormat("yyyy年MM月");
			if ("EN_US".equals(lang))
				showTimeFormat = new SimpleDateFormat("yyyy/MM");
			SimpleDateFormat valueFormat = new SimpleDateFormat("yyMM");

			KeyedCollection item = null;
			IndexedCollection timers = null;
			if ((timers = (IndexedCollection) context
					.getDataElement("timerList")) == null) {
				timers = new IndexedCollection();
				context.put("timerList", timers);
			}
			int month;
			// The bound is inclusive, so a count of "2" yields three items: this month and the two
			// before it.
			for (int i = 0; i <= timerCount.intValue(); ++i) {
				month = cal.get(Calendar.MONTH);
				item = new KeyedCollection();
				if (i == 0)
					cal.set(Calendar.MONTH, month);
				else {
					// Calendar is lenient, so month -1 in January becomes December of the previous
					// year.
					cal.set(Calendar.MONTH, month - 1);
				}
				cal.set(Calendar.DAY_OF_MONTH, 1);
				item.put("key", valueFormat.format(cal.getTime()));
				item.put("value", showTimeFormat.format(cal.getTime()));
				timers.addDataElement(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
}
