/*
 * Indexes external bank numbers. The query joins each bank to its zh_cn "BANK_TYPE" display label,
 * and `getDocument` turns each row into a document with exact-match fields for the number, type,
 * name and state, plus an analyzed `fullContents` field that combines the label and the name.
 */
package com.aldarex.life.search;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class EXTBankNoIndexBuilder extends AbstractDBIndexBuilder {
    /**
     * `nvl` maps a null status to '0', so rows without a status are indexed as state "0" and pass
     * the state filter in `EXTBankNoIndexSearch`. Only rows whose type has a matching label are
     * returned.
     */
    private static final String SQL_BANK_NO = "SELECT EBN_BANKNO, EBN_BANKTYPE, EBN_BANKNAME, nvl(EBN_STT,'0') STT, APR_SHOWMSG "
            + " FROM PUB_EXBANKNO, PUB_APPPAR "
            + "WHERE EBN_BANKTYPE=APR_VALUE "
            + "   AND APR_CODE='BANK_TYPE' "
            + "  AND APR_LANGUAGE='zh_cn'";

    /**
     * Uses the alias STT, the same name `getDocument` reads, rather than the raw column.
     */
    private static final String SQL_BANK_INDEX_FIELD = "SELECT EBN_BANKNO, EBN_BANKTYPE, EBN_BANKNAME, STT, APR_SHOWMSG";

    /**
     * 
     * @param indexFolderFile
     *            索引存放文件夹
     */
    public EXTBankNoIndexBuilder(String indexFolderFile) {
        super(indexFolderFile, SQL_BANK_NO, SQL_BANK_INDEX_FIELD);
    }

    /**
     * @param rs
     *            ResultSet
     * @return Document
     */
    protected Document getDocument(ResultSet rs) throws SQLException {
        String bankNo = rs.getString("EBN_BANKNO");
        String bankName = rs.getString("EBN_BANKNAME");
        String state = rs.getString("STT");
        String bankHeadName = rs.getString("APR_SHOWMSG");
        String bankType = rs.getString("EBN_BANKTYPE");

        // Only the bank number is guarded against null. String concatenation turns a null label or
        // name into the text "null" within `fullContents`.
        bankNo = bankNo == null ? "" : bankNo.trim();
        // 用于全文检索的内容，由bankHeadName及bankName组成
        String fullContents = bankHeadName + bankName;

        // 建立Lucene的Document文档，并加入相应字段
        Document doc = new Document();
        // The trimmed number is stored twice: as `keyWord` here and as `unionBankNo`, which is the
        // field the search side reads.
        doc.add(new Field("keyWord", bankNo, Field.Store.YES,
                Field.Index.NOT_ANALYZED));

        doc.add(new Field("fullContents", fullContents, Field.Store.YES,
                Field.Index.ANALYZED));

        doc.add(new Field("bankType", bankType, Field.Store.YES,
                Field.Index.NOT_ANALYZED));

        doc.add(new Field("unionBankNo", bankNo, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        doc.add(new Field("bankName", bankName, Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        // Not analyzed, so the search filter's exact term "0" matches the stored value directly.
        doc.add(new Field("state", state, Field.Store.YES,
                Field.Index.NOT_ANALYZED));

        return doc;
    }
}
