/*
 * Runs a list query defined by a business code's TableConfig and fills the result rows into the
 * indexed collection named by iCollName. DataMappingProvider supplies both the table config and
 * the list of bind values, and LoafQueryFactory builds the query from the context, the config, the
 * collection's data element and sortParam, with maxNumber passed on to it. It returns
 * NO_DATA_FOUND when the collection is empty after filling and "0" otherwise. An SQLException is
 * wrapped as TranFailException EBLN0000, and any GENEException is logged and rethrown.
 */
package com.aldarex.life.loaf.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.loaf.LoafTools;
import com.aldarex.life.loaf.TableConfig;
import com.aldarex.life.loaf.jdbc.LoafQueryFactory;
import com.aldarex.life.loaf.jdbc.LoafQueryInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class QueryDataListAction extends LifeJDBCAction {
    // 配置名称
    private String businessCodeField;

    private String businessCode;

    private String iCollName;

    private String sortParam;

    /**
     * Stays 0 if setMaxNumber is never called, and is passed to the query unchanged.
     */
    private int maxNumber;

    /**
     * Result code returned by execute when the collection holds no entries after the fill.
     */
    public final static String NO_DATA_FOUND = "1"; // 未找到相关数据

    public String execute(Context context) throws GENEException {
        Connection connection = null;
        try {
            // A set businessCodeField takes precedence over the fixed businessCode, even when the
            // context value it names is null.
            String businessCode = this.businessCodeField != null ? (String) context.get(this.businessCodeField) : this.businessCode;

            TableConfig tableConfig = DataMappingProvider.getTableConfig(businessCode);
            IndexedCollection input = (IndexedCollection) context.get(this.iCollName);
            // The collection's data element, cast to KeyedCollection, goes to the factory together
            // with the table config.
            LoafQueryInterface query = LoafQueryFactory.createQueryEntity(context, tableConfig, (KeyedCollection) input
                    .getDataElement(), this.sortParam);
            query.setMaxNumber(this.maxNumber);
            // Bind values come from the table config and the context, not from the collection.
            List inputList = DataMappingProvider.getQueryInputList(tableConfig, context);
            PreparedStatement ps = null;
            ResultSet resultSet = null;
            try {
                connection = LifeDBAccess.getConnection(getDataSource());
                ps = query.getQueryStatement(connection, inputList);
                resultSet = ps.executeQuery();
                // The size check below reads this same collection after the fill, so its result
                // depends on what the collection holds at that point.
                LoafTools.fillResultIntoIcoll(tableConfig, resultSet, input);
                Trace.logDebug("LOAF", "查询结果--->\n" + input);
            } catch (SQLException ex) {
                throw new TranFailException("EBLN0000", ex);
            } finally {
                LifeDBAccess.cleanResources(ps, resultSet);
            }
            // Returning from inside the try still runs the finally block, so the connection is
            // released on both result codes.
            if (input.size() == 0) {
                return NO_DATA_FOUND;
            } else {
                return "0";
            }

        } catch (GENEException empe) {
            Trace.logError("LOAF", empe.getMessage(), empe);
            throw empe;
        } finally {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
    }

    public void setBusinessCodeField(String businessCodeField) {
        this.businessCodeField = businessCodeField;
    }

    public void setICollName(String collName) {
        this.iCollName = collName;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setSortParam(String sortParam) {
        this.sortParam = sortParam;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

}
