/*
 * Indexes PMS bank numbers. The query joins each bank to its city, its province and its zh_cn
 * "BANK_TYPE" label, and `getDocument` turns each row into a document with eleven fields. One of
 * these is an analyzed `fullContents` field built from the label, province, city and bank name;
 * the rest are stored for display or exact matching by `PMSBankNoIndexSearch`.
 */
package com.aldarex.life.search;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class PMSBankNoIndexBuilder extends AbstractDBIndexBuilder {
    /**
     * All joins are inner joins, so a bank whose city, province or type has no matching row is
     * left out of the index. `PBN_STT` is read as is, with no `nvl` default.
     */
    private static final String SQL_BANK_NO = "SELECT PBN_BANKNO, PBN_BANKTYPE,"
            + " PBN_BANKNAME, PBN_STT, PBN_CITYCODE, CIT_NAME, PIF_CODE, "
            + "PIF_NAME, APR_SHOWMSG  "
            + "FROM PUB_PMSBANKNO, PUB_PROVINCEINFO, PUB_CITYINFO, "
            + "PUB_APPPAR "
            + "WHERE PBN_CITYCODE=CIT_CODE "
            + "  AND CIT_PROVINCE=PIF_CODE "
            + "   AND PBN_BANKTYPE=APR_VALUE "
            + "   AND APR_CODE='BANK_TYPE' "
            + "  AND APR_LANGUAGE='zh_cn'";

    private static final String SQL_BANK_INDEX_FIELD = "SELECT PBN_BANKNO, PBN_BANKTYPE, PBN_BANKNAME, PBN_STT, PBN_CITYCODE, CIT_NAME, PIF_CODE, PIF_NAME, APR_SHOWMSG";

    /**
     * 构造函数
     * 
     * @param indexFolderFile
     *            索引存放文件夹
     */
    public PMSBankNoIndexBuilder(String indexFolderFile) {
        super(indexFolderFile, SQL_BANK_NO, SQL_BANK_INDEX_FIELD);
    }

    /**
     * @param rs
     *            ResultSet
     * @return Document
     */
    protected Document getDocument(ResultSet rs) throws SQLException {
        String bankNo = rs.getString("PBN_BANKNO");
        String bankType = rs.getString("PBN_BANKTYPE");
        String bankName = rs.getString("PBN_BANKNAME");
        String state = rs.getString("PBN_STT");
        String cityCode = rs.getString("PBN_CITYCODE");
        String cityName = rs.getString("CIT_NAME");
        String provinceCode = rs.getString("PIF_CODE");
        String provinceName = rs.getString("PIF_NAME");
        String bankHeadName = rs.getString("APR_SHOWMSG");

        // Only the bank number is trimmed and null-guarded. For `fullContents`, the four parts are
        // joined with no separator, and any null part becomes the text "null".
        bankNo = bankNo == null ? "" : bankNo.trim();
        // 用于全文检索的内容，由bankHeadName、provinceName、cityName及bankName组成
        String fullContents = bankHeadName + provinceName + cityName + bankName;

        // 建立Lucene的Document文档，并加入相应字段
        Document doc = new Document();
        doc.add(new Field("keyWord", bankNo, Field.Store.YES,
                Field.Index.NOT_ANALYZED));

        doc.add(new Field("fullContents", fullContents, Field.Store.YES,
                Field.Index.ANALYZED));

        // The same trimmed number is stored as `keyWord` and as `unionBankNo`, which is the field
        // the search reads back.
        doc.add(new Field("unionBankNo", bankNo, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        // Analyzed here, unlike the external index, so the stored value is returned unchanged but
        // exact term matching on `bankType` depends on the analyzer.
        doc.add(new Field("bankType", bankType, Field.Store.YES,
                Field.Index.ANALYZED));
        doc.add(new Field("bankName", bankName, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        // Not analyzed, so the search filter's term "0" matches only a stored value of exactly
        // "0".
        doc.add(new Field("state", state, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        doc.add(new Field("cityCode", cityCode, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        doc.add(new Field("cityName", cityName, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        doc.add(new Field("provinceCode", provinceCode, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        doc.add(new Field("provinceName", provinceName, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        doc.add(new Field("bankHeadName", bankHeadName, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        return doc;
    }
}
