/*
 * Fetches the next value of a named database sequence through LifeDBAccess, optionally zero-pads
 * it, and prepends the value of a context field. It then stores the result in the target field.
 * Sequence and field names must be set before execute runs, and GENEExceptions are logged and
 * rethrown unchanged.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

public class GetLoanFlowNoAction extends LifeJDBCAction {
	 
	    public String sequenceName;
	    public String fieldName;
	    public String prefix;
	    public String aftfix;
	    private static final String ERROR_CODE_POOL = "EBLN0011";
	     
	    public String execute(Context context) throws GENEException {
	    try{
	     if (sequenceName == null || "".equals(sequenceName)) {
	      throw new TranFailException(ERROR_CODE_POOL,"sequence名称不能为空");
	     }
	     if (fieldName == null || "".equals(fieldName)) {
	      throw new TranFailException(ERROR_CODE_POOL,"存储sequence域不能为空");
	     }

	     String sequenceNo = LifeDBAccess.getSequenceNo(context, sequenceName);

	     if (aftfix != null && aftfix.length() > 0) {
	    	 
	      // aftfix is the pad width spliced into the format. With "6" and sequence "42" the format
	      // is "%06d", giving "000042". Longer numbers are not cut, and the sequence must parse as
	      // an int.
	      sequenceNo =String.format("%0"+aftfix +"d", Integer.parseInt(sequenceNo)) ;
	     }

	     if (prefix != null && prefix.length() > 0) {
	      // Here prefix names a context field whose value goes in front. A field holding "LN"
	      // turns "000042" into "LN000042".
	      sequenceNo = context.getDataValue(prefix) + sequenceNo;
	     }
	     context.setDataValue(fieldName, sequenceNo);
	     return "0";
	   }catch( GENEException empe ){
	    Trace.logError("LifeAction", empe.getMessage(),empe);
	    throw empe;
	   }
	    }

	    public void setAftfix(String aftfix) {
	     this.aftfix = aftfix;
	    }

	    public void setSequenceName(String sequenceName) {
	     this.sequenceName = sequenceName;
	    }

	    public void setFieldName(String fieldName) {
	     this.fieldName = fieldName;
	    }

	    public void setPrefix(String prefix) {
	     this.prefix = prefix;
	    }
}
