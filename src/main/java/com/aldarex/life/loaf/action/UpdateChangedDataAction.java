package com.aldarex.life.loaf.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.loaf.TableConfig;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: UpdateChangedDataAction.java
 * </p>
 * <p>
 * Description: LOAF更新数据时使用的Action类
 * </p>
 */
public class UpdateChangedDataAction extends LifeJDBCAction
{
    private int opType;

    private String businessCodeField;

    private String businessCode;
    
    // 数据库过滤的子业务代码域
    protected String filterSubBusinessCodeField;

    private boolean throwException = true;
    /**
     * Entries are added on each execute and never removed here, so codes stay filtered for later
     * calls on the same instance.
     */
    protected Map filterSubBusinessCodeMap = new HashMap();

    public String execute(Context context) throws GENEException
    {
        Connection connection = null;
        try
        {
            String currentBusinessCode = businessCodeField != null ? (String) context.get(businessCodeField)
                    : businessCode;
            TableConfig tableConfig = DataMappingProvider.getTableConfig(currentBusinessCode);
            connection = LifeDBAccess.getConnection(getDataSource());
            // The main business table is always processed. The filter below applies only to its
            // sub-businesses, which follow in list order on the same connection.
            DataMappingProvider.doTableOperation(connection, tableConfig, opType, context);
            
            List subBusinessList = tableConfig.getSubBusinessList();
            int subSize = subBusinessList.size();
            // 过滤不需要保存的表(目前主要是可以过滤串表信息的)
            if(filterSubBusinessCodeField!=null&&filterSubBusinessCodeField.trim().length()>0){
            	 // The field value is a list of sub-business codes joined by "@", e.g. "A@B" skips
            	 // A and B. A null value becomes "", which adds the key "".
            	 String filterSubBusinessCodeStr=(String)context.getDataValue(filterSubBusinessCodeField)==null?"":(String)context.getDataValue(filterSubBusinessCodeField);
            	 String []filterSubBusinessCode=filterSubBusinessCodeStr.split("@");
                 for(int i=0;i<filterSubBusinessCode.length;i++){
                	 filterSubBusinessCodeMap.put(filterSubBusinessCode[i],filterSubBusinessCode[i]);
                 }
            }
            for (int i = 0; i < subSize; i++)
            {
            	currentBusinessCode = (String) subBusinessList.get(i);
            	if(filterSubBusinessCodeMap.containsKey(currentBusinessCode)){
            		continue;
            	}
                tableConfig = DataMappingProvider.getTableConfig(currentBusinessCode);
                DataMappingProvider.doTableOperation(connection, tableConfig, opType, context);
            }
        }
        catch (ObjectNotFoundException e)
        {
            Trace.logError("LOAF",e.getMessage(),e);
            // These two are always rethrown as EBLN0000, whatever throwException says. Only
            // TranFailException goes through handleException.
            throw new TranFailException("EBLN0000",e);
        }
        catch (InvalidArgumentException e)
        {
            Trace.logError("LOAF",e.getMessage(),e);
            throw new TranFailException("EBLN0000",e);
        }
        catch (TranFailException ex)
        {
            Trace.logError("LOAF", ex.getErrorCode() + "：" + ex.getMessage(), ex);
            handleException(context, ex, throwException);
        }
        finally
        {
            LifeDBAccess.releaseConnection(getDataSource(), connection);
        }
        return "0";
    }

    public void setOpType(String opType)
    {
        // The text is converted once here, and execute only uses the resulting int.
        this.opType = DataMappingProvider.getOpType(opType);
    }

    public void setBusinessCodeField(String businessCodeField)
    {
        this.businessCodeField = businessCodeField;
    }

    public void setBusinessCode(String businessCode)
    {
        this.businessCode = businessCode;
    }

    public void setThrowException(String throwException)
    {
        // Only "true" in any letter case enables throwing. Any other text, or null, disables it.
        this.throwException = Boolean.valueOf(throwException).booleanValue();
    }

    /**
	 * return filterSubBusinessCodeField
	 */
	public String getFilterSubBusinessCodeField() {
		return filterSubBusinessCodeField;
	}

	/**
	 * @param filterSubBusinessCodeField
	 */
	public void setFilterSubBusinessCodeField(String filterSubBusinessCodeField) {
		this.filterSubBusinessCodeField = filterSubBusinessCodeField;
	}

}
