/*
 * Lays out an A4 application cover as a PDF: a checkbox row at the top right, two bold centered
 * titles, four labeled blank underlined fields and a closing line. Images and a Chinese font load
 * first, then the writer binds an output file and the document opens. Elements are added in page
 * order before close.
 */
package com.test;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;

public class buildPdf {
	
	public static void main(String[] args) {
		
		// 设置pdf尺寸
		Document document = new Document(PageSize.A4, 80, 80, 60, 10);
		// PDF的格式
		PdfWriter pdfW = null;

		try {
			// 选框
			PdfPTable pt1 = null;
			// Relative column weights for the checkbox table, icon then label twice, summing to 1.
			float intwid[] = { 0.15f, 0.35f, 0.15f, 0.35f };
			PdfPCell cellleft1 = null;
			PdfPCell cellright1 = null;
			Paragraph pr = null;
			
			// Outer header row weights: an empty 0.8 cell pushes the checkbox table into the right
			// fifth.
			float intcodewid[] = { 0.8f, 0.2f };
			PdfPTable orderCode = null;
			
			Chunk chunk = null;

			// Loaded before the writer exists, so a missing image fails before any output file is
			// opened.
			Image img1True = Image.getInstance("E:\\workspaceYq\\szyqjrb\\JavaSource\\images\\check.png");
			Image img1False = Image.getInstance("E:\\workspaceYq\\szyqjrb\\JavaSource\\images\\uncheck.png");

			// 设置字体，包括中文的处理
			BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			// 粗体
			Font fontChi_bd = new Font(bfChi, 30, Font.BOLD);
			// Size 10 regular font used for every label and the closing line.
			Font fontChi_12 = new Font(bfChi, 10, Font.NORMAL);
			// 带下划线的字体
			Font fontChi_bd_ul_12 = new Font(bfChi, 12, Font.UNDERLINE);
			
			// 设置输出的文件名
			pdfW = PdfWriter.getInstance(document, new FileOutputStream(
					"D:\\DAY_BY_DAY\\20191217\\1.pdf"));
			// 打开document
			document.open();
			pr = new Paragraph();
			
			/**
			 * 首贷 和续贷 的选框
			 */

				pt1 = new PdfPTable(4);
				pt1.setHorizontalAlignment(Element.ALIGN_CENTER);
				pt1.setWidthPercentage(20);
				// Exactly four weights are required to match the four columns; a different count
				// throws.
				pt1.setWidths(intwid);

				// Scaling changes this shared image object, so both icon cells below show it at
				// 20%.
				img1False.scalePercent(20);
				// 建立一个新的单元格
				cellleft1 = new PdfPCell();
				cellleft1.setImage(img1False);
				// 垂直居中于本单元格
				cellleft1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				//设置单元格没有边框
				cellleft1.setBorderWidth(0);
				// Cells fill the row left to right; icon, label, icon, label complete the table's
				// only row.
				pt1.addCell(cellleft1);
				
				// 建立一个新的单元格
				cellright1 = new PdfPCell(new Paragraph("首贷      ", fontChi_12));
				cellright1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				//设置单元格没有边框
				cellright1.setBorderWidth(0);
				pt1.addCell(cellright1);
				
				// 建立一个新的单元格
				cellleft1 = new PdfPCell();
				cellleft1.setImage(img1False);
				// 垂直居中于本单元格
				cellleft1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				//设置单元格没有边框
				cellleft1.setBorderWidth(0);
				pt1.addCell(cellleft1);
				
				// 建立一个新的单元格
				cellright1 = new PdfPCell(new Paragraph("续贷       ", fontChi_12));
				
				// 垂直居中于本单元格
				cellright1.setVerticalAlignment(Element.ALIGN_MIDDLE);
				// Padding only this last cell still sets the row height, because a row is as tall
				// as its tallest cell.
				cellright1.setPaddingBottom(6);
				//设置单元格没有边框
				cellright1.setBorderWidth(0);
				pt1.addCell(cellright1);				
				
			
			orderCode = new PdfPTable(2);
			// Cells added as a string or a table copy the default cell, so both cells below are
			// borderless.
			orderCode.getDefaultCell().setBorderWidth(0);
			orderCode.setWidthPercentage(100);
			orderCode.setWidths(intcodewid);

			orderCode.addCell("");
			orderCode.addCell(pt1);

			document.add(orderCode);
			
			pr = new Paragraph();
			pr.setAlignment(Element.ALIGN_RIGHT);
			// 设置间距
			pr.setSpacingAfter(15);
			document.add(pr);
			
			pr = new Paragraph("苏州工业园区", fontChi_bd);
			pr.setAlignment(Element.ALIGN_CENTER);
			pr.setSpacingAfter(8);
			document.add(pr);
			
			pr = new Paragraph("“园科贷”项目申报书", fontChi_bd);
			pr.setAlignment(Element.ALIGN_CENTER);
			pr.setSpacingAfter(8);
			document.add(pr);
			
			pr = new Paragraph();
			pr.setAlignment(Element.ALIGN_LEFT);
			// 设置间距
			pr.setSpacingAfter(60);
			document.add(pr);
			
			pr = new Paragraph();
			pr.setAlignment(Element.ALIGN_LEFT);
			// 设置间距
			pr.setSpacingAfter(60);
			document.add(pr);
			
			pr = new Paragraph("申报企业名称（盖章）", fontChi_12);
			pr.setAlignment(Element.ALIGN_CENTER);
			// A run of spaces in the underlined font draws a blank line to fill in; its length
			// sets the line's width.
			chunk = new Chunk("                                         ", fontChi_bd_ul_12);
			pr.add(chunk);
			pr.setSpacingAfter(10);
			document.add(pr);

			pr = new Paragraph("申报金额", fontChi_12);
			pr.setAlignment(Element.ALIGN_CENTER);
			chunk = new Chunk("                                                                      ", fontChi_bd_ul_12);
			pr.add(chunk);
			pr.setSpacingAfter(10);
			document.add(pr);

			pr = new Paragraph("申报日期", fontChi_12);
			pr.setAlignment(Element.ALIGN_CENTER);
			chunk = new Chunk("                                                                      ", fontChi_bd_ul_12);
			pr.add(chunk);
			pr.setSpacingAfter(10);
			document.add(pr);

			pr = new Paragraph("申报银行", fontChi_12);
			pr.setAlignment(Element.ALIGN_CENTER);
			chunk = new Chunk("                                                                      ", fontChi_bd_ul_12);
			pr.add(chunk);
			pr.setSpacingAfter(10);
			document.add(pr);

			pr = new Paragraph();
			pr.setAlignment(Element.ALIGN_LEFT);
			// 设置间距
			pr.setSpacingAfter(60);
			document.add(pr);
			
			pr = new Paragraph();
			pr.setAlignment(Element.ALIGN_LEFT);
			// 设置间距
			pr.setSpacingAfter(60);
			document.add(pr);
			
			pr = new Paragraph("二〇一九年制", fontChi_12);
			pr.setAlignment(Element.ALIGN_CENTER);
			document.add(pr);

			// Closing the document finishes the PDF content before the writer is flushed and
			// closed.
			document.close();
			pdfW.flush();
			pdfW.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// If the failure came before the writer existed, pdfW is null and only the document is
			// closed.
			if (document != null) {
				document.close();
			}
			if (pdfW != null) {
				pdfW.flush();
				pdfW.close();
			}
		}
	}
}
