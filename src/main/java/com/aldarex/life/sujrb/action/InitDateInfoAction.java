/*
 * Collects the setDate value of each entry in the context's workDayList and holiDayList
 * collections into plain string lists, keeping their order. It hands them to PBStandard, the first
 * list as weekends that are workdays and the second as workdays that are holidays, then returns
 * "0".
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.sujrb.base.PBStandard;

import java.util.ArrayList;
import java.util.List;

public class InitDateInfoAction extends LifeAction {
	public String execute(Context context) throws GENEException {
		List<String> workDayList = new ArrayList<String>();
		List<String> holiDayList = new ArrayList<String>();
		IndexedCollection workDayIcoll = (IndexedCollection) context.getDataElement("workDayList");
		IndexedCollection holiDayIcoll = (IndexedCollection) context.getDataElement("holiDayList");
		String setDate;
		// Every entry must be a KeyedCollection whose setDate holds a String, or a cast here
		// fails.
		for(int i=0; i<workDayIcoll.size(); i++){
			KeyedCollection kcoll = (KeyedCollection)workDayIcoll.get(i);
			setDate = (String)kcoll.getDataValue("setDate");
			workDayList.add(setDate);
		}
		for(int j=0; j<holiDayIcoll.size(); j++){
			KeyedCollection kcoll = (KeyedCollection)holiDayIcoll.get(j);
			setDate = (String)kcoll.getDataValue("setDate");
			holiDayList.add(setDate);
		}
		PBStandard.initWeekendIsWorkdayList(workDayList);
		PBStandard.initWorkdayIsHolidayList(holiDayList);
		return "0";
	}
}
