/*
 * Writes PDF files with PDFBox. createPDF saves a one-page document containing the given text, and
 * encrytpPDF reopens that file and saves it back encrypted. createAndEcryptPDF calls the two in
 * that order, since encryption reads the file that was already saved. convertTXTtoPDF converts a
 * text file through TextToPDF.
 */
package com.aldarex.life.file.pdf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.pdfbox.TextToPDF;
import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PdfCreator {

	/**
	 * 创建并加密PDF文档
	 */
	public static void createAndEcryptPDF(String destFileName, String contents, String password) throws Exception {
		
		// 创建PDF文档
		createPDF(destFileName, contents);
		
		// 对PDF文档进行加密
		encrytpPDF(destFileName, password);
		
	}
	
	public static void createPDF(String destFileName, String contents) throws Exception {
		PDDocument pdd = null;
		
		try {
			pdd = new PDDocument();
			
			PDPage page = new PDPage();
			PDFont	font = PDType1Font.HELVETICA_BOLD;
			
			pdd.addPage(page);
			
			// The stream must be closed before save so that its drawing operators are written into
			// the page.
			PDPageContentStream contentStream = new PDPageContentStream(pdd, page);
			contentStream.beginText();
			contentStream.setFont( font, 14 );
			// PDF coordinates start at the bottom-left corner, so the single text line begins 100
			// units from the left and 700 up.
			contentStream.moveTextPositionByAmount( 100, 700 );
			contentStream.drawString( contents );
			contentStream.endText();
			contentStream.close();
			
			// 保存文件
			pdd.save(destFileName);
			
		} catch (Exception e) {
			// Errors reach the caller unchanged; the finally block still closes the document and
			// drops an IOException from close so it cannot replace them.
			throw e;
		} finally {
			if (pdd != null) {
				try {
					pdd.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * 对PDF文档进行加密
	 * @throws IOException 
	 * @throws CryptographyException 
	 * @throws COSVisitorException 
	 * 
	 */
	public static void encrytpPDF(String pdfFileName, String password) throws IOException, CryptographyException, COSVisitorException {
		
		PDDocument pdd = PDDocument.load(pdfFileName);
		try {
			// The owner password is a random UUID that is not kept, so the given password is the
			// only known one; the save below overwrites the input file.
			pdd.encrypt(java.util.UUID.randomUUID().toString(), password);
			pdd.save(pdfFileName);
		} finally {
			pdd.close();
		}
		
	}
	
	/**
	 * 将txt转换为PDF
	 * @throws COSVisitorException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static void convertTXTtoPDF(String textFileName, String pdfFileName) throws FileNotFoundException, IOException, COSVisitorException {
		
		TextToPDF pdf = new TextToPDF();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(textFileName));
		PDDocument document = null;
		try {
			document = pdf.createPDFFromText(reader);
			document.save(pdfFileName);
		} finally {
			// Nested finally blocks close the reader even when closing the document throws.
			try {
				if (document != null) {
					document.close();
				}
			} finally {
				reader.close();
			}
		}
		
	}
	
	public static void main(String[] args) {
		final String filePath = "E:/test.pdf";
		final String content = "Hello PDF Created!";
		final String password = "1234";
		try {
			createAndEcryptPDF(filePath, content, password);
			System.out.println("Create PDF done.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
