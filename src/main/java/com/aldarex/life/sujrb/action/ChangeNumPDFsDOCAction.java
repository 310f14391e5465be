/*
 * Builds the change-request form as a PDF and returns its location through the context. execute
 * creates a freshly named folder under the configured root, builds the target path, and calls
 * buildPDF, which hands off to createPDFWithChineseForZD only for pdfType "0". That method reads
 * the request fields and the revisionInfoList collection from the context. It lays them out as one
 * four-column table made of header, field, revision and signature rows. The name, folder and full
 * path are kept in instance fields and put into the context after generation.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.text.SimpleDateFormat;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.file.LifeFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.sf.json.JSONObject;

/**
 * 
 *功能：生成金融机构改数申请表pdf
 */
public class ChangeNumPDFsDOCAction extends LifeAction {
	private String destSrcFiled;//pdf文件名字段 
	private String pdfType;//生成中文文档标识
	private String downloadFilePath;
	private String downloadSheetNo;
	private final String FILE_TYPE = ".pdf";	
	static List<JSONObject> xyList = new ArrayList<JSONObject>(); 
	/**
	 * Every execute call overwrites these and reads them back for the context values, so they hold
	 * the paths of the most recent call.
	 */
	String fileName,rootPath,folder,fileSrc;
	
	@Override
	public String execute(Context context) throws GENEException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();

		// year, month and day are cut from fixed positions [0,4), [4,6) and [6,8) of the
		// 14-character yyyyMMddHHmmss string.
		String year = sdf.format(date).substring(0, 4);
		String month = sdf.format(date).substring(4, 6);
		String day = sdf.format(date).substring(6, 8);
		
		// sNo comes from the server clock, not from the local Date above, and adds a
		// second-precision timestamp to the file name.
		String sNo = LifeStandard.getServerTime("yyyyMMddHHmmss");
		fileName = "示例平台-金融机构改数申请表_" + sNo + FILE_TYPE;
		rootPath = LifeStandard.getSelfDefineSettingsValue("fileRootPath");
		// The folder name is a millisecond timestamp followed by a random number from 0 to
		// 999999999, so two requests in the same millisecond are unlikely to share a folder.
		folder = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000000000);
		LifeFile.makeMultiDirectory(rootPath, folder);// 创建文件目录
		// No separator is inserted between rootPath and folder, so the fileRootPath setting has to
		// end with one: a root of "/files/" and a folder F give "/files/F" + DIR_SEPARATOR +
		// fileName.
		fileSrc = rootPath + folder + LifeFile.DIR_SEPARATOR + fileName; // 生成的文件路径

		// The return value is ignored; a failure in generation throws, so the context is not updated.
		buildPDF(context,fileSrc,year,month,day); // 生成fileSrc文件,fileSrc为生成的PDF文件名

		// downloadFilePath holds a configured context key. The full path goes under that key,
		// while the folder and the bare file name go under the fixed keys filePath and path.
		context.put(downloadFilePath,fileSrc);
		context.put("filePath", rootPath + folder);
		context.put("path",fileName);
		
		return "0";
	}
	
	/**
	 * 生成pdf文件
	 * 
	 * @param context
	 */
	public String buildPDF(Context context,String destScr,String year,String month,String day) {
		String pdf = "";
		try {
			// Only pdfType "0" writes a document. Any other value returns "" and creates no file,
			// yet execute still publishes the paths. A null pdfType throws inside the try and is
			// printed and rethrown.
			if (pdfType.equals("0")) {
				pdf = createPDFWithChineseForZD(context,destScr,year,month,day);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Checked exceptions from generation leave as an unchecked RuntimeException, so they
			// pass through execute even though it declares only GENEException.
			throw new RuntimeException(e);
		}
		return pdf;
	}

	/**
	 * 生成改数申请表PDF
	 * 
	 * @throws Exception
	 */
	public String createPDFWithChineseForZD(Context context, String srcFile,
			String year,String month,String day) throws Exception {

		String financeName = (String) context.getDataValue("financeName");// 金融机构
		String userName = (String) context.getDataValue("userName");//二级机构联系人	
		String reqNo = (String) context.getDataValue("reqNo");//需求编号
		String corName = (String) context.getDataValue("corName");//企业名称	
		String joinProduct = (String) context.getDataValue("joinProduct");//对接产品			
		String flowSttTemp = (String) context.getDataValue("flowSttTemp");//流程状态	
		// A missing revisionInfoList makes the size() call in the revision loop throw a
		// NullPointerException, which buildPDF then wraps.
		IndexedCollection revisionInfocoll = (IndexedCollection) context.getDataElement("revisionInfoList");//多条变更信息	

		// 第一步：创建一个PdfPageSize=A4文档.设置页边距：左边80，右边80，上边60，下边10
		Document document = new Document(PageSize.A4,
				80.0f, 80.0f, 60.0f, 10.0f);
		// 第二步：
		PdfWriter pdfWriter = null;

		try {
			// The writer is attached before open(). Creating the FileOutputStream creates or
			// truncates srcFile, and a missing folder shows up as FileNotFoundException.
			pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(
					srcFile));

			document.open();
			// 创建中文字体
			BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
					false);
			Font fontChi_nl_10 = new Font(bfChi, 10, Font.NORMAL);
			Font fontChi_bd_10 = new Font(bfChi, 10, Font.UNDERLINE);
			Font fontChi_nl_12 = new Font(bfChi, 12, Font.NORMAL);
			Font fontChi_nl_14 = new Font(bfChi, 14, Font.NORMAL);
			Font fontbold_nl_14 = new Font(bfChi, 14, Font.BOLD);
			Font fontChi_bd = new Font(bfChi, 16, Font.BOLD);			
			Font fontChi_bd_12 = new Font(bfChi, 12, Font.UNDERLINE);
			Font fontChi_bd_14 = new Font(bfChi, 14, Font.UNDERLINE);

			// An empty centred paragraph with 15pt spacing after it pushes the title down from the
			// top margin.
			Paragraph titleParagraph1_1 = new Paragraph();
			titleParagraph1_1.setAlignment(Element.ALIGN_CENTER);
			titleParagraph1_1.setSpacingAfter(15.0f);
			document.add(titleParagraph1_1);
			Paragraph titleParagraph1 = new Paragraph("示例平台-金融机构改数申请表",fontChi_bd);
			titleParagraph1.setAlignment(Element.ALIGN_CENTER);
			titleParagraph1.setSpacingAfter(40.0f);
			document.add(titleParagraph1);

			PdfPTable tableYijibiao = new PdfPTable(4); // 一级标题
			tableYijibiao.setWidthPercentage(100.0f);
			// The widths are relative: 40+50+50+60 = 200, so the columns take 20%, 25%, 25% and
			// 30% of the table width.
			int widthsYijibiao[] = new int[] { 40, 50,50,60 };
			tableYijibiao.setWidths(widthsYijibiao);
			
			Paragraph bankSp = new Paragraph("需求信息", fontbold_nl_14);
			PdfPCell bank = new PdfPCell(bankSp);
			bank.setHorizontalAlignment(Element.ALIGN_CENTER);
			bank.setMinimumHeight(25.0f);
			// Header cells span all four columns and so fill a whole row. Label/value pairs then
			// fill rows two pairs at a time, so the six pairs below give three full rows.
			bank.setColspan(4);
			tableYijibiao.addCell(bank);
		
		
				Paragraph fieldSp1 = new Paragraph("金融机构",fontChi_nl_14);
				PdfPCell field1 = new PdfPCell(fieldSp1);				
				field1.setHorizontalAlignment(Element.ALIGN_LEFT);
				field1.setMinimumHeight(25.0f);
				tableYijibiao.addCell(field1);
			
				Paragraph enText1Sp = new Paragraph(financeName, fontChi_nl_14);
				PdfPCell enText1 = new PdfPCell(enText1Sp);
				enText1.setMinimumHeight(25.0f);
				tableYijibiao.addCell(enText1);			
			
			
				Paragraph fieldSp2 = new Paragraph("二级机构联系人",fontChi_nl_14);
				PdfPCell field2 = new PdfPCell(fieldSp2);	
				field2.setMinimumHeight(25.0f);
				tableYijibiao.addCell(field2);
			
				Paragraph enText2Sp = new Paragraph(userName, fontChi_nl_14);
				PdfPCell enText2 = new PdfPCell(enText2Sp);
				enText2.setMinimumHeight(25.0f);
				tableYijibiao.addCell(enText2);
				
			
				Paragraph fieldSp3 = new Paragraph("需求编号",fontChi_nl_14);
				PdfPCell field3 = new PdfPCell(fieldSp3);
				field3.setMinimumHeight(25.0f);
				tableYijibiao.addCell(field3);
			
				Paragraph enText3Sp = new Paragraph(reqNo, fontChi_nl_14);
				PdfPCell enText3 = new PdfPCell(enText3Sp);
				enText3.setMinimumHeight(25.0f);
				tableYijibiao.addCell(enText3);
	
				Paragraph fieldSp4 = new Paragraph("企业名称",fontChi_nl_14);
				PdfPCell field4 = new PdfPCell(fieldSp4);
				field4.setMinimumHeight(25.0f);
				tableYijibiao.addCell(field4);
			
				Paragraph enText4Sp = new Paragraph(corName, fontChi_nl_14);
				PdfPCell enText4 = new PdfPCell(enText4Sp);
				enText4.setMinimumHeight(25.0f);
				tableYijibiao.addCell(enText4);
				
				
				Paragraph fieldSp5 = new Paragraph("对接产品",fontChi_nl_14);
				PdfPCell field5 = new PdfPCell(fieldSp5);
				field5.setMinimumHeight(25.0f);
				tableYijibiao.addCell(field5);
			
				Paragraph enText5Sp = new Paragraph(joinProduct, fontChi_nl_14);
				PdfPCell enText5 = new PdfPCell(enText5Sp);
				enText5.setMinimumHeight(25.0f);
				tableYijibiao.addCell(enText5);
				
				
				Paragraph fieldSp6 = new Paragraph("流程状态",fontChi_nl_14);
				PdfPCell field6 = new PdfPCell(fieldSp6);
				field6.setMinimumHeight(25.0f);
				tableYijibiao.addCell(field6);
			
				Paragraph enText6Sp = new Paragraph(flowSttTemp, fontChi_nl_14);
				PdfPCell enText6 = new PdfPCell(enText6Sp);
				enText6.setMinimumHeight(25.0f);
				tableYijibiao.addCell(enText6);
				
				
				Paragraph revSp = new Paragraph("改数信息", fontbold_nl_14);
				PdfPCell rev = new PdfPCell(revSp);
				rev.setHorizontalAlignment(Element.ALIGN_CENTER);
				rev.setMinimumHeight(25.0f);
				rev.setColspan(4);
				tableYijibiao.addCell(rev);
				
				// Each revision adds exactly three full rows: a label with a 3-column value, two
				// label/value pairs, and a label with a 3-column remark, that is 1+3, 1+1+1+1 and
				// 1+3 columns. Keeping every row at four columns stops one revision's cells from
				// spilling into the next row. An empty list puts the signature row directly under
				// the revision header.
				for (int i=0;i<revisionInfocoll.size();i++) {
					KeyedCollection revisionInKocoll = (KeyedCollection) revisionInfocoll
							.get(i);				
					String modField = (String) revisionInKocoll.getDataValue("modField");//修改字段
					String modFieldBefore = (String) revisionInKocoll.getDataValue("modFieldBefore");//修改前
					String modFieldAfter = (String) revisionInKocoll.getDataValue("modFieldAfter");//修改后
					String remark = (String) revisionInKocoll.getDataValue("remark");//备注

				
						Paragraph fieldSp8 = new Paragraph("修改字段",fontChi_nl_14);
						PdfPCell field8 = new PdfPCell(fieldSp8);
						field8.setMinimumHeight(25.0f);
						tableYijibiao.addCell(field8);						
					
						Paragraph enText8Sp = new Paragraph(modField, fontChi_nl_14);
						PdfPCell enText8 = new PdfPCell(enText8Sp);
						enText8.setMinimumHeight(25.0f);
						enText8.setColspan(3);
						tableYijibiao.addCell(enText8);						
					
						Paragraph fieldSp9 = new Paragraph("修改前",fontChi_nl_14);						
						PdfPCell field9 = new PdfPCell(fieldSp9);
						field9.setMinimumHeight(25.0f);
						tableYijibiao.addCell(field9);
					
						Paragraph enText9Sp = new Paragraph(modFieldBefore, fontChi_nl_14);
						PdfPCell enText9 = new PdfPCell(enText9Sp);
						enText9.setMinimumHeight(25.0f);
						tableYijibiao.addCell(enText9);

					
						Paragraph fieldSp10 = new Paragraph("修改后",fontChi_nl_14);
						PdfPCell field10 = new PdfPCell(fieldSp10);
						field10.setMinimumHeight(25.0f);
						tableYijibiao.addCell(field10);
			
						Paragraph enText10Sp = new Paragraph(modFieldAfter, fontChi_nl_14);
						PdfPCell enText10 = new PdfPCell(enText10Sp);
						enText10.setMinimumHeight(25.0f);
						tableYijibiao.addCell(enText10);
					
						Paragraph fieldSp11 = new Paragraph("备注",fontChi_nl_14);
						PdfPCell field11 = new PdfPCell(fieldSp11);
						field11.setMinimumHeight(25.0f);
						tableYijibiao.addCell(field11);
			
						Paragraph enText11Sp = new Paragraph(remark, fontChi_nl_14);
						PdfPCell enText11 = new PdfPCell(enText11Sp);
						enText11.setMinimumHeight(25.0f);
						enText11.setColspan(3);
						tableYijibiao.addCell(enText11);
				}
				
				Paragraph sealSp =  new Paragraph("金融机构加盖公章处", fontbold_nl_14);
				PdfPCell seal = new PdfPCell(sealSp);
				seal.setMinimumHeight(100.0f);
				// The seal and signature cells span two columns each and fill the last row; their
				// 100pt minimum height leaves room to stamp and sign.
				seal.setColspan(2);
				tableYijibiao.addCell(seal);
				
				Paragraph signSp =  new Paragraph("二级机构联系人签名", fontbold_nl_14);
				PdfPCell sign = new PdfPCell(signSp);
				sign.setMinimumHeight(100.0f);
				sign.setColspan(2);
				tableYijibiao.addCell(sign);

			document.add(tableYijibiao);

			document.close();
			pdfWriter.flush(); // 刷新这支笔
			pdfWriter.close();

		} catch (FileNotFoundException e1) {
			// This clause has to come before the IOException one, because FileNotFoundException is
			// its subclass and the other order would not compile.
			Trace.log("LifeFile", "文件" + srcFile + "未找到");
			e1.printStackTrace();
			throw e1;
		} catch (DocumentException e) {
			Trace.log("LifeFile", "改数申请表创建失败");
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			Trace.log("LifeFile", "文件" + srcFile + "I/O失败");
			e.printStackTrace();
			throw e;
		} finally {
			// The finally block repeats the close sequence so that it also runs on the error paths
			// above.
			document.close();
			if (pdfWriter != null) {
				pdfWriter.flush(); // 刷新这支笔
				pdfWriter.close();
			}
		}
		// The path is returned only when the file was written, since the catch blocks above
		// log and rethrow.
		return srcFile;
	}
	
	
	/**
	 * 设置pdf文件名字段
	 * 
	 * @param destSrcFiled
	 */
	public void setDestSrcFiled(String destSrcFiled) {
		this.destSrcFiled = destSrcFiled;
	}
		
	/**
	 * 设置是否生成中文文档
	 * 
	 * @param pdfType
	 */
	public void setPdfType(String pdfType){
		this.pdfType = pdfType;
	}
		
	/**
	 * 设置下载文件路径字段
	 */
	public void setDownloadFilePath(String downloadFilePath) {
		// The value stored is a context key, not a path; execute puts the generated file's full
		// path under it.
		this.downloadFilePath = downloadFilePath;
	}
		
	public void setDownloadSheetNo(String downloadSheetNo) {
		this.downloadSheetNo = downloadSheetNo;
	}
	
}
