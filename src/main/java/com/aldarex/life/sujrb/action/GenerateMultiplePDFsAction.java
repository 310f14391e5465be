/*
 * Builds one of two Chinese-language PDFs with iText from the first record of a collection held in
 * the context: an underwriting project filing form with a tear-off receipt, or a credit-guarantee
 * quota confirmation letter. execute works out the year and sheet number, builds the file name and
 * a unique folder, then calls buildPDF. buildPDF picks createPDFWithChineseForCB when pdfType is
 * "0" and createPDFWithChineseForXB otherwise. The setters supply pdfType and the context keys,
 * and all of them are read by execute, so they must be set before it runs.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.text.SimpleDateFormat;
import com.itextpdf.text.Chunk;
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
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * 信保额度确认函&承保项目备案表
 * 
 */
public class GenerateMultiplePDFsAction extends LifeAction {
	private String destSrcFiled;  //目标文件路径
	private String pdfType;       //生成哪种pdf  0:承保   1:信保
	
	/**
	 * Context key of the IndexedCollection whose first record supplies the document fields.
	 */
	private String pdfDataList; 

	/**
	 * Context key under which execute stores the full path of the generated file.
	 */
	private String downloadFilePath;
	
	/**
	 * Context key of the sheet number, used when confirmSheetPath gives none.
	 */
	private String downloadSheetNo;
		
	private final String FILE_TYPE = ".pdf";
		
	/**
	 * Builds one PDF from the first record of the collection named by pdfDataList and saves it in
	 * a fresh folder under tempDownloadDir. The full path goes into the context under the key held
	 * by downloadFilePath. Returns "0" once the file is written; if buildPDF reports a failure an
	 * IllegalStateException is thrown and no path is stored.
	 */
	@Override
	public String execute(Context context) throws GENEException {
		// The element under this key is cast directly, so anything other than an IndexedCollection
		// fails here with a ClassCastException.
		IndexedCollection iColl = (IndexedCollection )context.getDataElement(this.pdfDataList);
		
		String sheetNo=(String)context.getDataValue(this.downloadSheetNo);
		// When present, this path overrides both the sheet number read above and the current year.
		String sheetPath = (String)context.getDataValue("confirmSheetPath");		
		String orgName = (String)context.getDataValue("orgName");		
		// The current four-digit year is the default, used only when confirmSheetPath is blank.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date dataYear = new Date();
		String year = sdf.format(dataYear);
		if(StringUtils.isNotBlank(sheetPath)){
			// The text inside the first pair of full-width parentheses is the year. If either
			// parenthesis is missing, indexOf gives -1 and substring throws.
			int y1 = sheetPath.indexOf('（');
			int y2 = sheetPath.indexOf('）');
			year = sheetPath.substring(y1+1, y2);
			
			// The last pair of full-width parentheses holds the sheet number. For "A（Y）第（N）号" this
			// gives year Y and sheet N, and with a single pair both values come from the same
			// text.
			int s1 = sheetPath.lastIndexOf('（');
			int s2 = sheetPath.lastIndexOf('）');
			sheetNo = sheetPath.substring(s1+1, s2);
		}		
		// The letter's file name has no organisation prefix. Only the filing form adds orgName
		// below.
		String nameDis="信保贷（";
		if(pdfType.equals("0")){
			// Zero-pads to six digits, so "42" becomes "000042" and longer numbers are kept whole.
			// A null or non-numeric value throws NumberFormatException. The padded value is also
			// what the form prints.
			sheetNo = String.format("%06d", Integer.parseInt(sheetNo));
			nameDis=orgName+"信保贷（";
		}
		// For example, type "1" with sheet "7" and year Y gives "信保贷（Y）第（7）号.pdf".
		String fileName = nameDis+year+"）第（"+sheetNo+"）号.pdf";

		// rootPath and folder are joined with no separator between them, so this setting must end
		// with one for the folder to nest under it.
		String rootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
		// The millisecond timestamp plus a random number below 1,000,000,000 gives each call its
		// own folder. Two calls in the same millisecond collide only if they draw the same number.
		String folder = LifeStandard.getServerTime("yyyyMMddHHmmssSSS")+(new Random().nextInt(1000000000))+LifeFile.DIR_SEPARATOR;

		// The folder must exist before FileOutputStream opens the target, or the open fails with
		// FileNotFoundException.
		LifeFile.makeMultiDirectory(rootPath, folder);	

		String fileSrc = rootPath+folder+fileName;
		// buildPDF turns every failure into an empty string, so an empty result is the only
		// failure signal here.
		if(StringUtils.isEmpty(buildPDF(iColl,fileSrc,sheetNo,year))){
			throw new IllegalStateException("PDF文件生成失败："+fileSrc);
		}

		context.put(downloadFilePath, fileSrc);
		
		return "0";
	}
	
	/**
	 * Returns destSrc when the chosen builder finishes. Any exception is printed and swallowed,
	 * and "" is returned instead, which execute treats as failure.
	 */
	public String buildPDF(IndexedCollection iColl,String destSrc,String sheetNo,String year){
		String filePath = "";
		try {
			// Any pdfType other than "0" produces the letter. A null pdfType throws
			// NullPointerException, which the catch below also swallows.
			if(pdfType.equals("0")){//承保项目备案表
				filePath = createPDFWithChineseForCB(iColl,destSrc,sheetNo,year);
			}else{//信保额度确认函
				filePath = createPDFWithChineseForXB(iColl,destSrc,sheetNo,year);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * 信保额度确认函
	 * 
	 * @param iColl
	 * @param destSrc
	 * @return
	 * @throws Exception
	 */
	public String createPDFWithChineseForXB(IndexedCollection iColl,String destSrc,String sheetNo,String year) throws Exception{
		// Only the first record of iColl is read, and an empty collection throws before any file
		// is created. A FileNotFoundException, DocumentException or IOException is logged and thrown
		// on, so the path is returned only when the file is complete.
		Document document = null;
		PdfWriter pdfw = null;
		Paragraph prh = null;
		
		KeyedCollection kColl = new KeyedCollection();
	

		// Stops before any file or stream is created, so no empty PDF is left behind.
		if (iColl.size() <= 0) {
			Trace.log("LifeFile", "信保额度确认函集合数据异常iColl.size() < 0");
			throw new Exception("信保额度确认函集合数据异常iColl.size() < 0");
		}

		// The cast requires the first element to be a KeyedCollection. Any later records are
		// ignored.
		kColl = (KeyedCollection) iColl.getElementAt(0);

		// A4 with left and right margins of 80pt, a top margin of 60pt and a bottom margin of
		// 10pt.
		document = new Document(PageSize.A4,80f,80f,60f,10f);
		try {
			// Creates or truncates the file at destSrc. This fails if its folder was not made
			// first.
			pdfw = PdfWriter.getInstance(document, new FileOutputStream(
					destSrc));
			// The document must be open before anything is added to it, or iText throws.
			document.open();

			// The built-in CJK font STSong-Light with horizontal UCS-2 encoding renders the
			// Chinese text. Passing false leaves the font unembedded.
			BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
					false);

			Font fontChi_nl_12 = new Font(bfChi, 12, Font.NORMAL);// 大小
			Font fontChi_nl_14 = new Font(bfChi, 14, Font.NORMAL);// 大小
			Font fontChi_bd = new Font(bfChi, 16, Font.BOLD);// 大小
			Font fontChi_nl_ul_12 = new Font(bfChi, 12, Font.UNDERLINE);
			Font fontChi_bd_ul_14 = new Font(bfChi, 14, Font.UNDERLINE);
			// An empty paragraph whose only job is to add 15pt of space above the title.
			prh = new Paragraph();

			prh.setAlignment(Element.ALIGN_LEFT);
			prh.setSpacingAfter(15);
			document.add(prh);

			// 文件描述
			prh = new Paragraph("信保额度确认函", fontChi_bd);
			prh.setAlignment(Element.ALIGN_CENTER);
			prh.setSpacingAfter(8);
			document.add(prh);
			
			// The heading number uses the year and sheet number exactly as execute passed them.
			// The letter does not zero-pad the sheet number.
			prh = new Paragraph("编号：          示例机构“信保贷”（  "+year+"  ）第（   "+sheetNo+"  ）号", fontChi_nl_14);
			prh.setAlignment(Element.ALIGN_LEFT);
			prh.setSpacingAfter(8);
			document.add(prh);

			prh = new Paragraph("");
			prh.setAlignment(Element.ALIGN_LEFT);
			prh.setSpacingAfter(8);
			document.add(prh);

			/**-----------------------二级标题----------------------------*/
			//银行
			String bankName = (String)kColl.getDataValue("financeName");
			prh = new Paragraph();
			// The bank name is underlined and followed by "、", so it reads as the first of two
			// addressees before the insurer line.
			Chunk chunk_bnkname = new Chunk(bankName,fontChi_bd_ul_14);
			prh.add(chunk_bnkname);
			Chunk chunk_bnk = new Chunk("、", fontChi_nl_14);
			prh.add(chunk_bnk);
			prh.setSpacingAfter(8);
			document.add(prh);

			//保险公司
			String baoxian = (String)kColl.getDataValue("creGuaBranchId")+"";
			prh = new Paragraph();
			Chunk chunk_name = new Chunk(baoxian,fontChi_bd_ul_14);
			Chunk chunk1 = new Chunk("：", fontChi_nl_12);
			prh.add(chunk_name);
			prh.add(chunk1);
			prh.setSpacingAfter(8);
			document.add(prh);

			
			//公司
			String ppName = (String)kColl.getDataValue("corName");
			// The indent is made of spaces, not paragraph indentation. The body interleaves fixed
			// wording with underlined values: used quota from pciUsedAmt, remaining quota from
			// pciUseAmt and requested amount from groupCreditAmt, all in units of 万元.
			prh = new Paragraph("");
			prh.add(new Chunk("          ",fontChi_nl_14));
			prh.add(new Chunk(ppName,fontChi_bd_ul_14));
			prh.add(new Chunk("（简称公司）已列入《苏州市金融支持企业自主创新行动计划》，并进入“综合金融服务平台”企业库。经核查，该公司",fontChi_nl_14));
			prh.add(new Chunk("“信保股权投资”授信额度已领用",fontChi_nl_14));
			String usedAmt = (String)kColl.getDataValue("pciUsedAmt");
			prh.add(new Chunk(usedAmt,fontChi_bd_ul_14));
			prh.add(new Chunk("万元，剩余可领用授信额度为",fontChi_nl_14));
			String remainAmt = (String)kColl.getDataValue("pciUseAmt");
			prh.add(new Chunk(remainAmt,fontChi_bd_ul_14));
			prh.add(new Chunk("万元。",fontChi_nl_14));
			prh.add(new Chunk("本次贵行申请为该公司领用“信保股权投资”授信额度",fontChi_nl_14));
			String groupCreditAmt = (String)kColl.getDataValue("groupCreditAmt");
			prh.add(new Chunk(groupCreditAmt,fontChi_bd_ul_14));
			prh.add(new Chunk("万元，根据信保股权投资对单个企业的授信额度最高不超过人民币500万元的要求，本次领用后该客户授信额度未超过信保股权投资最高授信限额。",fontChi_nl_14));
			document.add(prh);

			prh = new Paragraph("          本 函自出具之日起三十日内有效。", fontChi_nl_14);
			prh.setAlignment(Element.ALIGN_LEFT);
			// The 160pt gap below the validity sentence separates the body from the signature
			// lines at the bottom right.
			prh.setSpacingAfter(160);
			document.add(prh);

			prh = new Paragraph("示例合作机构", fontChi_nl_14);
			prh.setAlignment(Element.ALIGN_RIGHT);
			prh.setSpacingAfter(8);
			document.add(prh);

			prh = new Paragraph("    年        月       日", fontChi_nl_14);
			prh.setAlignment(Element.ALIGN_RIGHT);
			prh.setSpacingAfter(8);
			document.add(prh);

			// Closing the document finishes writing the PDF to the file.
			document.close();
			pdfw.flush();
			pdfw.close();
		}// end try
		catch (FileNotFoundException e) {
			Trace.log("LifeFile", "文件" + destSrc + "未找到");
			e.printStackTrace();
			throw e;
		} catch (DocumentException e) {
			Trace.log("LifeFile", "承保项目备案文件创建失败");
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			Trace.log("LifeFile", "文件" + destSrc + "I/O失败");
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on both success and failure, so the file stream is released even when an
			// exception leaves the try block early.
			document.close();
			if (pdfw != null) {
				pdfw.flush();
				pdfw.close();
			}

		}
		return destSrc;
	}
		
	/**
	 * 承保项目备案文件
	 * @param iColl：集合数据
	 * @param destSrc：目标文件地址
	 * @return
	 * @throws Exception
	 */
	public String createPDFWithChineseForCB(IndexedCollection iColl,String destSrc,String sheetNo,String year) throws Exception{
		// Same flow as the letter: only the first record is used, an empty collection throws, and
		// the path is returned only when no failure occurred.
		Document document = null;
		// Writer and paragraph are declared outside the try so the finally block can reach the
		// writer.
		PdfWriter pdfw = null;
		Paragraph prh = null;
		
		KeyedCollection kColl = new KeyedCollection();
		

		// Rejects an empty collection before touching the file system.
		if (iColl.size() <= 0) {
			Trace.log("LifeFile", "承保项目备案表集合数据异常iColl.size() < 0");
			throw new Exception("承保项目备案表集合数据异常iColl.size() < 0");
		}
		
		kColl = (KeyedCollection) iColl.getElementAt(0);

		// Uses the same page size and margins as the letter, so both documents share one layout.
		document = new Document(PageSize.A4,80f,80f,60f,10f);
		try {
			pdfw = PdfWriter.getInstance(document, new FileOutputStream(
					destSrc));
			document.open();

			BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
					false);

			Font fontChi_nl_12 = new Font(bfChi, 12, Font.NORMAL);// 大小
			Font fontChi_nl_14 = new Font(bfChi, 14, Font.NORMAL);// 大小
			Font fontChi_bd = new Font(bfChi, 16, Font.BOLD);// 大小
			Font fontChi_bd_12 = new Font(bfChi, 12, Font.BOLD);
			Font fontChi_bd_ul_12 = new Font(bfChi, 12, Font.UNDERLINE);
			prh = new Paragraph();

			prh.setAlignment(Element.ALIGN_LEFT);
			prh.setSpacingAfter(15);
			document.add(prh);

			// 文件描述
			prh = new Paragraph("承保项目备案表", fontChi_bd);
			prh.setAlignment(Element.ALIGN_CENTER);
			prh.setSpacingAfter(12);
			document.add(prh);

			/**-----------------------二级标题----------------------------*/
			String bankName = (String)kColl.getDataValue("financeName");
			// The number line puts the bank name before the quoted product name. It repeats in the
			// receipt further down so both halves carry the same reference.
			prh = new Paragraph("          编号     "+bankName
					+"“信保贷”（   "+year+"   ）第（   "
					+sheetNo+"   ）号",fontChi_nl_12);
			prh.setAlignment(5);
			prh.setSpacingAfter(6);
			document.add(prh);

			prh = new Paragraph("示例合作机构：",fontChi_nl_14);
			prh.setAlignment(23);
			prh.setSpacingAfter(6);
			document.add(prh);

			prh = new Paragraph("下述项目我行已落实放款条件并放款，现申请对其进行备案。",fontChi_nl_14);
			prh.setAlignment(Element.ALIGN_LEFT);
			prh.setSpacingAfter(6);
			document.add(prh);

			//表格信息
			PdfPTable table = new PdfPTable(4);
			float[] ffWith = { 70f, 40f, 60f,55f};
			table.setTotalWidth(ffWith);
			table.setSpacingAfter(15);
			table.setWidthPercentage(100);
		
			String corpName = (String)kColl.getDataValue("corName");
			Paragraph paragraph = new Paragraph("贷款企业名称",fontChi_nl_12);
			paragraph.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph);
			// A value cell spanning three columns completes the row with its label. Every row here
			// adds up to exactly four columns, because iText drops an incomplete final row.
			PdfPCell cell = new PdfPCell(new Paragraph(corpName,fontChi_bd_12));
			cell.setColspan(3);
			table.addCell(cell);
			
			String baoXian = (String)kColl.getDataValue("creGuaBranchId");
			Paragraph paragraph1 = new Paragraph("合作担保（保险）公司",fontChi_nl_12);
			paragraph1.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph1);
			PdfPCell cell2 = new PdfPCell(new Paragraph(baoXian,fontChi_bd_12));
			cell2.setColspan(3);
			table.addCell(cell2);

			// Rows three to five each hold two label/value pairs, giving four cells per row.
			String startd = (String)kColl.getDataValue("loaStartDate");
			Paragraph paragraph2 = new Paragraph("贷款起始日",fontChi_nl_12);
			paragraph2.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph2);
			Paragraph paragraph3 = new Paragraph(startd,fontChi_bd_12);
			paragraph3.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph3);
			
			String endd = (String)kColl.getDataValue("loaEndDate");
			Paragraph paragraph4 = new Paragraph("贷款到期日",fontChi_nl_12);
			paragraph4.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph4);
			Paragraph paragraph5 = new Paragraph(endd,fontChi_bd_12);
			paragraph5.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph5);
			
			String loanAmt = (String)kColl.getDataValue("loaReditAmt");
			Paragraph paragraph6 = new Paragraph("贷款金额（万元）",fontChi_nl_12);
			paragraph6.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph6);
			Paragraph paragraph7 = new Paragraph(loanAmt,fontChi_bd_12);
			paragraph7.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph7);

			String shouxin = (String)kColl.getDataValue("loaReceiptNo");
			Paragraph paragraph8 = new Paragraph("授信合同号",fontChi_nl_12);
			paragraph8.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph8);
			Paragraph paragraph9 = new Paragraph(shouxin,fontChi_bd_12);
			paragraph9.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph9);
			
			String htong = (String)kColl.getDataValue("loaditNo");
			Paragraph paragraph10 = new Paragraph("借款/承兑合同号",fontChi_nl_12);
			paragraph10.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph10);
			Paragraph paragraph11 = new Paragraph(htong,fontChi_bd_12);
			paragraph11.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph11);
			
			String hetong2 = (String)kColl.getDataValue("guaPolicynum");
			// A missing policy number becomes "" so the cell renders blank.
			if(hetong2==null || "".equals(hetong2))hetong2="";
			Paragraph paragraph12 = new Paragraph("保证合同号/保单号",fontChi_nl_12);
			paragraph12.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph12);
			Paragraph paragraph13 = new Paragraph(hetong2,fontChi_bd_12);
			paragraph13.setAlignment(Element.ALIGN_LEFT);
			table.addCell(paragraph13);
			
			// The table is added only after all its cells are filled.
			document.add(table);
			
			Paragraph paragraph14 = new Paragraph("备案人承诺：",fontChi_nl_12);
			paragraph14.setAlignment(Element.ALIGN_LEFT);
			paragraph14.setSpacingAfter(24);
			document.add(paragraph14);
			
			Paragraph paragraph15 = new Paragraph("1、我行填报的上述材料真实、准确、合法。",fontChi_nl_12);
			paragraph15.setAlignment(Element.ALIGN_LEFT);
			paragraph15.setSpacingAfter(24);
			document.add(paragraph15);
			
			Paragraph paragraph16 = new Paragraph("2、根据《企业自主创新信用保证股权投资信贷业务银担专项合作协议》，业务类型为信保股权投资业务。",fontChi_nl_12);
			paragraph16.setAlignment(Element.ALIGN_LEFT);
			paragraph16.setSpacingAfter(24);
			document.add(paragraph16);
			
			//银行
			String bankName2 = (String)kColl.getDataValue("financeName");
			Paragraph paragraph17 = new Paragraph();
			// A single trailing space follows the underlined bank name, so the underline stops at
			// the name on a right-aligned line.
			Chunk chunk = new Chunk(" ",fontChi_nl_12);
			Chunk chunk_unl = new Chunk(bankName2,fontChi_bd_ul_12);
			paragraph17.add(chunk_unl);
			paragraph17.add(chunk);
			
			paragraph17.setAlignment(Element.ALIGN_RIGHT);
			paragraph17.setSpacingAfter(6);
			document.add(paragraph17);
			
			//经办人
			String jingbanren = (String)kColl.getDataValue("creDealUser");
			// String.valueOf turns a missing handler into the text "null", so the line then reads
			// "经办人：null".
			Paragraph paragraph18 = new Paragraph("经办人：".concat(String.valueOf(jingbanren)),fontChi_nl_12);
			paragraph18.setAlignment(Element.ALIGN_RIGHT);
			paragraph18.setSpacingAfter(6);
			document.add(paragraph18);
			
			Paragraph paragraph19 = new Paragraph("日期：   年      月        日",fontChi_nl_12);
			paragraph19.setAlignment(Element.ALIGN_RIGHT);
			paragraph19.setSpacingAfter(60);
			document.add(paragraph19);
			
			// The dashed line divides the form from the receipt section below it.
			String dottLine = "---------------------------------------------------------------------------------------";
			Paragraph paragraph20 = new Paragraph(dottLine,fontChi_nl_12);
			paragraph20.setAlignment(Element.ALIGN_LEFT);
			paragraph20.setSpacingAfter(6);
			document.add(paragraph20);
			
			Paragraph paragraph21 = new Paragraph("承保项目备案表回执",fontChi_bd);
			paragraph21.setAlignment(Element.ALIGN_CENTER);
			paragraph21.setSpacingBefore(9);
			paragraph21.setSpacingAfter(6);
			document.add(paragraph21);
			
			String bankName3 = (String)kColl.getDataValue("financeName");
			Paragraph paragraph22 = new Paragraph("致                   "+bankName3+"：",fontChi_nl_14);
			paragraph22.setAlignment(Element.ALIGN_LEFT);
			paragraph22.setSpacingAfter(6);
			document.add(paragraph22);
			
			// The receipt reuses bankName from the heading, which comes from the same financeName
			// key as bankName3, together with the same year and sheet number.
			Paragraph paragraph23 = new Paragraph("我司已收到贵行签发的编号为：           "+bankName+"“信保贷”（   "+year+"   ）第（   "
					+sheetNo+"   ）号 的   《承保项目备案表》。",fontChi_nl_14);
			paragraph23.setAlignment(Element.ALIGN_LEFT);
			paragraph23.setSpacingAfter(6);
			document.add(paragraph23);
			
			Paragraph paragraph24 = new Paragraph("示例合作机构",fontChi_nl_14);
			paragraph24.setAlignment(Element.ALIGN_RIGHT);
			paragraph24.setSpacingAfter(6);
			document.add(paragraph24);
			
			Paragraph paragraph25 = new Paragraph(" 收件人：                                 ",fontChi_nl_14);
			paragraph25.setAlignment(Element.ALIGN_RIGHT);
			paragraph25.setSpacingAfter(6);
			document.add(paragraph25);
			
			Paragraph paragraph26 = new Paragraph("日     期：          年    月    日",fontChi_nl_14);
			paragraph26.setAlignment(Element.ALIGN_RIGHT);
			paragraph26.setSpacingAfter(6);
			document.add(paragraph26);
			
			document.close();
			pdfw.flush();
			pdfw.close();
		}// end try
		catch (FileNotFoundException e) {
			Trace.log("LifeFile", "文件" + destSrc + "未找到");
			e.printStackTrace();
			throw e;
		} catch (DocumentException e) {
			Trace.log("LifeFile", "承保项目备案文件创建失败");
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			Trace.log("LifeFile", "文件" + destSrc + "I/O失败");
			e.printStackTrace();
			throw e;
		} finally {
			// Releases the writer whether or not the try block completed.
			document.close();
			if (pdfw != null) {
				pdfw.flush();
				pdfw.close();
			}
		}
		return destSrc;
	}
	
	public void setDestSrcFiled(String destSrcFiled) {
		this.destSrcFiled = destSrcFiled;
	}

	/**
	 * execute and buildPDF both call pdfType.equals, so this must be set before execute runs.
	 */
	public void setPdfType(String pdfType) {
		this.pdfType = pdfType;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public void setPdfDataList(String pdfDataList) {
		this.pdfDataList = pdfDataList;
	}

	public void setDownloadSheetNo(String downloadSheetNo) {
		this.downloadSheetNo = downloadSheetNo;
	}

	
	
}
