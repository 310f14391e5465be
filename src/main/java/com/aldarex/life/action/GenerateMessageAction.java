package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.message.MessageFormatter;

/**
 * Builds a message text and stores it in the context field named by messageFieldName. The business
 * code and the format id each come from their fixed property when it is set, otherwise from the
 * context field whose name is configured. Those two values, the caller's language from
 * LifeStandard and the whole context go to MessageFormatter, which produces the text. The text is
 * also logged, and execute returns "0" whenever nothing throws.
 */
public class GenerateMessageAction extends LifeAction {

	private String businessCode;

    private String businessCodeFieldName;
    
    private String formatIdFieldName;
    
	private String formatId;
	
    private String messageFieldName;
    
    public GenerateMessageAction() {
        super();
    }
    
	public String execute(Context context) throws GENEException {
        
        // The fixed value wins whenever it is non-null, so even an empty businessCode bypasses the
        // context lookup.
        String trueBusinessCode = businessCode == null ? (String) context.getDataValue(businessCodeFieldName) : businessCode;

        // Same rule as the business code: formatId, if set, takes precedence over the field named
        // by formatIdFieldName.
        String trueFormatId = formatId == null ? (String) context.getDataValue(formatIdFieldName) : formatId;
        
        String preferredLanguage = LifeStandard.getLanguage(context);
        
        String message = MessageFormatter.getMessage(trueBusinessCode, trueFormatId, preferredLanguage, context);

        context.setDataValue(messageFieldName, message);
        
        // The full message body is written to the info log on every call.
        Trace.logInfo("LifeAction", "Message Content:" + message);
        
        return "0";
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getBusinessCodeFieldName() {
		return businessCodeFieldName;
	}

	public void setBusinessCodeFieldName(String businessCodeFieldName) {
		this.businessCodeFieldName = businessCodeFieldName;
	}

	public String getFormatIdFieldName() {
		return formatIdFieldName;
	}

	public void setFormatIdFieldName(String formatIdFieldName) {
		this.formatIdFieldName = formatIdFieldName;
	}

	public String getFormatId() {
		return formatId;
	}

	public void setFormatId(String formatId) {
		this.formatId = formatId;
	}

	public String getMessageFieldName() {
		return messageFieldName;
	}

	public void setMessageFieldName(String messageFieldName) {
		this.messageFieldName = messageFieldName;
	}
    
}
