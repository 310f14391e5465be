/*
 * Builds HTML fragments that JSP pages print: option lists drawn from the session lists iCardInfo
 * and iAccountInfo, breadcrumb and step navigation bars, buttons, captcha fields, stylesheet links
 * and a Chinese uppercase amount converter. The card and account option builders share one shape.
 * Each reads a session collection, filters its entries and writes a "|"-joined value per entry,
 * with the shown number masked by protectAcc when session_accountProtection is "1". Each writes a
 * placeholder option when nothing matched and returns "" when an exception is caught. Style paths
 * come from getUserStyle and translated labels from getDisplayAt, both read from the session
 * context. Label tabs and step items pile up in instance buffers through chained set calls and are
 * written out and cleared by getLabelTageArea and getStepNavArea, so the set calls must come
 * before the matching get on the same instance.
 */
package com.aldarex.life.perplat.html;

import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.web.taskInfo.TaskGroup;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.life.base.LifeBusinessInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.html.LifeJspContextServices;
import com.aldarex.life.sujrb.base.PBStandard;
import com.aldarex.life.sujrb.vipclient.PBTaskInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PBJspContextServices extends LifeJspContextServices {
	/**
	 * Style folder used when the session has no usable style; getUserStyle falls back to it on an
	 * exception, a null or an empty value, and it becomes a path segment under images/ and css/.
	 */
	private static final String DEFAULT_STYLE_PATH = "default";
	/**
	 * 缺省框架主页面
	 */
	private static final String DEFAULT_FRAME_PAGE = "main.jsp";
	/**
	 * 用户样式表字段名
	 */
	private static final String USER_STYLE_FIELD = "session_stylePath";
	/**
	 * 用户框架页面字段名
	 */
	private static final String USER_FRAME_FIELD = "session_framePage";
	
    private static final String ACCOUNT_FLAG = "1"; //账户标志
    /**
     * Compared with each card's cardType; when a builder's related argument is false, cards whose
     * cardType equals this value are left out, and true keeps them.
     */
    private static final String RELATED_ACCOUNT_FLAG = "02"; //总分卡标志

    /**
     * 取出iCardInfo所有cardNo
     * @return cardNo字符串
     */
    public String getCards(boolean related) {
        // Builds one option per entry of the session list iCardInfo. The value packs
        // cardNo|accountType|cardType|openNode|cardStatus|cardCategory|cardSeries so page scripts
        // can split it on "|". The visible text is the card number, masked when protection is on,
        // followed by [alias] when the escaped alias is not blank; a card with number N and alias
        // A reads N[A]. An empty result gives the placeholder option; a caught exception is logged
        // and gives "".
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            // If iCardInfo is absent or is not an IndexedCollection, the failure lands in the
            // catch and the method returns "" rather than the placeholder.
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            for(int i=0;i<iCards.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                String cardType=(String)kcoll.getDataValue("cardType");
                // With related false a card whose cardType is "02" is skipped; with true every
                // cardType passes.
                if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                    //卡/账号
                    String cardNo=(String)kcoll.getDataValue("cardNo");
                    //对应的账户
                    String accountType=(String)kcoll.getDataValue("accountType");
                    // Cards with accountType "03" are never listed here, whatever related says;
                    // getCardsByTypeAndPrefix is the builder that offers them.
                    if(accountType.equals("03"))
                        continue;
                    //卡开户机构
                    String openNode=(String)kcoll.getDataValue("cardOpenNode");
                    //卡状态
                    String cardStatus=(String)kcoll.getDataValue("cardStatus");
                    //卡种
                    String cardCategory=(String)kcoll.getDataValue("cardCategory");
                    //卡产品号
                    String cardSeries=(String)kcoll.getDataValue("cardSeries"); 
                    //卡/账号别名
                    String cardAlias=toHtmlText(nvl((String)kcoll.getDataValue("cardAlias"),""));
                    // 以下属性供连带功能使用
                    optionList.append("<option value='");
                    optionList.append(cardNo).append("|");
                    optionList.append(accountType).append("|");
                    optionList.append(cardType).append("|");
                    optionList.append(openNode).append("|");
                    optionList.append(cardStatus).append("|");
                    
                    optionList.append(cardCategory).append("|");
                    optionList.append(cardSeries);                    
                    optionList.append("'>");                    
                    // isProtected is read once before the loop, so every option in one list is
                    // either masked or plain.
                    optionList.append(protectAcc(cardNo,isProtected));
                    // The bracketed alias is added only when the trimmed alias is non-empty, so a
                    // card without an alias shows just its number.
                    if(!cardAlias.trim().equalsIgnoreCase(""))
                        optionList.append("[").append(cardAlias).append("]");
                    optionList.append("</option>");
                }
            }
            // The placeholder keeps the select from being empty; it has no value attribute.
            if (optionList.length()==0||optionList.equals(""))
                optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            // Any failure, such as a missing field, is logged through the inherited log and the
            // caller gets an empty string, not a partial list.
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    
    /**
     * 取出iCardInfo所有cardNo（包括总分卡）
     * @return cardNo字符串
     */
    public String getCards() {
        // Includes cards whose cardType is "02".
        return getCards(true);
    }
    
    /**
     * 取出iCardInfo同一账户类型的所有cardNo(包括总分卡)
     * @param type 账户类型
     * @return cardNo字符串
     */
    public String getCardsByType(String type) {
        // Includes cards whose cardType is "02".
        return getCardsByType(type, true);
    }
    /**
     * 取出iCardInfo同一账户类型的所有cardNo
     * @param type 账户类型
     * @return cardNo字符串
     */
    public String getCardsByType(String type,boolean related) {
        // Uses the same option format as getCards but keeps only cards whose accountType equals
        // type exactly and case-sensitively, so "01" and "1" differ. There is no fixed exclusion
        // of "03" here, so passing "03" lists those cards. A null type matches nothing, because
        // String.equals(null) is false, and the result is the placeholder.
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            for(int i=0;i<iCards.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                //账户类型
                String accountType = (String)kcoll.getDataValue("accountType");
                if(accountType.equals(type)){
                    String cardType=(String)kcoll.getDataValue("cardType");
                    if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                        //卡/账号
                        String cardNo=(String)kcoll.getDataValue("cardNo");
                        //卡开户机构
                        String openNode=(String)kcoll.getDataValue("cardOpenNode");
                        //卡状态
                        String cardStatus=(String)kcoll.getDataValue("cardStatus");
                        //卡种
                        String cardCategory=(String)kcoll.getDataValue("cardCategory");
                        //卡产品号
                        String cardSeries=(String)kcoll.getDataValue("cardSeries"); 
                        //卡/账号别名
                        String cardAlias=toHtmlText(nvl((String)kcoll.getDataValue("cardAlias"),""));

                        // 以下属性供连带功能使用
                        optionList.append("<option value='");
                        optionList.append(cardNo).append("|");
                        optionList.append(accountType).append("|");
                        optionList.append(cardType).append("|");
                        optionList.append(openNode).append("|");
                        optionList.append(cardStatus).append("|");
                        
                        optionList.append(cardCategory).append("|");
                        optionList.append(cardSeries);                    
                        optionList.append("'>");                    
                        optionList.append(protectAcc(cardNo,isProtected));
                        if(!cardAlias.trim().equalsIgnoreCase(""))
                            optionList.append("[").append(cardAlias).append("]");
                        optionList.append("</option>");
                    }
                }
            }
            if(optionList.length()==0||optionList.equals(""))
            	optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    
    /**
     * 判断是否超级贷记卡
     */
    public boolean isSuperCreditCard(String accountNo) {
    	// The prefix list comes from the application display setting PB_SUPER_CREDIT_BIN; the
    	// default "0" means no list, and then no card counts as super credit.
    	String prefix = PBStandard.getAppDisplay("PB_SUPER_CREDIT_BIN", "0");
    	if("0".equals(prefix))
    		return false;
    	// The setting is split on "|" and each piece is tried as a prefix; with "12|34", a number
    	// starting 1234 matches the first piece and one starting 3499 matches the second. The
    	// first match returns true.
    	String[] binArray = prefix.split("\\|");
    	for (int i=0; i<binArray.length; i++) {
    		String bin = binArray[i];
    		if(accountNo.startsWith(bin)) {
    			return true;
    		}
    	}
    	return false;
    }
    /**
     * 取出iCardInfo同一账户类型、同一超级贷记卡类型的所有cardNo
     * @return cardNo字符串
     */
    public String getCardsByTypeAndPrefix(boolean flag, boolean typeFlag) {
        // Lists cards for credit card pickers. With typeFlag true every accountType is considered;
        // with false only "03". Cards of type "03" are then split by isSuperCreditCard: flag true
        // keeps only super credit cards and flag false keeps only the others. Cards of other types
        // pass without a prefix test, and this builder applies no cardType "02" filter.
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            for(int i=0;i<iCards.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                //账户类型
                String accountType = (String)kcoll.getDataValue("accountType");
                if(typeFlag || "03".equals(accountType)) {
                    //卡类型
                    String cardType=(String)kcoll.getDataValue("cardType");
                    //卡/账号
                    String cardNo = (String)kcoll.getDataValue("cardNo");
                    // 账户是"03" 即为贷记卡
                    if("03".equals(accountType) && !(flag?isSuperCreditCard(cardNo):(!isSuperCreditCard(cardNo)))) {
            			continue;
            		}
                    //卡开户机构
                    String openNode=(String)kcoll.getDataValue("cardOpenNode");
                    //卡状态
                    String cardStatus=(String)kcoll.getDataValue("cardStatus");
                    //卡种
                    String cardCategory=(String)kcoll.getDataValue("cardCategory");
                    //卡产品号
                    String cardSeries=(String)kcoll.getDataValue("cardSeries"); 
                    //卡/账号别名
                    String cardAlias=toHtmlText(nvl(kcoll.getDataValue("cardAlias"),""));

                    // 以下属性供连带功能使用
                    optionList.append("<option value='");
                    optionList.append(cardNo).append("|");
                    optionList.append(accountType).append("|");
                    optionList.append(cardType).append("|");
                    optionList.append(openNode).append("|");
                    optionList.append(cardStatus).append("|");
                    
                    optionList.append(cardCategory).append("|");
                    optionList.append(cardSeries);                    
                    optionList.append("'>");                    
                    optionList.append(protectAcc(cardNo,isProtected));
                    if(!cardAlias.trim().equalsIgnoreCase(""))
                        optionList.append("[").append(cardAlias).append("]");
                    optionList.append("</option>");
                }
            }
            if(optionList.length()==0||optionList.equals(""))
            	optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    
    /**
     * 取出iCardInfo与cardFlag==value,同一账户类型的所有cardNo
     * @param type 账户类型
     * @return cardNo字符串
     */
    public String getPayCardsByType(String type,String payType) {
        // Includes cards whose cardType is "02".
        return getPayCardsByType(type, payType, true);
    }
    public String getPayCardsByType(String type,String payType,boolean related) {
        // type and payType are both "|" lists. The outer loop follows the order of type, so with
        // "01|02" every "01" card is written before any "02" card. Within a type, a card is kept
        // when its cardFlag2 equals one of the payType pieces, and a payType list that repeats a
        // value writes the same card once per repeat. The empty placeholder here carries the value
        // 'nocard', while the other builders' placeholders have no value attribute.
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
             String[] typeArr = type.split("\\|");
             String[] payTypeArr = payType.split("\\|");
             for(int n=0;n<typeArr.length;n++){
            	 String valueone = typeArr[n];
                     for(int i=0;i<iCards.size();i++){
                    	 KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                    	 //账户类型
                    	 String accountType = (String)kcoll.getDataValue("accountType");
                     
                         if(accountType.equals(valueone)){
                        	  String cardType=(String)kcoll.getDataValue("cardType");
                         	 if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                         		//卡/账号
                                 String cardNo=(String)kcoll.getDataValue("cardNo");
                     
                                 //卡开户机构
                                 String openNode=(String)kcoll.getDataValue("cardOpenNode");
                                 //卡状态
                                 String cardStatus=(String)kcoll.getDataValue("cardStatus");
                                 //卡种
                                 String cardCategory=(String)kcoll.getDataValue("cardCategory");
                                 //卡产品号
                                 String cardSeries=(String)kcoll.getDataValue("cardSeries"); 
                                 //卡/账号别名
                                 String cardAlias=toHtmlText(nvl(kcoll.getDataValue("cardAlias")));
                                 
                                 // cardFlag2 is the field the payType pieces are compared with;
                                 // the comparison calls equals on it, so every card of a listed
                                 // type needs this field for the call to finish.
                                 String payFlag = (String)kcoll.getDataValue("cardFlag2");
                          
                                 for(int x=0;x<payTypeArr.length;x++){
                    	   	     String payTypeOne = payTypeArr[x];
                    	   	     if(payFlag.equals(payTypeOne)){
                                    // 以下属性供连带功能使用
                                    optionList.append("<option value='");
                                    optionList.append(cardNo).append("|");
                                    optionList.append(accountType).append("|");
                                    optionList.append(cardType).append("|");
                                    optionList.append(openNode).append("|");
                                    optionList.append(cardStatus).append("|");
                                    
                                    optionList.append(cardCategory).append("|");
                                    optionList.append(cardSeries);                    
                                    optionList.append("'>");                    
                                    optionList.append(protectAcc(cardNo,isProtected));
                                    if(!cardAlias.trim().equalsIgnoreCase(""))
                                        optionList.append("[").append(cardAlias).append("]");
                                    optionList.append("</option>");
                    	   	     }
                                 }       	 
                            }
                        }   
                    }
              
             }
            if(optionList.length()==0||optionList.equals(""))
                optionList.append("<option value='nocard'>没有您需要的卡/账号</option>");
            
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    /**
     * 取出当前时间加上月份参数后的时间
     * @param limit 要增加的月份数
     * @param timeFormat 输出的时间格式
     * @return 格式化后的时间字符串
     */
    public String getDifferentMonth(int limit, String timeFormat) {
        // A null format falls back to yyyyMMddHHmmss, fourteen digits with no separators.
        if(timeFormat == null) timeFormat = "yyyyMMddHHmmss";
        //取当前时间
        GregorianCalendar dateSubtrahend = (GregorianCalendar)Calendar.getInstance();
        // Calendar.add carries into the year and clamps the day. Adding 1 to the 31st of a month
        // that is followed by a 30-day month lands on the 30th, and a negative limit moves
        // backwards.
        dateSubtrahend.add(GregorianCalendar.MONTH,limit);
        //日期格式
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        return sdf.format(dateSubtrahend.getTime());
    }
    /**
     * 根据参数取出与其相符合的iCardInfo所有cardNo
     * @return cardNo字符串
     */
    public String getCardsByOption(String value, String option){
        // Includes cards whose cardType is "02".
        return getCardsByOption(value, option, true);
    }
    
    /**
     * 根据参数取出与其相符合的iCardInfo所有cardNo
     * @return cardNo字符串
     */
    public String getCardsByOption(String value, String option, boolean related){
        // option names the card field to test and value is the exact string it must equal; option
        // "cardFlag2" with value "1" keeps cards whose cardFlag2 is "1". The output format matches
        // getCards, but accountType "03" is not excluded here.
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            for(int i=0;i<iCards.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                // The field is read by the name passed in, and equals is called on it, so option
                // should name a field present on every card entry.
                String cardFlag2Value = (String)kcoll.getDataValue(option);
                if(cardFlag2Value.equals(value)){
                    String cardType=(String)kcoll.getDataValue("cardType");
                    if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                        //卡/账号
                        String cardNo=(String)kcoll.getDataValue("cardNo");
                        //对应的账户
                        String accountType=(String)kcoll.getDataValue("accountType");
                        //卡开户机构
                        String openNode=(String)kcoll.getDataValue("cardOpenNode");
                        //卡状态
                        String cardStatus=(String)kcoll.getDataValue("cardStatus");
                        //卡种
                        String cardCategory=(String)kcoll.getDataValue("cardCategory");
                        //卡产品号
                        String cardSeries=(String)kcoll.getDataValue("cardSeries"); 
                        //卡/账号别名
                        String cardAlias=toHtmlText(nvl((String)kcoll.getDataValue("cardAlias"),""));
                        // 以下属性供连带功能使用
                        optionList.append("<option value='");
                        optionList.append(cardNo).append("|");
                        optionList.append(accountType).append("|");
                        optionList.append(cardType).append("|");
                        optionList.append(openNode).append("|");
                        optionList.append(cardStatus).append("|");
                        
                        optionList.append(cardCategory).append("|");
                        optionList.append(cardSeries);                    
                        optionList.append("'>");                    
                        optionList.append(protectAcc(cardNo,isProtected));
                        if(!cardAlias.trim().equalsIgnoreCase(""))
                            optionList.append("[").append(cardAlias).append("]");
                        optionList.append("</option>");
                    }
                }
            }
            if (optionList.length()==0||optionList.equals(""))
                optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    public String getCardNoByFlag(String value, String option){
        // Includes cards whose cardType is "02".
        return getCardNoByFlag(value, option, true);
    }
    public String getCardNoByFlag(String value, String option, boolean related){
        // Returns the cardNo of the last card whose option field equals value, because the loop
        // overwrites and never stops early; with two matches the second number is returned. No
        // match gives "". After a logged exception, whatever number was found before it is
        // returned.
        String cardNo = "";
        try {
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            for(int i=0;i<iCards.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                String cardFlag2Value = (String)kcoll.getDataValue(option);
                if(cardFlag2Value.equals(value)){
                    String cardType=(String)kcoll.getDataValue("cardType");
                    if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                        //卡/账号
                        cardNo = (String)kcoll.getDataValue("cardNo");
                    }
                }
            }
        } catch (Exception e) {
            this.log(e);                      
        }
        return cardNo;
    }

    public String getCardTypeByFlag(String value, String option){
        // Includes cards whose cardType is "02".
        return getCardTypeByFlag(value, option, true);
    }
    public String getCardTypeByFlag(String value, String option, boolean related){
        // Returns the accountType of the last card whose option field equals value, with the same
        // last-match-wins rule as getCardNoByFlag; "" means no match.
        String cardType = "";
        try {
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            for(int i=0;i<iCards.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                String cardFlag2Value = (String)kcoll.getDataValue(option);
                if(cardFlag2Value.equals(value)){
                    String cardTypeValue=(String)kcoll.getDataValue("cardType");
                    if (related || !RELATED_ACCOUNT_FLAG.equals(cardTypeValue)) {
                        //对应的账户类型
                        cardType = (String)kcoll.getDataValue("accountType");
                    }
                }
            }
        } catch (Exception e) {
            this.log(e);                      
        }
        return cardType;
    }
    /**
     * 根据参数取出与其相符合的iCardInfo所有cardNo
     * @return cardNo字符串
     */
    public String getCardsByOptions(String value, String options){
        // Includes cards whose cardType is "02".
        return getCardsByOptions(value, options, true);
    }
    /**
     * 根据参数取出与其相符合的iCardInfo所有cardNo
     * @return cardNo字符串
     */
    public String getCardsByOptions(String value, String options, boolean related){
        // value is a "|" list, tried in order against the one field named by options. With value
        // "1|2", all cards whose field is "1" come first and then those with "2"; a repeated piece
        // repeats its cards.
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            // String.split drops trailing empty pieces, so "1|" behaves like "1", while "" still
            // gives one empty piece that matches cards whose field is "".
            String[] valueArr = value.split("\\|");
            for(int n=0;n<valueArr.length;n++){ 
                String valueone = valueArr[n];
                for(int i=0;i<iCards.size();i++){
                    KeyedCollection kcoll = (KeyedCollection)iCards.getElementAt(i);
                    String cardFlag2Value = (String)kcoll.getDataValue(options);
                    if(cardFlag2Value.equals(valueone)){
                        String cardType=(String)kcoll.getDataValue("cardType");
                        if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                            //卡/账号
                            String cardNo=(String)kcoll.getDataValue("cardNo");
                            //对应的账户
                            String accountType=(String)kcoll.getDataValue("accountType");
                            //卡开户机构
                            String openNode=(String)kcoll.getDataValue("cardOpenNode");
                            //卡状态
                            String cardStatus=(String)kcoll.getDataValue("cardStatus");
                            //卡种
                            String cardCategory=(String)kcoll.getDataValue("cardCategory");
                            //卡产品号
                            String cardSeries=(String)kcoll.getDataValue("cardSeries"); 
                            //卡/账号别名
                            String cardAlias=toHtmlText(nvl(kcoll.getDataValue("cardAlias"),""));
                            // 以下属性供连带功能使用
                            optionList.append("<option value='");
                            optionList.append(cardNo).append("|");
                            optionList.append(accountType).append("|");
                            optionList.append(cardType).append("|");
                            optionList.append(openNode).append("|");
                            optionList.append(cardStatus).append("|");
                            
                            optionList.append(cardCategory).append("|");
                            optionList.append(cardSeries);                    
                            optionList.append("'>");                    
                            optionList.append(protectAcc(cardNo,isProtected));
                            if(!cardAlias.trim().equalsIgnoreCase(""))
                                optionList.append("[").append(cardAlias).append("]");
                            optionList.append("</option>");
                        }
                    }
                }
            }
            if (optionList.length()==0||optionList.equals(""))
                optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    /**
     * 通过账户类型iAccountInfo取出与其相对应的所有cardNo(包括总分卡)
     * @param type 账户类型
     * @return cardNo字符串
     */
    public String getCardsByAccountType(String type) {
        // Includes cards whose cardType is "02".
        return getCardsByAccountType(type, true);
    }
    /**
     * 通过账户类型iAccountInfo取出与其相对应的所有cardNo
     * @param type 账户类型
     * @return cardNo字符串
     */
    public String getCardsByAccountType(String type, boolean related) {
        // Selects through iAccountInfo rather than iCardInfo. For each account whose
        // session_accountType equals type, it finds the card with the same cardNo in iCardInfo and
        // writes one option for it. The map remembers numbers already written, so a card linked to
        // several matching accounts appears once, in the order of its first account. The value
        // fields come from the card entry, except the leading number, which is the account's
        // cardNo and equal to it by the match.
        StringBuffer optionList = new StringBuffer();
        HashMap map = new HashMap();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iCards = (IndexedCollection)this.getSessionContext()
                    .get("iCardInfo");
            IndexedCollection iAccounts = (IndexedCollection)this.getSessionContext()
                    .get("iAccountInfo");
            for(int i=0;i<iAccounts.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iAccounts.getElementAt(i);
                String accountType = (String)kcoll.getDataValue("session_accountType");
                if(accountType.equals(type)){
                    //根据账号取出卡号
                    String cardNo=(String)kcoll.getDataValue("cardNo");
                    for(int k=0;k<iCards.size();k++){
                        KeyedCollection kcollcard = (KeyedCollection)iCards.getElementAt(k);
                        String cardType=(String)kcollcard.getDataValue("cardType");
                        if (related || !RELATED_ACCOUNT_FLAG.equals(cardType)) {
                            String cardNoc=(String)kcollcard.getDataValue("cardNo");
                            // The number match ties the card to this account, and containsKey
                            // stops a second option for a card already written.
                            if (cardNoc.equals(cardNo) && !map.containsKey(cardNoc))
                            {
                                map.put(cardNoc,cardNoc);
                                //对应的账户
                                String accountTypec=(String)kcollcard.getDataValue("accountType");
                                //卡开户机构
                                String openNode=(String)kcollcard.getDataValue("cardOpenNode");
                                //卡状态
                                String cardStatus=(String)kcollcard.getDataValue("cardStatus");
                                //卡种
                                String cardCategory=(String)kcollcard.getDataValue("cardCategory");
                                //卡产品号
                                String cardSeries=(String)kcollcard.getDataValue("cardSeries"); 
                                //卡/账号别名
                                String cardAlias=toHtmlText(nvl(kcollcard.getDataValue("cardAlias"),""));
                                // 以下属性供连带功能使用
                                optionList.append("<option value='");
                                optionList.append(cardNo).append("|");
                                optionList.append(accountTypec).append("|");
                                optionList.append(cardType).append("|");
                                optionList.append(openNode).append("|");
                                optionList.append(cardStatus).append("|");
                                
                                optionList.append(cardCategory).append("|");
                                optionList.append(cardSeries);                    
                                optionList.append("'>");                    
                                optionList.append(protectAcc(cardNo,isProtected));
                                if(!cardAlias.trim().equalsIgnoreCase(""))
                                    optionList.append("[").append(cardAlias).append("]");
                                optionList.append("</option>");
                            } 
                        }
                    }
                }
            }
            // This builder's placeholder text differs from the other card lists' placeholder.
            if (optionList.length()==0||optionList.equals(""))
                optionList.append("<option>无相应卡或账户</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }

    /**
     * 取出iAccountInfo所有accountNo(session)
     * @return accountNo字符串
     */
    public String getAccounts() {
        // Builds options from iAccountInfo with a three-segment value
        // accountNo|accountType|openNode and applies no filter. Unlike the card builders, the
        // alias is always bracketed, so an account without an alias shows its masked number
        // followed by [].
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iAccounts = (IndexedCollection)this.getSessionContext()
                    .get("iAccountInfo");
            for(int i=0;i<iAccounts.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iAccounts.getElementAt(i);
                //账户，即账号
                String accountNo = (String)kcoll.getDataValue("session_accountNo");
                //对应的账户类型
                String accountType=(String)kcoll.getDataValue("session_accountType");
                //卡开户机构
                String openNode=(String)kcoll.getDataValue("session_accountOpenNode");
                //卡/账号别名
                String accountAlias=toHtmlText(nvl((String)kcoll.getDataValue("accountAlias"),""));
                // 以下属性供连带功能使用
                    optionList.append("<option value='");
                    optionList.append(accountNo).append("|");
                    optionList.append(accountType).append("|");
                    optionList.append(openNode);           
                    optionList.append("'>");                
                    optionList.append(protectAcc(accountNo,isProtected));
                    optionList.append("[").append(accountAlias).append("]");
                    optionList.append("</option>");
            }
            if(optionList.length()==0||optionList.equals(""))
            	optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    
    /**
     * 根据输入的卡号参数取出与其相符合的iAccountInfo所有accountNo
     * @return accountNo字符串
     */
    public String getAccountsByCard(String card) {
        // Keeps accounts whose cardNo equals card, ignoring case. An account without a cardNo is
        // turned into "" first, so it never matches a non-empty card. The value has four segments,
        // accountNo|1|accountType|openNode, with a literal "1" second, so it splits differently
        // from getAccounts.
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iAccounts = (IndexedCollection)this.getSessionContext()
                    .get("iAccountInfo");
            for(int i=0;i<iAccounts.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iAccounts.getElementAt(i);
                String cardNoValue=(String)kcoll.getDataValue("cardNo");
                cardNoValue=nvl(cardNoValue,"");
                if(cardNoValue.equalsIgnoreCase(card)){
                    //账户，即账号
                    String accountNo = (String)kcoll.getDataValue("session_accountNo");
                    //对应的账户类型
                    String accountType=(String)kcoll.getDataValue("session_accountType");
                    //卡开户机构
                    String openNode=(String)kcoll.getDataValue("session_accountOpenNode");
                    //卡/账号别名
                    String accountAlias=toHtmlText(nvl((String)kcoll.getDataValue("accountAlias"),""));
                    // 以下属性供连带功能使用
                        optionList.append("<option value='");
                        optionList.append(accountNo).append("|");
                        optionList.append("1").append("|");
                        optionList.append(accountType).append("|");
                        optionList.append(openNode);           
                        optionList.append("'>");                
                        optionList.append(protectAcc(accountNo,isProtected));
                        optionList.append("[").append(accountAlias).append("]");
                        optionList.append("</option>");
                }
            }
            if(optionList.length()==0||optionList.equals(""))
            	optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
    
    /**
     * 根据输入的账户类型参数取出与其相符合的iAccountInfo所有accountNo
     * @return accountNo字符串
     */
    public String getAccountsByType(String type) {
        StringBuffer optionList = new StringBuffer();
        try {
            boolean isProtected = this.isProtected();
            IndexedCollection iAccounts = (IndexedCollection)this.getSessionContext()
                    .get("iAccountInfo");
            for(int i=0;i<iAccounts.size();i++){
                KeyedCollection kcoll = (KeyedCollection)iAccounts.getElementAt(i);
                String accountType=(String)kcoll.getDataValue("session_accountType");
                // A null type matches nothing, because equals(null) is false and the second test
                // is skipped. An empty type is refused by the second test even for accounts whose
                // type is "", so both cases give the placeholder.
                if(accountType.equals(type) && !type.equals("")){
                    //账户，即账号
                    String accountNo = (String)kcoll.getDataValue("session_accountNo");
                    //卡开户机构
                    String openNode=(String)kcoll.getDataValue("session_accountOpenNode");
                    //卡/账号别名
                    String accountAlias=toHtmlText(nvl((String)kcoll.getDataValue("accountAlias"),""));
                    // 以下属性供连带功能使用
                        optionList.append("<option value='");
                        optionList.append(accountNo).append("|");
                        optionList.append(accountType).append("|");
                        optionList.append(openNode);           
                        optionList.append("'>");                
                        optionList.append(protectAcc(accountNo,isProtected));
                        optionList.append("[").append(accountAlias).append("]");
                        optionList.append("</option>");
                }
            }
            if(optionList.length()==0||optionList.equals(""))
            	optionList.append("<option>没有您需要的卡/账号</option>");
        } catch (Exception e) {
            this.log(e);                      
            return "";
        }
        return optionList.toString();
    }
	
    public String getBusinessName(String businessCode) {
        // An unknown code is returned as given; a known one shows its name translated through
        // getDisplayAt.
        LifeBusinessInfo business=PBStandard.getBusinessInfo(businessCode);
        if(business==null) return businessCode;
        return getDisplayAt(business.getName());
    }
    
    public String getButton(String buttonName, String jsFunction) {
        // Image button whose picture is images/<style>/button/button_<buttonName>.gif under the
        // web app path; with buttonName "ok" and no style set, the source ends
        // images/default/button/button_ok.gif. jsFunction goes into onClick followed by a
        // semicolon.
        String button = "<img id=\"" + buttonName + "\" onClick=\"" + jsFunction;
        button += ";\" style=\"cursor:hand\" src=\"" + this.getWebAppPath() + "images/";
        button += this.getUserStyle() + "/button/button_" + buttonName + ".gif\"/>";
        return button;
    }
    
    public String getButton(String buttonName, String displayName, String jsFunction) {
        // Plain input button labelled with displayName translated through getDisplayAt; buttonName
        // and jsFunction are inserted as given, with no escaping.
        String button = "<input type=\"button\" class=\"button_bg\" id=\"" + buttonName + "\" ";
        button += "value=\"" + getDisplayAt(displayName) + "\" onClick=\"" + jsFunction + "\"/>";
        return button;
    }
    public String getButton(String buttonName, String displayName, String jsFunction, String otherProperties) {
        // Same as the three-argument form, with otherProperties written verbatim before the
        // closing, so it should hold complete attributes such as disabled='disabled'.
        String button = "<input type=\"button\" class=\"button_bg\" id=\"" + buttonName + "\" ";
        button += "value=\"" + getDisplayAt(displayName) + "\" onClick=\"" + jsFunction + "\" ";
        button += otherProperties + "/>";
        return button;
		}
    
    public String getCSS() {
        // Goes through getCSSByName, so the user style sheet and any configured alternate sheets
        // are written.
        return getCSSByName("lianav3.css");
    }
    
    @Override
    public String getDisplayAt(String value) {
        String language;
        try {
            // Only an exception switches the language to "ZH_CN"; a null session_language is
            // passed to the lookup as is, whereas getCSSByName also maps null to "ZH_CN".
            language = (String)this.getSessionContext().getDataValue("session_language");
        } catch(Exception e) {
            language = "ZH_CN";
        }
        return LifeStandard.getResouceDisplayAt(value,language);
    }
    
	public String getImgPath() {
        // Image base path ending in a slash: the web app path, then images/, then the style
        // folder, such as images/default/ when no style is set.
        return this.getWebAppPath() + "images/" +  this.getUserStyle() + "/";
    }
	
	public String getUserStyle() {
		String userStyle;
		try {
		    // A failing lookup, including a value that is not a String, falls back through the
		    // catch; a null or empty value falls back through the check below.
		    userStyle = (String)this.getSessionContext().get(USER_STYLE_FIELD);
		} catch(Exception e) {
		    userStyle = DEFAULT_STYLE_PATH;
		}		
	    if(userStyle == null || userStyle.length() == 0) {
	    	userStyle = DEFAULT_STYLE_PATH;
	    }
	    return userStyle;
	}
	
	public String getUserFrame() {
	    // Unlike getUserStyle, only null falls back to main.jsp; an empty string is returned
	    // unchanged, and an exception from the session lookup reaches the caller.
	    String framePage = (String)this.getSessionContext().get(USER_FRAME_FIELD);
	    if(framePage == null) {
	    	framePage = DEFAULT_FRAME_PAGE;
	    }
	    return framePage;
	}
	/**
     * 转换整数或高精度为中文大写
     * 限定整数位数在 16位内, 可以含有小数位, 小数位只保留前两位
     */
    @Override
    public String getChineseCurrency(String aMoney) {
        try {
            // The Double parse only validates, and text it rejects returns the fixed message.
            // Parsable forms with other characters, such as -5 or 1e5, pass here and later return
            // "err".
            new Double(aMoney);
        } catch (NumberFormatException e) {
            return "Not a Formatted Float";
        }
        try {
            String result = "";
            String value = aMoney;
            int dotIndex;
            boolean bHasDot = false;

            // Without a dot the whole string is the integer part and afterDot is empty; with one,
            // afterDot keeps the dot, which the decimal step strips.
            if ((dotIndex = value.indexOf('.')) == -1) {
                dotIndex = value.length();
            } else {
                bHasDot = true;
            }
            String beforeDot = value.substring(0, dotIndex).trim();
            String afterDot = value.substring(dotIndex).toString();

            int len = beforeDot.length();

            // unit holds section markers from the right: 元 for the lowest four digits, then 万, 亿
            // and 万 again. k picks the section and j, from 0 to 3, the digit within it, and
            // subunit gives 拾, 佰 and 仟 for j 1 to 3. Sixteen digits fill all four sections; a
            // seventeenth indexes past unit and ends in the catch.
            char unit[] = { '元', '万', '亿', '万' };
            char subunit[] = { '拾', '佰', '仟' };
            int j = 0;
            int k = 0;
            // c holds the digit read just before; starting it at a non-zero '3' keeps the first
            // digit from being treated as following a zero.
            char c = '3';
            char zero = '零';

            // The result is built from right to left by prepending, starting with 元 so the lowest
            // section ends with it.
            result = unit[0] + result;

            // hasN tells whether the current section has a non-zero digit, oldHasN keeps that for
            // the section below, and allZero stays true only while every integer digit is 0.
            boolean oldHasN = false;
            boolean hasN = false;
            boolean allZero = true;

            for (int i = 0; i < len; i++) {
                // At each section boundary, if the finished section held only zeros, its unit is
                // removed when the new k is even. For 100000000 the empty 万 is dropped before 亿 is
                // added, giving 壹亿元整. 元 and 亿 are kept.
                if (j == 0 && i != 0) {
                    if (!hasN) {
                        if (k % 2 == 0)
                            result = result.substring(1);
                    } else {
                        // A 0 as the top digit of a finished section that had digits marks a gap
                        // across sections; 10005 becomes 壹万零伍元整.
                        if (c == '0')
                            result = zero + result; //跨节的零
                    }

                    result = unit[k] + result; //添加节

                    oldHasN = hasN;
                    hasN = false;
                }

                // Digits are read from the right, so i 0 is the units digit.
                char current = beforeDot.charAt(len - i - 1);
                // A 零 inside a section is added only when a non-zero digit follows zeros to its
                // right and the section already has a digit, so 1005 gives 壹仟零伍元 and 1000 gives
                // 壹仟元.
                if (c == '0' && current != c)
                    if (hasN) {
                        result = zero + result; //节内的零
                    }
                if (current != '0') {
                    if (j != 0)
                        result = subunit[j - 1] + result; //添加位

                    char dig = '0';

                    switch (current) {
                    case '1':
                        dig = '壹';
                        break;
                    case '2':
                        dig = '贰';
                        break;
                    case '3':
                        dig = '叁';
                        break;
                    case '4':
                        dig = '肆';
                        break;
                    case '5':
                        dig = '伍';
                        break;
                    case '6':
                        dig = '陆';
                        break;
                    case '7':
                        dig = '柒';
                        break;
                    case '8':
                        dig = '捌';
                        break;
                    case '9':
                        dig = '玖';
                        break;
                    default:
                        break;
                    }

                    // A character that passed the Double check but is not a digit, such as the
                    // sign in -5, leaves dig at '0' and returns "err".
                    if (dig == '0')
                        return "err";
                    hasN = true;
                    allZero = false;
                    result = dig + result; //添加数字
                }

                c = current;

                // After four digits j wraps to 0 and k moves on to the next section.
                j++;
                if (j == 4) {
                    k++;
                    j = 0;
                }
            }

            if (allZero) { //输入为0
                // An all-zero integer part, such as 0 or 000, becomes 零元.
                result = "零" + unit[0];
            } else {
                //去掉数字最前面的零
                int leadingUnits = 0;
                // Units can be left at the front when the top section, and possibly the one below
                // it, held only zeros, which happens with leading zeros in the input. leadingUnits strips
                // those units, then a remaining leading 零 is dropped.
                if (!hasN) {
                    leadingUnits++;
                    if (!oldHasN)
                        leadingUnits++;
                }
                if (leadingUnits != 0) {

                    // For 00001 the top section holds only zeros, so the 万 prepended for it is cut
                    // here, leaving 零壹元; the check below then drops the 零, and the result is 壹元整.
                    result = result.substring(leadingUnits);
                }
                if (result.charAt(0) == zero)
                    result = result.substring(1);
            }

            if (bHasDot) { //含有小数
                // The dot is removed and only the first two decimal digits are read, a single
                // digit being padded with 0. A trailing dot with nothing after it, as in 12.,
                // fails at charAt(0) and ends as "input error".
                afterDot = afterDot.substring(1).trim();
                len = afterDot.length();
                char corn[] = new char[2];
                char cornunit[] = { '角', '分' };
                char dig = '0';
                corn[0] = afterDot.charAt(0);
                if (len > 1) {
                    corn[1] = afterDot.charAt(1);
                } else {
                    corn[1] = '0';
                }
                // Two zero decimals mean a whole amount, so 12.00 returns 壹拾贰元整.
                if (corn[0] == '0' && corn[1] == '0') {
                    result = result + '整';
                    return result;
                } else {

                    // For amounts under one yuan the 零元 is discarded so the result starts with the
                    // jiao or fen part; 0.5 yields 伍角零分.
                    if (allZero)
                        result = "";
                    for (int i = 0; i < 2; i++) {
                        char curchar = corn[i];
                        switch (curchar) {
                        case '0':
                            dig = zero;
                            break;
                        case '1':
                            dig = '壹';
                            break;
                        case '2':
                            dig = '贰';
                            break;
                        case '3':
                            dig = '叁';
                            break;
                        case '4':
                            dig = '肆';
                            break;
                        case '5':
                            dig = '伍';
                            break;
                        case '6':
                            dig = '陆';
                            break;
                        case '7':
                            dig = '柒';
                            break;
                        case '8':
                            dig = '捌';
                            break;
                        case '9':
                            dig = '玖';
                            break;
                        default:
                            break;
                        }

                        if (dig == '0')
                            return "err";
                        result = result + dig;
                        // A zero jiao digit leaves 零 without 角, so 12.05 gives 壹拾贰元零伍分; when the
                        // integer part was zero that 零 is cleared too, so 0.05 gives 伍分.
                        if (i == 0) {
                            if (curchar != '0')
                                result = result + cornunit[0];
                            else {
                                if (allZero)
                                    result = "";
                            }
                        }

                        // The second digit always receives 分, even when it is 0, so 12.30 ends
                        // 叁角零分.
                        if (i == 1)
                            result = result + cornunit[1];

                    }
                }
            } else {
                // Input without a dot ends in 整, so 100 gives 壹佰元整.
                result = result + '整';
            }

            return result;
        } catch (Exception e) {
            // Any runtime failure in the conversion, such as more than sixteen integer digits,
            // returns this message instead of throwing.
            return "input error";
        }
    }
    /**
     * 截取sql的resutset产生的栈式结果集
     * @param icoll 原IndexedCollection
     * @param beginIndex int
     * @param pageShowNum int
     */
    public void subList(IndexedCollection icoll, int beginIndex, int pageShowNum) {
        // Trims the collection in place; beginIndex is 1-based. It removes beginIndex-1 entries
        // from the front, then keeps only the first pageShowNum. With 30 entries, beginIndex 11
        // and pageShowNum 10, ten removals leave entries 11 to 30 and ten more leave 11 to 20.
        // beginIndex 0 acts like 1; a negative value throws before anything is removed.
        if (beginIndex < 0) {
            throw new IndexOutOfBoundsException(
                    "IColl index out of range: " + beginIndex);
        }
        //从当前页向首页循环除去记录
        for (int i = 0; i < beginIndex - 1; i++) {
            icoll.removeElementAt(0);
        }
        int size = icoll.size();
        //从记录末向首循环除去记录
        for (int i = pageShowNum; i < size; i++) {
            // Removal stays at index pageShowNum because later entries shift down after each
            // removal, and size is read once beforehand so the count stays fixed; a collection no
            // longer than pageShowNum is left as it is.
            icoll.removeElementAt(pageShowNum);
        }
    }
    /**
     * 取得屏蔽字符串
     * @param sum int
     * @param sign String
     * @return String
     */
    public String getShieldString(int sum, String sign) {
        // Repeats sign sum times; zero or a negative sum gives "". protectAcc uses it with "*".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sum; i++) {
            sb.append(sign);
        }
        return sb.toString();
    }
    private static String toHtmlText(String text) {
        // Escapes the five HTML-special characters, so a&b'c becomes a&amp;b&#39;c; null stays
        // null.
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
    private String protectAcc(String accountNo) {
        // Masks by length. Above 10 characters it keeps the first 6 and the last 4 and stars the
        // middle, so a 16-digit number shows 6 stars. From 5 to 10 characters it stars all but the
        // last 4, so 12345678 becomes ****5678. Four or fewer characters, null and "" come back
        // unchanged, and every result is as long as its input.
        if (null == accountNo || "".equals(accountNo))
            return accountNo;
        StringBuffer sb = new StringBuffer();
        int length = accountNo.length();
        if (10 < length) {
            sb.append(accountNo.substring(0, 6));
            sb.append(getShieldString(length - 10, "*"));
            sb.append(accountNo.substring(length - 4));
            return sb.toString();
        } else if (4 < length && length <= 10) {
            sb.append(getShieldString(length - 4, "*"));
            sb.append(accountNo.substring(length - 4));
            return sb.toString();
        } else {
            return accountNo;
        }
    }

    public boolean isProtected() {
        // Protection is on only when session_accountProtection holds the String "1"; any other
        // value, or none, leaves numbers plain.
        return "1".equals(this.getSessionContext().get(
                "session_accountProtection"));
    }

    public String protectAcc(String accountNo, boolean isProtected) {
        // Lets loops pass in a flag read once instead of reading the session for every number.
        if (isProtected)
            return protectAcc(accountNo);
        else
            return accountNo;
    }

    public String getProtectAcc(String accountNo) {
        // Single-number form that reads the session flag itself.
        return protectAcc(accountNo, isProtected());
    }

    /**
     * 格式化账号型字符串,四位一逗号
     * @param accountNo String
     * @return 格式化后的账号字符串
     */
    public String getFmtAcc(String accountNo){
        // Inserts a comma after every four characters from the left, with none at the end. num
        // counts the commas, one fewer than the groups when the length is a multiple of 4. Each
        // insert lands at 5i-1 because every earlier comma shifts positions by one, so 123456789
        // becomes 1234,5678,9 and 12345678 becomes 1234,5678.
        if (null == accountNo || "".equals(accountNo))
            return accountNo;
        int remainder = accountNo.length() % 4;
        int num = accountNo.length() / 4;
        num = (remainder == 0) ? num - 1 : num;
        StringBuffer sb = new StringBuffer(accountNo);
        //由前向后添加分节符
        int sit;
        for (int i = 1; i <= num; i++) {
            sit = (i << 2) + i -1;
            sb.insert(sit,',');
        }

        return sb.toString();
    }
    public String getBusinessCode() {
    	// currentBusinessCode in the session names the current business for getAction, getPosition
    	// and the menu location builders; it may be null.
    	return (String)this.getSessionContext().get("currentBusinessCode");
    }
    public String getAction() {
    	// Action of the current business, or the business code itself when there is no task info
    	// for it.
    	return getBusinessAction(getBusinessCode());
    }
    public String getActionBusinessCode(String action) {
		return PBStandard.getActionBusinessCode(action);
	}
    public String getBusinessAction(String businessCode) {
    	TaskInfo result = PBStandard.getTaskInfo(businessCode);
    	// A code without task info is returned as the action.
    	if(result==null) return businessCode;
    	return result.getAction();
    }

    /**
     * This builds the trail from the top group down to the current business, joined by " &gt; ",
     * with the business name in bold. Group names go through getDisplayAt. The walk stops at the
     * first parent whose id is null, and that node is not shown. With groups A above B the result
     * reads "A &gt; B &gt; <b>name</b>".
     */
    public String getPosition() {
		String businessCode = getBusinessCode();
        if (businessCode == null)
            return "";
		StringBuffer result = new StringBuffer();
		TaskInfo taskInfo = PBStandard.getTaskInfo(businessCode);
		// A code outside the task tree gives no breadcrumb at all.
		if (taskInfo == null)
			return "";
		result.append("<b>").append(getBusinessName(businessCode)).append("</b>");
		TaskGroup parent = taskInfo.getParent();
		while(parent != null && parent.getId() != null) {
			// Each insert at 0 goes before the existing text, so the separator and then the name
			// are placed in front; walking upward leaves the top group first.
			result.insert(0, " &gt; ").insert(0, getDisplayAt(parent.getName()));
			parent = parent.getParent();
		}
		result.insert(0, "<div class=\"current_position\">" + getDisplayAt("当前位置") + "：");
		result.append("</div>");
		return result.toString();
	}

	public String getMenuLocation() {
		return getMenuLocation(true);
	}

	public String getMenuLocation(boolean hasLink) {
        // Builds the same trail as getPosition, but as spans inside a dqwz div. Group names are
        // written without translation, and the business name is optionally a link that calls
        // parent.doTranDispatch with the current action. Any exception, including one from a code
        // without task info, gives "".
        StringBuffer result = new StringBuffer();
        String businessCode = getBusinessCode();
        try { 
            if (businessCode == null || "".equals(businessCode))
                return "";
            PBTaskInfo taskInfo = PBStandard
                    .getTaskInfo(businessCode);
            TaskGroup parent = taskInfo.getParent();
            if (hasLink) {
                result.append("<span class='step_menu_item'>");
                result.append("<a href='javascript:void(0);' target='_top' onclick=\"javascript:parent.doTranDispatch('");
                result.append(getAction());
                result.append("')\">");
                result.append(getBusinessName(businessCode));
                result.append("</a></span>\r\n");
            } else {
                result.append("<span class='step_menu_item'>");
                result.append(getBusinessName(businessCode));
                result.append("</span>\r\n");
            }
            // Walks up to the first group whose id is null, which is not shown; each span goes in
            // at 0, so the topmost group ends up first.
            while (parent.getId() != null) {
                result.insert(0, "<span class='step_menu_item'>"
                        + parent.getName() + "</span>\r\n");
                parent = parent.getParent();
            }
            // The title is inserted last so it sits in front of all items.
            result.insert(0, "<div class='dqwz'>\r\n"
                    + "<span class='step_menu_title'>" + getDisplayAt("当前位置")
                    + ":</span>\r\n");
            result.append("</div>");
        } catch (Exception e) {
            return "";
        }
		return result.toString();
	}
	
	public String getMenuLocation(String menuNameList, boolean hasLink) {
		StringBuffer menuLocationBuffer = new StringBuffer();
		try {
		    // menuNameList is a "|" list of names written as given; the last one stands for the
		    // current business and may be linked. For "A|B|C" with hasLink false, the result is
		    // the title followed by spans A, B and C.
		    menuLocationBuffer.append("<div class='dqwz'>\r\n")
		    .append("<span class='step_menu_title'>" + getDisplayAt("当前位置") + ":</span>\r\n");
		    // The regex accepts only spaces and pipes, so null, "" and " | " produce the title
		    // alone.
		    if(null != menuNameList && !menuNameList.matches("^[ \\| ]*$")){
		    	// 注意|这个字符在使用前先转义一遍!!
	            String[] strs = menuNameList.toString().split("\\|");
	            // split drops trailing empty pieces, so "A|B|" gives A and B with B as the last
	            // item, while a leading "|" keeps an empty first span.
	            int len = strs.length;
	            for (int i = 0; i < len - 1; i++) {
	                menuLocationBuffer.append("<span class='step_menu_item'>")
	                        .append(strs[i]).append("</span>").append("\r\n");
	            }
	            if (hasLink) {
	                // The link target comes from the session's current business code, not from the
	                // names in the list.
	                String businessCode = getBusinessCode();
	                menuLocationBuffer.append("<span class='step_menu_item' > ")
	                        .append("<a href='javascript:void(0);' target='_top' onclick=\"javascript:parent.doTranDispatch('")
	                        .append(getBusinessAction(businessCode))
	                        .append("')\">").append(strs[len - 1]).append("</a>")
	                        .append("</span>\r\n");
	            } else {
	                menuLocationBuffer.append("<span class='step_menu_item'>")
	                        .append(strs[len - 1]).append("</span>\r\n");
	            }
            }
		    menuLocationBuffer.append("\r\n</div>");
		} catch(Exception e){
			return "";
		}
		return menuLocationBuffer.toString();
	}
	
	/**
	 * 从Context中获取指定名称的值。如果值是String型时，返回。
	 */
	public String getContextStrParam(String name) {
		try {
			// A lookup that throws, or a value that is not a String, gives "".
			return (String)this.getContext().getDataValue(name);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取user是的风格路径
	 */
	public String getNav9CSS() {
		StringBuffer sb = new StringBuffer();
		// A single nav9.css link under the user's style folder, with no alternate sheets, unlike
		// getCSSByName.
		sb.append("<link href='").append(this.getWebAppPath()).append("css/").append(this.getUserStyle()).append("/nav9.css' ");
	    sb.append("rel='stylesheet' type='text/css' />\r\n");
		return sb.toString();
	}
	
	/**
	 * Tab markup gathered by setLabelTag; it stays on this instance until getLabelTageArea writes
	 * it out and clears it, so the set calls and the get must use the same object, in that order.
	 */
	private StringBuffer labelTageBuffer = null;
	
	public PBJspContextServices setLabelTag(String name) {
		// Focused tab with no onclick.
		return setLabelTag(name, true, "");
	}

	public PBJspContextServices setLabelTag(String name, String onclick) {
		// Unfocused tab that runs onclick when clicked.
		return setLabelTag(name, false, onclick);
	}

	public PBJspContextServices setLabelTag(String name, boolean isFocus, String onclick) {
		// Creates the buffer on first use and appends one tab. Unfocused tabs carry the onclick
		// and the plain left, mid and right classes; the focused tab uses the "on" classes and
		// ignores onclick. Returning this lets calls chain, as in
		// setLabelTag("A").setLabelTag("B", "go()").
		labelTageBuffer = labelTageBuffer != null? labelTageBuffer : new StringBuffer();
		if(!isFocus) {
			labelTageBuffer.append("<div class='nav_biaoqian_button' onclick=\"")
			.append(onclick).append("\">\r\n")
			.append("<div class='nav_biaoqian_left'></div>").append("\r\n")
			.append(" <div class='nav_biaoqian_mid'>").append(name).append("</div>\r\n")
			.append(" <div class='nav_biaoqian_right'></div>\r\n")
			.append("</div>\r\n");	
		} else {
			labelTageBuffer.append("<div class='nav_biaoqian_button'>\r\n")
			.append("<div class='nav_biaoqian_lefton'></div>\r\n")
			.append(" <div class='nav_biaoqian_midon'>").append(name).append("</div>\r\n").
			append(" <div class='nav_biaoqian_righton'></div>\r\n")
			.append("</div>\r\n");
		}
		return this;
	}
	
	public String getLabelTageArea() {
		StringBuffer sb = new StringBuffer();
		// Wraps the collected tabs in the nav_biaoqian div.
		sb.append("<div class='nav_biaoqian'>\r\n")
			.append(labelTageBuffer)
			.append("</div>");
		// Clearing after output keeps the tabs of one area out of the next.
		labelTageBuffer = null;
		return sb.toString();
	}

	/**
	 * Step items gathered in call order by setStepNavItem and setStepNavItemfocus until
	 * getStepNavArea writes them out and clears them.
	 */
	private StringBuffer stepNavItemBuffer = null;


	public PBJspContextServices setStepNavItemfocus(String stepName) {
		// Appends the current step, its name translated through getDisplayAt.
		stepNavItemBuffer = stepNavItemBuffer != null? stepNavItemBuffer : new StringBuffer();
		stepNavItemBuffer
					.append("<span class='step_nav_item_focus'>")
					.append(getDisplayAt(stepName)).append("</span>\r\n");
		return this;

	}

	public PBJspContextServices setStepNavItem(String stepName) {
		return setStepNavItem(stepName, false);
	}

	public PBJspContextServices setStepNavItem(String stepName, boolean skipped) {
		stepNavItemBuffer = stepNavItemBuffer != null? stepNavItemBuffer : new StringBuffer();
		// skipped switches the span class to step_nav_item_skipped.
		if(skipped) {
			stepNavItemBuffer.append("<span class='step_nav_item_skipped'>");
		} else {
			stepNavItemBuffer.append("<span class='step_nav_item'>");
		}
		stepNavItemBuffer.append(getDisplayAt(stepName)).append("</span>\r\n");
		return this;

	}

	public String getStepNavArea() {
		// The title span is written only when at least one step was added; with none the result is
		// an empty step_nav_area div. The buffer is reset afterwards.
		StringBuffer stepNavAreaBuffer = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='step_nav_title'>").append(getDisplayAt("操作流程")).append(":</span>\r\n");
		stepNavAreaBuffer.append("<div class='step_nav_area'>\r\n");
		if(stepNavItemBuffer != null) {
			stepNavAreaBuffer.append(sb).append(stepNavItemBuffer);	
		}
		stepNavAreaBuffer.append("</div>");
		stepNavItemBuffer = null;
		return stepNavAreaBuffer.toString();
	}
	public String getCheckCodeField() {
		// Table row holding a captcha input limited to 4 characters and its image. The image URL
		// carries the current time so the first load is fresh, and a click swaps in a random query
		// to fetch a new image. The markup calls changeClass and validateCheckCode, which the page
		// has to define.
		StringBuffer fieldVal = new StringBuffer();
		fieldVal.append("<tr>")
				.append("<td height='22' align='right' class='result_table_title'>")
				.append("<span class=\"notNullInput\">* </span>验证码：</td> \r\n");
		fieldVal.append("<td>")
				.append("<div id=\"checkCodeTextTip\" class=\"tip\">&nbsp;请输入验证码</div>")
				.append("<input type='text' id='checkCodeText' maxlength='4' value='' onfocus=\"changeClass('checkCodeTextTip','tip_on')\" onblur=\"try{validateCheckCode(this.value)}catch(e){changeClass('checkCodeTextTip','tip')}\"  ")
				.append(" style='IME-MODE: disabled;width: 55px;'/>");
				fieldVal.append("&nbsp;<img id='verifyImg' src='InsideVerifyImage.srv?update=" + System.currentTimeMillis() + "' border='0' align='middle' onclick=\"this.src='InsideVerifyImage.srv?update=' + Math.random()\" ")
				.append(" style='cursor:pointer;' title='点击图片可刷新附加码：'/>");
		fieldVal.append("</td>\r\n ")
				.append("</tr>");
		return fieldVal.toString();
	}

    public String getCheckCodeField(int colspan) {
        // Same as getCheckCodeField() except that the input cell spans colspan columns.
        StringBuffer fieldVal = new StringBuffer();
        fieldVal.append("<tr>")
                .append(
        				"<td height='22' align='right' class='result_table_title'>")
        				.append(
                		"<span class=\"notNullInput\">* </span>验证码：</td> \r\n");
        fieldVal.append("<td  colspan=").append(colspan).append(">").append(
                "<div id=\"checkCodeTextTip\" class=\"tip\">&nbsp;请输入验证码</div>").append(
                "<input type='text' id='checkCodeText' maxlength='4' value='' onfocus=\"changeClass('checkCodeTextTip','tip_on')\" onblur=\"try{validateCheckCode(this.value)}catch(e){changeClass('checkCodeTextTip','tip')}\"  ").
                append(" style='IME-MODE: disabled;width: 55px;'/>");
        fieldVal.append("&nbsp;<img id='verifyImg' src='InsideVerifyImage.srv?update=" + System.currentTimeMillis() + "' border='0' align='middle' onclick=\"this.src='InsideVerifyImage.srv?update=' + Math.random()\" ").
        append(" style='cursor:pointer;' title='点击图片可刷新附加码：'/>");
        fieldVal.append("</td>\r\n ")
            .append("</tr>");
        return fieldVal.toString();
    }
    public String getPureCheckCode(){
    	// Only the input and the image, without the row, the label or the tip div; its refresh
    	// query uses the current time instead of a random number.
    	StringBuffer fieldVal = new StringBuffer();    	
        fieldVal.append("<input type='text' id='checkCodeText' maxlength='4' value='' onfocus=\"changeClass('checkCodeTextTip','tip_on')\" onblur=\"try{validateCheckCode(this.value)}catch(e){changeClass('checkCodeTextTip','tip')}\"").         
        append(" style='IME-MODE: disabled;width: 55px;'/>");
        fieldVal.append("&nbsp;<img id='verifyImg' src='InsideVerifyImage.srv?update=" + System.currentTimeMillis() + "' border='0' align='middle' onclick=\"this.src='InsideVerifyImage.srv?update=' + new Date().getTime()\" ").
        append(" style='cursor:pointer;' title=\'点击图片可刷新附加码：\'/>");
    	return fieldVal.toString();        
    }
    
    
    /**
     * 判断键值对是否为空
     * @param kColl
     * @return 键值对无值时返回true
     */
    public boolean isEmptyKColl(KeyedCollection kColl) {
        // A collection counts as empty when it has no elements or every element's value is null or
        // "", and the first non-blank value returns false. Any exception, such as an element that
        // is not a DataField or a value that is not a String, also returns true.
        try {
            //判断数量是否为0
            if (kColl.size() == 0)
                return true;
            for (int i = 0; i < kColl.size(); i++) {
                DataField dataElement = (DataField) kColl.getDataElement(i);
                String dataValue = (String) dataElement.getValue();
                if(!"".equals(dataValue) && dataValue != null) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }
    
    /**
     * 得到年份下拉列表
     * @return 下拉options
     */
    public String getYearOption(int inType, int inYear, int interval) {
        // Writes years from year-interval up to year, ascending. With inType 1, inYear is the last
        // year and is selected. Otherwise the last year is the current year and inYear is an
        // offset back from it, so 0 selects the current year and 1 the one before. A selected year
        // outside the range selects nothing.
        StringBuffer result = new StringBuffer();
        Date date = new Date();
        // Date.getYear counts from 1900, hence the addition.
        int year = date.getYear() + 1900;
        int currYear;
        if(inType == 1) {
        	year = inYear;
        	currYear = inYear;
        }else{
        	currYear = year - inYear;
        }
        for (int i = year - interval; i <= year; i++) {
            if (i == currYear)
                result.append("<option  selected='selected' value=\"").append(i)
                    .append("\">").append(i).append("</option>");
            else
                result.append("<option value=\"").append(i).append("\">")
                    .append(i).append("</option>");
        }
        return result.toString();
    }
    
    /**
     * 得到元素为1到12月的月份列表
     * @return 下拉options
     */
    public String getMonthOption() {
        // Twelve options whose values are zero-padded, 01 to 12, while the shown text is the plain
        // number; the current month is selected, taken from the zero-based getMonth plus one.
        StringBuffer result = new StringBuffer();
        Date date = new Date();
        int month = date.getMonth() + 1;
        for (int i = 1; i <= 12; i++) {
            if (i == month)
                result.append("<option selected='selected' value=\"").append(
                        i < 10 ? "0" + i : i).append("\">").append(i).append(
                        "</option>");
            else
                result.append("<option value=\"").append(i < 10 ? "0" + i : i)
                        .append("\">").append(i).append("</option>");
        }
        return result.toString();
    }
    /**
     * 取user是的风格路径
     */
    public String getCSSByName(String fileName) {
        // Main stylesheet for the user's style, titled with the style name.
        String personalStyle = "<link href=\"" + getWebAppPath() + "css/"
                + this.getUserStyle() + "/" + fileName + "\" ";
        personalStyle += "rel=\"stylesheet\" type=\"text/css\" ";
        personalStyle += "title=\"" + this.getUserStyle() + "\"/>";
        
        String language;
        try {
            language = (String) this.getSessionContext().getDataValue(
                    "session_language");
        } catch (Exception e) {
            language = "ZH_CN";
        }
        // Null is mapped to "ZH_CN" as well, so the code table lookup always receives a language.
        if (language == null) {
            language = "ZH_CN";
        }
        
        // Keys of the CB_CSS_NAME code table for that language name other style folders; each gets
        // an alternate stylesheet link for the same file, in the map's iteration order. The user's
        // own style is linked again if it is also a key. With no table, only the main link is
        // returned.
        Map cssMap = LifeStandard.getAppCodeHash("CB_CSS_NAME",language);
        if(cssMap != null){//如果有多个css页面,切换时将要用到
        	String cssName = "";
        	for(Iterator it = cssMap.keySet().iterator();it.hasNext();){
        		cssName = (String)it.next();
        		personalStyle += "<link href=\"" + getWebAppPath() + "css/"
        		+cssName + "/" + fileName + "\" ";
        		personalStyle += "rel=\"alternate stylesheet\" type=\"text/css\" ";
        		personalStyle += "title=\"" + cssName + "\"/>";	
        	}
        	return personalStyle;
        }else{
        	return personalStyle;
        }
    }

}
