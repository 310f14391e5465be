/*
 * Creates an A4 iText Document bound to an output file and attaches CommonPDFPageEventHelper, so
 * each page gets its header, footer and page count. The caller still has to open, fill and close
 * the document.
 */
package com.aldarex.life.file;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.Trace;

import java.io.FileOutputStream;

public class PDFDocumentFactory {

	public static Document buildDocument(String fileName,String title,String creator) throws GENEException
    {
        // Margins in points are left 20, right 20, top 55 and bottom 50; the event helper's table
        // positions assume these values.
        Document document = new Document(PageSize.A4, 20, 20, 55, 50);
       PdfWriter pd;
        try {
			pd = PdfWriter.getInstance(document, new FileOutputStream(
			  fileName));
		} catch (Exception e) {
			// The error is logged here because the GENEException thrown next carries only a code
			// and a message, not the cause.
			Trace.logError("LifeFile","生成pdf文件出错",e);
			throw new GENEException("EBLN0000","生成pdf文件出错");
		}
		CommonPDFPageEventHelper pe = new CommonPDFPageEventHelper(title,creator); 
		pd.setPageEvent(pe);
        return document;
    }
}
