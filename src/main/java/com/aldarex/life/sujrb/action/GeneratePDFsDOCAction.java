/*
 * Builds a loan approval notice (准贷通知书) PDF from values in the request context and reports where
 * it was written. execute splits applyDate into year, month and day, creates a new, uniquely named
 * folder under the configured root, and passes the target path to buildPDF. buildPDF dispatches on
 * the configured pdfType to createPDFWithChineseForZD. That method maps the product code to a
 * display name and abbreviation, lays out a title, a body paragraph, a two-column table and a
 * signature block with a seal image, and stores the composed notice number in the confirmNo field.
 * execute reads confirmNo only after buildPDF returns, then puts the file path, folder, file name
 * and notice number into the context.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.text.SimpleDateFormat;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.sf.json.JSONObject;

public class GeneratePDFsDOCAction extends LifeAction{
	static List<JSONObject> xyList =new ArrayList<JSONObject>();
	private String destSrcFiled;
	/**
	 * Selects the template in buildPDF; only "0" produces a document.
	 */
	private String pdfType;
	String fileName;//文件名
	String rootPath;//文件 根路径
	String folder;
	String fileSrc;//文件完整路径
	/**
	 * Written by createPDFWithChineseForZD and read by execute, so it carries state between the
	 * two calls on the same instance.
	 */
	String confirmNo;//准贷通知书编号
	private final String FILE_TYPE = ".pdf";//文件名扩展名
	/**
	 * Used as a context key, not as a path: execute stores the full file path under whatever name
	 * is configured here.
	 */
	private String downloadFilePath;//下载文件的实际完整路径
	private String downloadSheetNo;//下载文件的准贷通知书编号
	//生成指定模板下的pdf文件，并记录到指定的路径
	public String execute(Context context) throws GENEException {
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		
		
		String fprProname = (String)context.getDataValue("fprProname");
		String corName = (String)context.getDataValue("corName");
		String flaAmt = (String)context.getDataValue("flaAmt");
		String applyDate = (String)context.getDataValue("applyDate");
		
		// applyDate must hold three dash-separated parts, which are printed as given in the
		// signature line. A value with fewer than two dashes throws ArrayIndexOutOfBoundsException
		// here.
		String year = applyDate.split("-")[0];
		String month = applyDate.split("-")[1];
		String day = applyDate.split("-")[2];
		
		
		// fprProname, corName and flaAmt come straight from input, so any separator or .. inside
		// them is caught by the isInsideFolder check below.
		fileName = fprProname + "_" +corName + "_"+flaAmt+FILE_TYPE;//定义文件名
		rootPath = LifeStandard.getSelfDefineSettingsValue("fileRootPath");
		// Server time to the millisecond plus a random number below 1,000,000,000 forms the folder
		// name. Two requests that produce the same file name are therefore unlikely to share a
		// folder.
		folder = LifeStandard.getServerTime("yyyyMMddHHmmssSSS")+(new java.util.Random().nextInt(1000000000));//文件去存放路径
		LifeFile.makeMultiDirectory(rootPath, folder);//创建文件夹
		// No separator is inserted between rootPath and folder, so the fileRootPath setting must
		// end with one.
		fileSrc = rootPath +folder + LifeFile.DIR_SEPARATOR + fileName;//文件完整路径(服务器根路径)
		// Canonical paths are compared, so a fileName that resolves outside the new folder aborts
		// the transaction before anything is written.
		if (!isInsideFolder(rootPath + folder, fileSrc)) {
			throw new TranFailException("invalid file name");
		}
		
		//把模板文件生成pdf文件，并保存到指定路径
		if ("".equals(buildPDF(context,fileSrc,year,month,day))) {
			throw new TranFailException("pdf build failed");
		}
		
		//将文件完整路径放入指定的属性中
		context.put(downloadFilePath,fileSrc);
		//将对应的filePath作为文件标记
		context.put("filePath",rootPath+folder);
		
		context.put("path",fileName);
		
		// confirmNo is set only inside createPDFWithChineseForZD, so this line must follow the
		// buildPDF call.
		context.put("confirmSheetNo", confirmNo);
		
		
		return "0";
	}
	/**
	 * 根据所选模板标识，确定模板文件
	 * @param context
	 * @param destSrc 文件存放完整路径
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public String buildPDF(Context context,String destSrc,String year,String month,String day){
		String filePath = "";
		
		try {
			// For any pdfType other than "0", filePath stays empty. Every exception from the
			// builder, including a null pdfType, is printed and swallowed, so callers see only the
			// empty result.
			if(pdfType.equals("0")){
				filePath = createPDFWithChineseForZD(context,destSrc,year,month,day);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return filePath;
		
	}
	
	
	/**
	 * @information 用于生成准贷通知书
	 * Create a PDF with Chinese Characters
	 * 
	 * @return
	 * @throws Exception
	 */
	public String createPDFWithChineseForZD(Context context,String destSrc,String year,String month,String day) throws Exception {
		
		
		String bankName = (String)context.getDataValue("financeName");
		String corName = (String)context.getDataValue("corName");
		String loaReceiptNo = (String)context.getDataValue("loaReceiptNo");
		String compensateperyq = (String)context.getDataValue("compensateperyq");
		String flaAmt = (String)context.getDataValue("flaAmt");
		String flaLimitDate = (String)context.getDataValue("flaLimitDate");
		String pciTotalAmt = (String)context.getDataValue("pciTotalAmt");
		String fprProtype = (String)context.getDataValue("fprProtype");
		String confirmSheetNo = (String)context.getDataValue("confirmSheetNo");
		// Only the exact value "000001" gets the year prefixed (year Y gives Y000001); any other
		// sheet number is used as given.
		if("000001".equals(confirmSheetNo)){
			confirmSheetNo = year + confirmSheetNo;
		}
		String centreTermsOfLoan = (String)context.getDataValue("centreTermsOfLoan");
		String amt = (String)context.getDataValue("amt");
		String companyNature = (String)context.getDataValue("companyNature");
		
		// new BigDecimal rejects an empty string, so a missing total or used amount prints as 0.
		// flaAmt gets no such default and must be numeric.
		if(pciTotalAmt == null || "".equals(pciTotalAmt)){
			pciTotalAmt = "0";
		}
		
		if(amt == null || "".equals(amt)){
			amt = "0";
		}
		
		// Unknown or missing product codes keep these defaults. For codes 3 to 7 and 12, the
		// compensation percentage read from the context is replaced by a fixed value. Code 7 picks
		// 30 when companyNature is "1" and 40 otherwise.
		String fprProtypeName = "一般产品";
		String fprProtypeDX = "YBCP";
		if("0".equals(fprProtype)){
			fprProtypeName = "一般产品";
			fprProtypeDX = "YBCP";
		}else if("1".equals(fprProtype)){
			fprProtypeName = "苏科贷1";
			fprProtypeDX = "SKD1";
		}else if("2".equals(fprProtype)){
			fprProtypeName = "科技贷";
			fprProtypeDX = "KJD";
		}else if("3".equals(fprProtype)){
			fprProtypeName = "园科贷";
			fprProtypeDX = "YKD";
			compensateperyq = "50";
		}else if("4".equals(fprProtype)){
			fprProtypeName = "扎根贷";
			fprProtypeDX = "ZGD";
			compensateperyq = "30";
		}else if("5".equals(fprProtype)){
			fprProtypeName = "知识贷";
			fprProtypeDX = "ZSD";
			compensateperyq = "70";
		}else if("6".equals(fprProtype)){
			fprProtypeName = "绿色智造贷";
			fprProtypeDX = "LSZZD";
			compensateperyq = "40";
		}else if("7".equals(fprProtype)){
			fprProtypeName = "苗圃贷";
			fprProtypeDX = "MPD";
			if("1".equals(companyNature)){
				compensateperyq = "30";
			}else{
				compensateperyq = "40";
			}
		}else if("8".equals(fprProtype)){
			fprProtypeName = "关助融";
			fprProtypeDX = "GZR";
		}else if("9".equals(fprProtype)){
			fprProtypeName = "融风科贷";
			fprProtypeDX = "RFKD";
		}else if("10".equals(fprProtype)){
			fprProtypeName = "领军创投";
			fprProtypeDX = "LJCT";
		}else if("11".equals(fprProtype)){
			fprProtypeName = "合作基金";
			fprProtypeDX = "HZJJ";
		}else if("12".equals(fprProtype)){
			fprProtypeName = "战疫贷";
			fprProtypeDX = "ZYD";
			compensateperyq = "30";
		}else if("13".equals(fprProtype)){
			fprProtypeName = "苏科贷2";
			fprProtypeDX = "SKD2";
		}else if("14".equals(fprProtype)){
			fprProtypeName = "先进制造贷";
			fprProtypeDX = "XJZZD";
		}
		
		
		
		Document document = null;
		initPDF : {
			initFont : {
				// A4 page with margins of 80 points left and right, 60 points top and 10 points
				// bottom.
				document = new Document(PageSize.A4, 80, 80, 60, 10);//页边空隙
				
			}
		}
		PdfWriter pdfw = null;
		try {
			
			// For example, product code "2" with sheet number N gives FKKJDN; the same string is
			// printed in the table's first row.
			confirmNo = "FK"+fprProtypeDX+confirmSheetNo;
			
			// Creating PdfWriter for the document
			pdfw = PdfWriter.getInstance(document, new FileOutputStream(destSrc));
			
			// Opening the created document to change it
			document.open();
			
			// Creating paragraph
			Paragraph prh = null;
			Chunk chunk = null;
			
			// Chinese base font
			BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);

			// Creating font
			// Setting font style and size
			// Font.NORMAL
			// Font.BOLD 粗体
			// Font.ITALIC 斜体字
			// Font.BOLDITALIC 粗体斜字
			// Font.UNDERLINE 加下划线
			// Font.STRIKETHRU 加删除线
			Font fontChi_nl_10  = new Font(bfChi, 10, Font.NORMAL); // 正常的
			Font fontChi_ul_10 = new Font(bfChi, 10, Font.UNDERLINE);
			Font fontChi_nl_12 = new Font(bfChi, 12, Font.NORMAL); // 正常的
			Font fontChi_nl_14 = new Font(bfChi, 14, Font.NORMAL); // 正常的
			Font fontChi_bd  = new Font(bfChi, 16, Font.BOLD); // 粗体
			Font fontChi_ul_12 = new Font(bfChi, 12, Font.UNDERLINE); // 下划线
			// Despite its name, this font is only underlined, not bold.
			Font fontChi_bd_ul_14  = new Font(bfChi, 14, Font.UNDERLINE);

			{
				// This empty centered paragraph, with 15 points after it, only adds space above
				// the title.
				prh = new Paragraph();
				prh.setAlignment(Element.ALIGN_CENTER);
				prh.setSpacingAfter(15f);
				document.add(prh);
			}
			{
				//准贷通知书名称
				prh = new Paragraph(fprProtypeName + "准贷通知书 ",fontChi_bd);
				document.add(prh);
			}
			{				
				// The bank name is underlined and followed by a colon in the normal font, forming
				// the salutation line.
				prh = new Paragraph(bankName,fontChi_bd_ul_14);	
				
				chunk = new Chunk(":",fontChi_nl_14);
				prh.add(chunk);
				prh.setAlignment(Element.ALIGN_LEFT);
				prh.setSpacingAfter(8f);
				document.add(prh);
			}
			{				
				// The leading spaces indent the first line. Normal chunks alternate with
				// underlined chunks for the company and product names.
				prh = new Paragraph("        ",fontChi_nl_14);	
				chunk = new Chunk("经我单位审查审核，",fontChi_nl_14);
				prh.add(chunk);
				
				chunk = new Chunk(corName,fontChi_bd_ul_14);
				prh.add(chunk);
				
				chunk = new Chunk("已符合",fontChi_nl_14);
				prh.add(chunk);
				
				chunk = new Chunk("“"+fprProtypeName+"”",fontChi_bd_ul_14);
				prh.add(chunk);
				
				
				chunk = new Chunk("业务的贷款条件，我单位同意的贷款具体内容详见下表。若该笔贷款出现风险，我单位将按照《“"+fprProtypeName+"”业务合作协议》中相关约定进行风险补偿。",fontChi_nl_14);
				prh.add(chunk);
				
				prh.setSpacingAfter(8f);
				document.add(prh);
			}
			
			{
				prh = new Paragraph("",fontChi_nl_14);
				document.add(prh);
				
			}
			
			
			{
				//申报表内容
				PdfPTable table = new PdfPTable(2);
		    	// Two columns split 45:55 across the full text width. Cells fill left to right, so
		    	// the order of the addCell calls pairs each label with the value that follows it.
		    	table.setWidthPercentage(100);
		    	int width[] = {45,55};//各列比例
		    	table.setWidths(width);//设置表格显示比例
		    	
		    	//编号
		    	prh = new Paragraph("编号",fontChi_nl_14);
		    	PdfPCell cell = new PdfPCell(prh);
		    	cell.setHorizontalAlignment(Element.ALIGN_LEFT); // 左右居左
				cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	prh = new Paragraph("FK"+fprProtypeDX+confirmSheetNo,fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	//申报单位
		    	prh = new Paragraph("申报单位",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
				cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	prh = new Paragraph(corName,fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);

		    	//贷款合同编号
		    	prh = new Paragraph("贷款合同编号",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	prh = new Paragraph(loaReceiptNo,fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	//补偿比例
		    	prh = new Paragraph("园区新兴产业融资风险补偿专项资金补偿比例",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	// An empty percentage is shown blank rather than as a lone %; for example, "50"
		    	// prints as 50%.
		    	if("".equals(compensateperyq)){
		    		prh = new Paragraph(compensateperyq,fontChi_nl_14);
		    	}else{
		    		prh = new Paragraph(compensateperyq+"%",fontChi_nl_14);
		    	}
		    	
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	
		    	
		    	//贷款期限
		    	prh = new Paragraph("贷款期限",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	// flaLimitDate is printed as a number of days.
		    	prh = new Paragraph(flaLimitDate+"天",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	//授信额度
		    	prh = new Paragraph("授信额度（万元）",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	// Amounts arrive in yuan and are shown in units of ten thousand yuan. Division by
		    	// 10000 always terminates, so divide without a scale cannot throw: 1500000 gives
		    	// 150 and 123456 gives 12.3456.
		    	BigDecimal pciTotalAmtBig = new BigDecimal(pciTotalAmt).divide(new BigDecimal("10000"));
		    	prh = new Paragraph(String.valueOf(pciTotalAmtBig),fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	//本次放款
		    	prh = new Paragraph("本次放款（万元）",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	// Same conversion for this disbursement; unlike the other two amounts, it has no 0
		    	// default.
		    	BigDecimal flaAmtBig = new BigDecimal(flaAmt).divide(new BigDecimal("10000"));
		    	prh = new Paragraph(String.valueOf(flaAmtBig),fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	//已用额度
		    	prh = new Paragraph("已用额度（万元）",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);

		    	BigDecimal amtBig = new BigDecimal(amt).divide(new BigDecimal("10000"));
		    	prh = new Paragraph(String.valueOf(amtBig),fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	
		    	//放款条件
		    	prh = new Paragraph("放款条件",fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	prh = new Paragraph(centreTermsOfLoan,fontChi_nl_14);
		    	cell = new PdfPCell(prh);
		    	cell.setMinimumHeight(25f);
		    	table.addCell(cell);
		    	
		    	
				document.add(table);
		    				
			}
			
			{
				// Two blank paragraphs push the signature block down below the table.
				prh = new Paragraph(" ",fontChi_nl_14);
				prh.setSpacingAfter(8f);
				document.add(prh);
				
				prh = new Paragraph(" ",fontChi_nl_14);
				prh.setSpacingAfter(8f);
				document.add(prh);
				
				// The institution name and the applyDate parts are right-aligned as the signature.
				prh = new Paragraph("示例机构",fontChi_nl_14);
				prh.setAlignment(Element.ALIGN_RIGHT);
				prh.setSpacingAfter(8f);
				document.add(prh);
				
				prh = new Paragraph(year+"年"+month+"月"+day+"日",fontChi_nl_14);
				prh.setAlignment(Element.ALIGN_RIGHT);
				prh.setSpacingAfter(8f);
				document.add(prh);
			}
			{
				String rootPathNew = LifeStandard.getSelfDefineSettingsValue("fileDownloadPath");
				String imagePath = rootPathNew+"/WEB-INF/classes/images/gongzhang.png";
				// The seal is images/gongzhang.png of the classes under the web application's root.
				Image img = Image.getInstance(imagePath);
				img.scalePercent(35); // 百分之35
				// Absolute positioning places the seal independently of the flowing text. On A4
				// (595 points wide), x is 345; y depends on the height that getHeight reports for
				// the image.
				img.setAbsolutePosition(document.getPageSize().getWidth() -250, img.getHeight() -260); // 图片的位置
				document.add(img);
			}
			
			
			
			// Closing document statement
			document.close();
			pdfw.flush();
			pdfw.close();

		} catch (FileNotFoundException e) {
			Trace.log("LifeFile", "文件"+destSrc+"未找到");
			e.printStackTrace();
			throw e;
		} catch (DocumentException e) {
			Trace.log("LifeFile", "准贷通知书文件创建失败");
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			Trace.log("LifeFile", "文件"+destSrc+"I/O失败");
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on both success and failure, so the document and writer are closed again even
			// when an add or the image load throws.
			document.close();
			if (pdfw != null) {
				pdfw.flush();
				pdfw.close();
			}
		}
		// The path is returned only when writing succeeded.
		return destSrc;
	}
	
	

	/**
	 * Requires the canonical target to begin with the canonical base plus a separator, so neither
	 * the base itself nor a sibling such as base2 matches. An IOException while resolving counts
	 * as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @param destSrcFiled the destSrcFiled to set
	 */
	public void setDestSrcFiled(String destSrcFiled) {
		this.destSrcFiled = destSrcFiled;
	}
	
	/**
	 * @param pdfType the pdfType to set
	 */
	public void setPdfType(String pdfType) {
		this.pdfType = pdfType;
	}
	
	/**
	 * @param downloadFilePath the downloadFilePath to set
	 */
	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}
	
	/**
	 * @param downloadSheetNo the downloadSheetNo to set
	 */
	public void setDownloadSheetNo(String downloadSheetNo) {
		this.downloadSheetNo = downloadSheetNo;
	}
}
