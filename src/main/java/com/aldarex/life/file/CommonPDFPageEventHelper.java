/*
 * Draws a header and a footer on each page of an iText PDF by handling the writer's page events.
 * onOpenDocument creates a shared 100x100 template and an STSong-Light CJK font. onStartPage puts
 * a logo-and-title table at the top of each page. onEndPage draws a framed "Printed By / Printed
 * On" box and a "page N of" label followed by that template. onCloseDocument writes the final page
 * count into the template, so every page's footer shows the total only once the document is
 * closed, and the font and template fields are usable only after onOpenDocument has run.
 */
package com.aldarex.life.file;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.aldarex.life.base.LifeStandard;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonPDFPageEventHelper extends PdfPageEventHelper{
	/**
	 * Shown in the header's title cell on every page.
	 */
	private String title;
	/**
	 * Shown as the "Printed By" value in every footer.
	 */
	private String creator;
	/**
	 * Placed on every page by onEndPage while still empty; its content, the total page count, is
	 * drawn only in onCloseDocument.
	 */
	private PdfTemplate tpl;
	/**
	 * Font used for the footer text and the page label; null until onOpenDocument runs.
	 */
	private BaseFont bf;

	/**
	 * Appended to LifeStandard.getRootPath() and loaded from disk again at the start of every
	 * page.
	 */
	public static final String logoImg="/images/pdf-logo.JPG";
	public CommonPDFPageEventHelper(String title,String creator){
		this.title = title;
		this.creator = creator;
	}
	public void onOpenDocument(PdfWriter writer, Document document){
		try {
			// The 100x100 size bounds the area in which the total page count can later be drawn.
			tpl = writer.getDirectContent().createTemplate(100, 100);
			bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
		} catch (Exception e) {
			// Event methods cannot throw checked exceptions, so failures are wrapped in a runtime
			// ExceptionConverter and stop document creation.
			throw new ExceptionConverter(e);
		}
	}
	public void onStartPage(PdfWriter writer,Document document){
		try {
			Rectangle   page   =   document.getPageSize();     
	        PdfPTable   headTable   =   new PdfPTable(2);     
	        // 设置   table   的列宽     
	        int[] columnWidth = { 10, 50 };  
	        // Widths are relative, so the logo gets one sixth of the table; with the 20-point side
	        // margins used by PDFDocumentFactory on A4 (595 wide, 555 usable), that is about 92.5
	        // points for the logo and 462.5 for the title.
	        headTable.setWidths(columnWidth);     
	        //设置   cell     
	        PdfPCell   cellLogo   =   new   PdfPCell();     
	        cellLogo.setHorizontalAlignment(Element.ALIGN_LEFT);     
	        cellLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);     
	        cellLogo.setBorder(0);     
	        
	        Image logo = Image.getInstance(LifeStandard.getRootPath()+logoImg);
	        
	        cellLogo.addElement(logo);     
	        headTable.addCell(cellLogo);     
	        
	        // The title phrase uses the default font, not bf.
	        PdfPCell   cellTitle   =   new   PdfPCell(new Phrase(title));     
	        cellTitle.setHorizontalAlignment(Element.ALIGN_CENTER);     
	        cellTitle.setVerticalAlignment(Element.ALIGN_MIDDLE);     
	        cellTitle.setBorder(0);     
	        headTable.addCell(cellTitle);     
	        headTable.setTotalWidth(page.getWidth()   -   document.leftMargin()-document.rightMargin());     
	        // Rows 0 to -1 writes every row; the top of the table is fixed at y=822, which does
	        // not follow the page size or top margin.
	        headTable.writeSelectedRows(0,   -1,document.leftMargin(),   822,   writer.getDirectContent());     
		} catch(Exception   e)   {     
		    // A missing logo or any other failure is only printed, so that page is produced
		    // without a header.
		    e.printStackTrace();     
		}  
		
		
}
	public void onEndPage(PdfWriter writer,Document document){
		 try     {     
			 Rectangle   page   =   document.getPageSize();     
			 // All footer text is 7-point italic in the CJK font from onOpenDocument.
			 Font   ft   =   new   Font(bf,7,Font.ITALIC);  
		 
	    //footer 
			 PdfPTable   footTable   =   new PdfPTable(3);     
			 // 设置   table   的列宽     
			 int[] columnWidth = { 10, 40,50 };     
			 // With the ratio 10:40:50 and 555 usable points, the columns are about 55.5, 222 and
			 // 277.5 points wide.
			 footTable.setWidths(columnWidth);     
			 PdfPCell   cellPrintBy   =   new PdfPCell();   
			 PdfPCell   cellPrintByValue   =   new PdfPCell();
			 PdfPCell   cellPrintByValueLast   =   new PdfPCell();
			 PdfPCell   cellPrintOn   =   new PdfPCell ();
			 PdfPCell   cellPrintOnValue   =   new PdfPCell();  
			 PdfPCell   cellPrintOnLast   =   new PdfPCell();       
			 cellPrintBy.addElement(new Phrase("Printed By",ft));     
			 // Borders are set only on the outer edges of the 2x3 grid (top on row one, bottom on
			 // row two, left on column one, right on column three), so the six cells draw as one
			 // framed box.
			 cellPrintBy.setBorderWidthLeft(1);  
			 cellPrintBy.setBorderWidthTop(1);
			 cellPrintBy.setBorderWidthRight(0);
			 cellPrintBy.setBorderWidthBottom(0);
			 cellPrintBy.setPaddingLeft(4);
			 footTable.addCell(cellPrintBy);     
			 cellPrintByValue.addElement(new Phrase(creator,ft));     
			 cellPrintByValue.setBorderWidthTop(1);
			 cellPrintByValue.setBorderWidthLeft(0);
			 cellPrintByValue.setBorderWidthRight(0);
			 cellPrintByValue.setBorderWidthBottom(0);
			 cellPrintByValue.setPaddingLeft(4);     
			 footTable.addCell(cellPrintByValue);
			 
			 // An empty phrase keeps the third cell present so its right and top borders close the
			 // box.
			 cellPrintByValueLast.addElement(new Phrase("",ft));     
			 cellPrintByValueLast.setBorderWidthRight(1);
			 cellPrintByValueLast.setBorderWidthTop(1);
			 cellPrintByValueLast.setBorderWidthLeft(0);
			 cellPrintByValueLast.setBorderWidthBottom(0);
			 cellPrintByValueLast.setPaddingLeft(4);     
			 footTable.addCell(cellPrintByValueLast);
			 
			 cellPrintOn.addElement(new Phrase("Printed On",ft)); 
			 cellPrintOn.setBorderWidthLeft(1);
			 cellPrintOn.setBorderWidthBottom(1);
			 cellPrintOn.setBorderWidthTop(0);
			 cellPrintOn.setBorderWidthRight(0);
			 cellPrintOn.setPadding(4);    
			 footTable.addCell(cellPrintOn);      
			 SimpleDateFormat   dateFormat=new   SimpleDateFormat("dd-MM-yyyy HH:mm:ss");     
			 // The timestamp is taken when each page ends, so pages of a long document can show
			 // different times.
			 String   datetime   =   dateFormat.format(new Date());  
			 cellPrintOnValue.addElement(new   Phrase(datetime,ft));
			 cellPrintOnValue.setBorderWidthBottom(1);
			 cellPrintOnValue.setBorderWidthTop(0);
			 cellPrintOnValue.setBorderWidthLeft(0);
			 cellPrintOnValue.setBorderWidthRight(0);
			 cellPrintOnValue.setPadding(4);      
			 footTable.addCell(cellPrintOnValue);
			 
			 cellPrintOnLast.addElement(new Phrase("",ft));     
			 cellPrintOnLast.setBorderWidthRight(1);
			 cellPrintOnLast.setBorderWidthBottom(1);
			 cellPrintOnLast.setBorderWidthLeft(0);
			 cellPrintOnLast.setBorderWidthTop(0);
			 cellPrintOnLast.setPadding(4);
     
			 footTable.addCell(cellPrintOnLast);
			      
			 
			
			footTable.setTotalWidth(page.getWidth()   -   document.leftMargin()-document.rightMargin());
			// The table's top sits 20 points above the bottom margin, i.e. at y=70 with a 50-point
			// bottom margin.
			footTable.writeSelectedRows(0,   -1,document.leftMargin(),   document.bottomMargin()+20,   writer.getDirectContent());
			
			
	    	PdfContentByte cb = writer.getDirectContent();
	    	String text = "page  "+writer.getPageNumber()+ "  of   ";
			cb.beginText();				
			cb.setFontAndSize(bf, 7);				
			// The label and the template are placed at fixed coordinates, 510 and 548 on y=44, so
			// the total appears just after "of".
			cb.setTextMatrix(510, 44);				
			cb.showText(text);				
			cb.endText();				
			// total page count is filled into the template when the document closes
			cb.addTemplate(tpl, 548, 44);	
			
			cb.saveState();     
			cb.stroke();     
			cb.restoreState();     
			cb.closePath();     
		 }   catch   (Exception   e)     {     
		     e.printStackTrace();     
		 }  		
	}
	public void onCloseDocument(PdfWriter writer, Document document) {		
		tpl.beginText();		
		tpl.setFontAndSize(bf, 7);		
		// At close the writer's page number is already one past the last page, so a 3-page
		// document reports 4 and "3" is drawn.
		tpl.showText(String.valueOf(writer.getPageNumber() - 1));		
		tpl.endText();
		tpl.closePath();	
	}
	
}
