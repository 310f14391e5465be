/*
 * Writes a submitted record set to the database. keep resolves the table configuration and applies
 * the table operation named by opType, then repeats this for every sub-business configuration
 * against the same context and connection. For list-backed configurations each element is written
 * separately with its own opType. An element without one falls back to the context's opType, and
 * unlike CompareGenerator that value is not stored on the element. The caller supplies the
 * connection, and every write of one call goes through it.
 */
package com.aldarex.life.loaf.compare;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.loaf.LOAFHelper;
import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.TableConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CompareKeeper {
	/**
	 * 
	 * @param conn
	 * @param contextData 支持单一Field，或数据IndexedCollection
	 * @param businessCode
	 * @throws TranFailException
	 * @throws SQLException
	 */
	public static void keep(Connection conn, Map contextData,
			String businessCode) throws TranFailException, SQLException {
		TableConfig tableConfig = DataMappingProvider
				.getTableConfig(businessCode);
		//每条记录按opType处理
		keep(conn, contextData, tableConfig);
	}

	@SuppressWarnings("unchecked")
	private static void keep(Connection conn, Map contextData,
			TableConfig tableConfig) throws TranFailException, SQLException {
		String parentOpTypeStr = (String) contextData.get("opType");
		String opTypeStr = null;
		//list
		String iCollName = null;
		if ((iCollName = LOAFHelper.getICollName(tableConfig)) != null
				&& iCollName.length() > 0) {
			IndexedCollection icoll = (IndexedCollection) contextData.get(iCollName);
			// Each element is prepared by the two LoafTools helpers and then written on its own,
			// so one element's opType never changes how another is written.
			for (int i=0;i<icoll.size();i++) {
				KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
				//icoll优先取自身的opType，否则取父的opType
				if((opTypeStr = (String) kcoll.get("opType"))==null || opTypeStr.length()==0){
					opTypeStr = parentOpTypeStr;
				}
				int opType = Integer.parseInt(opTypeStr);
				LoafTools.addICollField(kcoll, tableConfig);
				LoafTools.addContextFieldToIColl(contextData, tableConfig, kcoll);
				DataMappingProvider.doTableOperation(conn, tableConfig, opType, kcoll);
			}
		}else{
			// Without a list, the whole context map is the record. parseInt throws
			// NumberFormatException when the context has no opType.
			int opType = Integer.parseInt(parentOpTypeStr);
			DataMappingProvider.doTableOperation(conn, tableConfig, opType, contextData);
		}
		List subBusinessList = null;
		// Sub-businesses are written after their parent, depth first, in list order.
		if ((subBusinessList = tableConfig.getSubBusinessList()) != null
				&& subBusinessList.size() > 0) {
			if (subBusinessList != null) {
				for (Iterator iter = subBusinessList.iterator(); iter
						.hasNext();) {
					String subBusinessCode = (String) iter.next();
					TableConfig subTableConfig = DataMappingProvider
							.getTableConfig(subBusinessCode);
					keep(conn, contextData, subTableConfig);
				}
			}
		}
	}
}
