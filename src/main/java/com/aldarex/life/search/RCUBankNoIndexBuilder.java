/*
 * Turns each row of a three-table join of bank numbers, cities and provinces into a Lucene
 * document. The constructor hands the join query and its select list to AbstractDBIndexBuilder.
 * getDocument maps one result row at a time into untokenized stored fields, plus one analyzed
 * free-text field built from the place and bank names.
 */
package com.aldarex.life.search;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class RCUBankNoIndexBuilder extends AbstractDBIndexBuilder{
     
	/**
	 * Joins each bank row to its city by city code and province, then joins that city to its
	 * province; as inner joins, a bank row with no matching city or province produces no row.
	 */
	private static final String SQL_BANK_NO =  "SELECT RBN_BANKNO, RBN_BANKNAME, RBN_STT, RCIT_CODE, RCIT_NAME, PIF_CODE, PIF_NAME "
	                                         + " FROM PUB_RCUBANKNO, PUB_RCUCITYINFO, PUB_PROVINCEINFO "
	                                         + " WHERE RBN_CITYCODE = RCIT_CODE "
		                                     + "    AND RBN_PROVINCECODE = RCIT_PROVINCE "
		                                     + "    AND RCIT_PROVINCE = PIF_CODE ";
	
	/**
	 * Repeats the select list of SQL_BANK_NO on its own, for the superclass.
	 */
	private static final String SQL_BANK_INDEX_FIELD = "SELECT RBN_BANKNO, RBN_BANKNAME, RBN_STT, RCIT_CODE, RCIT_NAME, PIF_CODE, PIF_NAME";
	
	public RCUBankNoIndexBuilder(String indexFolderFile) {
		super(indexFolderFile, SQL_BANK_NO, SQL_BANK_INDEX_FIELD);
	}

	@Override
	protected Document getDocument(ResultSet result) throws SQLException {
		String unionBankNo = result.getString("RBN_BANKNO");
	    String bankName = result.getString("RBN_BANKNAME");
	    String state = result.getString("RBN_STT");
	    
	    String cityCode = result.getString("RCIT_CODE");
	    String cityName = result.getString("RCIT_NAME");
	    String provinceCode = result.getString("PIF_CODE");
	    String provinceName = result.getString("PIF_NAME");
	    
	    // Read from the same PIF_CODE column as provinceCode, so bankType and provinceCode carry
	    // the same value.
	    String bankType = result.getString("PIF_CODE");
	    
	    // Null becomes empty and spaces are trimmed, because the number is indexed untokenized: "
	    // 123 " would otherwise match only as that exact padded term.
	    unionBankNo = unionBankNo == null ? "" : unionBankNo.trim();
	    
	    // Province, city and bank name are joined with no separators, for example "A"+"B"+"C"
	    // gives "ABC"; a null part is appended as the text "null".
	    StringBuilder fullContentsTemp = new StringBuilder();
	    fullContentsTemp.append(provinceName);
	    fullContentsTemp.append(cityName);
	    fullContentsTemp.append(bankName);
	    
	    String fullContents = fullContentsTemp.toString();
	    
	    Document document = new Document();
	    document.add(new Field("keyWord", unionBankNo, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("fullContents", fullContents, Field.Store.YES, Field.Index.ANALYZED));
	    
	    document.add(new Field("bankType", bankType, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("unionBankNo", unionBankNo, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("bankName", bankName, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("state", state, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    
	    document.add(new Field("cityCode", cityCode, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("cityName", cityName, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("provinceCode", provinceCode, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    document.add(new Field("provinceName", provinceName, Field.Store.YES, Field.Index.NOT_ANALYZED));
	    
	    return document;
	}
}
