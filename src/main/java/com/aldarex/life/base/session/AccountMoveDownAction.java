/*
 * Moves the account named by the context's "accountNo" one place down in the display order of
 * "myAccountList". It swaps the "showSeq" values of that account and its next neighbour. The
 * list's own order is left unchanged.
 */
package com.aldarex.life.base.session;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

/**
 * @Description: 我的账户下移action
 */
public class AccountMoveDownAction extends LifeAction {

	@SuppressWarnings("unchecked")
	@Override
	public String execute(Context context) throws GENEException {
		IndexedCollection myAccountIcoll = (IndexedCollection) context.get("myAccountList");
		
		// 刷新显示序号
		for (int i = 0; i < myAccountIcoll.size(); i++) {
			// Renumbers every entry 1..n from its list position, so earlier showSeq values are
			// discarded on each call.
			KeyedCollection kColl = (KeyedCollection) myAccountIcoll.get(i);
			kColl.setDataValue("showSeq", String.valueOf(i + 1));
		}
		
		// The slot to move into is the selected account's number plus one; if no accountNo
		// matches, seq stays 0, no entry carries "0", and nothing else changes.
		int seq = 0;
		for (int i = 0; i < myAccountIcoll.size(); i++) {
			KeyedCollection kColl = (KeyedCollection) myAccountIcoll.get(i);
			if (kColl.getDataValue("accountNo").equals((String) context.getDataValue("accountNo"))) {
				seq = Integer.parseInt((String) kColl.getDataValue("showSeq")) + 1;
				break;
			}
		}

		// The neighbour is updated first; otherwise this search could hit the selected entry,
		// already set to seq. Example: A, B, C with B selected gives seq 3, C becomes 2, B becomes
		// 3.
		for (int i = 0; i < myAccountIcoll.size(); i++) {
			KeyedCollection kColl = (KeyedCollection) myAccountIcoll.get(i);
			if (String.valueOf(kColl.getDataValue("showSeq")).equals(String.valueOf(seq))) {
				kColl.setDataValue("showSeq", String.valueOf(seq - 1));
				break;
			}
		}
		
		for (int i = 0; i < myAccountIcoll.size(); i++) {
			KeyedCollection kColl = (KeyedCollection) myAccountIcoll.get(i);
			if (kColl.getDataValue("accountNo").equals((String) context.getDataValue("accountNo"))) {
				kColl.setDataValue("showSeq", String.valueOf(seq));
				break;
			}
		}

		return "0";
	}

}
