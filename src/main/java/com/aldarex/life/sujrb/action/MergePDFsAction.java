/*
 * Builds one merged PDF application package from a list of uploaded attachments. execute reads the
 * attachment list and applicant values from the context, and createCover lays out a cover page and
 * stamps those values onto a copy of it. Each attachment is then turned into a PDF if it is an
 * image, labelled with its document type by addAnnotionPdf, and appended after the cover through a
 * PdfCopy. Intermediate files carry a "_toDelete" suffix and are tracked so they can be removed
 * when merging ends, and queryFileName picks an unused output name in the dated upload folder. The
 * product name, amount, company and institution sit in fields between execute and createCover, so
 * createCover relies on execute having filled them first.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.text.SimpleDateFormat;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.apache.commons.io.IOUtils;

public class MergePDFsAction extends LifeAction {
	
	/**
	 * This field and outputName hold context keys, not values: execute writes the output folder
	 * and file name under them on success.
	 */
	private String ouputPath;
	private String outputName;
	/**
	 * Context key of the indexed collection whose records give filePath, path and type for each
	 * attachment.
	 */
	private String inputList;
	private String uploadFileFolder;
	/**
	 * Per-call values read in execute and printed on the cover by createCover.
	 */
	private String totalAmt;
	private String financeName;
	private String fprProtypeName;
	private String corName;
	
	/**
	 * Returns "1" with no output file when the attachment list is empty, and "0" after the merged
	 * file is written. Any failure while merging is wrapped in a TranFailException and rethrown.
	 */
	public String execute(Context context) throws GENEException {
		IndexedCollection icoll = (IndexedCollection) context
				.getDataElement(inputList);
		// The values read here are discarded; these keys are only written at the end.
		context.getDataValue(ouputPath);
		context.getDataValue(outputName);
		totalAmt = (String) context.getDataValue("totalAmt");
		financeName = (String) context.getDataValue("financeName");
		corName = (String) context.getDataValue("corName");
		String fprProtype = (String) context.getDataValue("fprProtype");
		// Any code outside "0" to "14", including null, keeps this default name.
		fprProtypeName = "一般产品";
		if("0".equals(fprProtype)){
			fprProtypeName = "一般产品";
		}else if("1".equals(fprProtype)){
			fprProtypeName = "苏科贷1";
		}else if("2".equals(fprProtype)){
			fprProtypeName = "科技贷";
		}else if("3".equals(fprProtype)){
			fprProtypeName = "园科贷";
		}else if("4".equals(fprProtype)){
			fprProtypeName = "扎根贷";
		}else if("5".equals(fprProtype)){
			fprProtypeName = "知识贷";
		}else if("6".equals(fprProtype)){
			fprProtypeName = "绿色智造贷";
		}else if("7".equals(fprProtype)){
			fprProtypeName = "苗圃贷";
		}else if("8".equals(fprProtype)){
			fprProtypeName = "关助融";
		}else if("9".equals(fprProtype)){
			fprProtypeName = "融风科贷";
		}else if("10".equals(fprProtype)){
			fprProtypeName = "领军创投";
		}else if("11".equals(fprProtype)){
			fprProtypeName = "合作基金";
		}else if("12".equals(fprProtype)){
			fprProtypeName = "战疫贷";
		}else if("13".equals(fprProtype)){
			fprProtypeName = "苏科贷2";
		}else if("14".equals(fprProtype)){
			fprProtypeName = "先进制造贷";
		}
		//生成pdf首页
		// "upload/..." paths lie under the folder that holds the file root (fileRootPath), as JudgeFileNormalAction reads them
		String rootPath = LifeFile.getFileRootPath().substring(0, LifeFile.getFileRootPath().indexOf("upload"));
		String filePathCover = getUploadDirectory() ;
		// The millisecond timestamp plus a random 0 to 999 keeps cover names of concurrent calls
		// apart, and the "_toDelete" suffix matches the cleanup loop below.
		String fileNameCover = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000) +"_toDelete.pdf";
		filePathCover = filePathCover + LifeFile.DIR_SEPARATOR + fileNameCover;
		System.out.println("pdf生成路径Cover==================" + filePathCover );
		// fileSrc is the stamped copy in its own folder, or "" if cover creation failed before
		// that path was chosen.
		String fileSrc = createCover(filePathCover);
		
		// Both cover files are removed before the early return, since nothing else will clean them
		// up.
		if (icoll.size() == 0) {
			new File(filePathCover).delete();
			deleteTempCover(fileSrc);
			return "1";
		}
		String uploadPath = getUploadDirectory();// 上传文件路径
		// Example: product 科技贷, company "A/B", amount "100" gives "科技贷_A_B_100.pdf"; a null
		// company or amount appears as "null".
		String fileName = this.fprProtypeName+"_"+toFileNamePart(this.corName)+"_"+toFileNamePart(this.totalAmt) +".pdf";
		fileName = queryFileName(uploadPath, fileName);
		String filePath = uploadPath + LifeFile.DIR_SEPARATOR + fileName;
		System.out.println("pdf生成路径==================" + filePath );
		String failName = "";
		Document doc = null;
		FileOutputStream docOut = null;
		// Every intermediate file of this call is recorded here, so cleanup removes only these and
		// leaves other calls' "_toDelete" files in the same folder alone.
		Set<String> ownTemp = new HashSet<String>();
		ownTemp.add(filePathCover);
		try {
			doc = new Document();
			docOut = new FileOutputStream(filePath);
			PdfCopy pdfCopy = new PdfCopy(doc, docOut);
			doc.open();
			// 添加首页
			PdfReader reader = new PdfReader(fileSrc);
			int n = reader.getNumberOfPages();
			for (int j = 1; j <= n; j++) {
				System.out.println(j);
				doc.newPage();
				PdfImportedPage page = pdfCopy.getImportedPage(reader, j);
				pdfCopy.addPage(page);
			}
			// freeReader lets PdfCopy release data it holds for this reader before the reader is
			// closed.
			pdfCopy.freeReader(reader);
			reader.close();
			for (int i = 0; i < icoll.size(); i++) {
				KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
				String pdfPath = (String) kcoll.getDataValue("filePath");
				String fileNameTemp = (String) kcoll.getDataValue("path");
				String type = (String) kcoll.getDataValue("type");
				if ("23".equals(type)){//类型23不加入合并
					continue;
				}
				// Relative paths starting with "upload" are resolved against rootPath; other paths
				// are used as stored. Either way the stored file name is appended.
				if(pdfPath.startsWith("upload")){
					pdfPath = rootPath + pdfPath + LifeFile.DIR_SEPARATOR + fileNameTemp;
				}else{
					pdfPath = pdfPath + LifeFile.DIR_SEPARATOR + fileNameTemp;
				}
				failName = pdfPath;//记录当前合并失败的文件路径
				// The attachment is never modified; a stamped temporary copy is read instead.
				pdfPath = addAnnotionPdf(pdfPath, type);
				ownTemp.add(pdfPath);
				// 根据路径读取pdf文件
				PdfReader pdfTemp = new PdfReader(pdfPath);
				int pageCount = pdfTemp.getNumberOfPages();
				for (int j = 1; j <= pageCount; j++) {
					System.out.println(j);
					doc.newPage();
					PdfImportedPage page = pdfCopy.getImportedPage(
							pdfTemp, j);
					pdfCopy.addPage(page);
				}
				pdfCopy.freeReader(pdfTemp);
				pdfTemp.close();
			}
			doc.close();
			//删除物理临时文件
			File uploadDir = new File(uploadPath);
			// Example: "x_toDelete.pdf" splits on dots to "x_toDelete", so it is deleted only if
			// its full path is in ownTemp.
			String[] dateNames = uploadDir.list();
			for (int j = 0; j < dateNames.length; j++) {
				//删除物理临时文件
				String[] deleteNames = dateNames[j].split("\\.");
				if(deleteNames[0].endsWith("_toDelete") && ownTemp.contains(uploadPath + LifeFile.DIR_SEPARATOR + dateNames[j])){//如果文件名以_toDelete结尾且为本次生成就删除
					File deleteFile = new File(uploadPath  + LifeFile.DIR_SEPARATOR+ dateNames[j]);
					if(deleteFile.exists()){
						deleteFile.delete();
					}
				}
			}
		} catch (Exception e) {
			// The wrapped exception is also put in the context under "GENEException" before being
			// rethrown.
			TranFailException tfe = new TranFailException(e);
			Trace.logError("LOAF", e.getMessage()+"========" + failName, e);
			context.put("GENEException", tfe);
			throw tfe;
		} finally {
			// On the failure path doc.close above was skipped, so the document is closed here.
			if (doc != null && doc.isOpen()) {
				try {
					doc.close();
				} catch (Exception ignore) {
				}
			}
			IOUtils.closeQuietly(docOut);
			// Runs on success and failure alike; on success most of these files are already gone,
			// and deleting a missing file just returns false.
			for (String tempPath : ownTemp) {
				new File(tempPath).delete();
			}
			deleteTempCover(fileSrc);
		}
		// The context keys are written only after a successful merge.
		context.setDataValue(outputName, fileName);
		context.setDataValue(ouputPath, uploadPath);
		return "0";
	}

	/**
	 * Turns path separators into underscores so a company name or amount cannot add folder levels,
	 * e.g. "A\B" becomes "A_B"; null passes through unchanged.
	 */
	private static String toFileNamePart(String value) {
		if (value == null) {
			return null;
		}
		return value.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Deletes the stamped cover and then the folder createCover made for it; File.delete removes a
	 * directory only if it is empty. An empty path is skipped.
	 */
	private static void deleteTempCover(String fileSrc) {
		if (fileSrc != null && fileSrc.length() > 0) {
			File cover = new File(fileSrc);
			cover.delete();
			File folder = cover.getParentFile();
			if (folder != null) {
				folder.delete();
			}
		}
	}

	/**
	 * Example: with "X.pdf" and "X(1).pdf" present, round 1 matches "X.pdf" and tries "X(1).pdf",
	 * round 2 matches that and tries "X(2).pdf", and round 3 finds no match and returns
	 * "X(2).pdf".
	 */
	protected String queryFileName(String folder, String fileName) {
		boolean judgeSign = false;
		File dir = new File(folder);
		File[] files = dir.listFiles();
		String name = fileName;
		// There are at most as many rounds as the folder has entries, one per candidate name. An
		// empty folder returns fileName unchanged.
		for(int i=1; i<files.length+1; i++){
			for (int j = 0; j< files.length; j++){
				if(files[j].isFile()){
					String newName = files[j].getName();
					if(!newName.equals(name)){
						judgeSign = true;
						continue;
					}
					// 序号加在扩展名.pdf之前
					name = fileName.substring(0, fileName.length() - 4) + "(" + i + ").pdf";
					judgeSign = false;
					break;
				}else{
					continue;
				}
			}
			// judgeSign is true only when a full scan saw at least one regular file and none had
			// the current name, so that name is free.
			if(!judgeSign){
				continue;
			}else{
				break;
			}
		}
		return name;
	}

	/**
	 * @param orgPdfPath
	 *            源pdf地址
	 * @param type
	 *            类型
	 * @return 添加标记后的pdf地址
	 */
	protected String addAnnotionPdf(String orgPdfPath, String type) {
		// The stamped copy goes to the dated upload folder with a "_toDelete" name, which execute
		// records for cleanup.
		String filePath = getUploadDirectory();
		HashMap<String, String> typeMap = getTypeMap();
		String newPdf = filePath + LifeFile.DIR_SEPARATOR + LifeStandard.getServerTime("yyyyMMddHHmmssSSS") +  
				new Random().nextInt(1000) + "_toDelete.pdf";// 保存新添加标记的pdf地址
		PdfReader reader =null;
		PdfStamper stamper =null;
		FileOutputStream out = null;
		FileOutputStream coverOut = null;
		String fPathCover = null;
		try {
			// Only endings "pdf" and "PDF" count as PDF; anything else, including ".Pdf", goes
			// through Image.getInstance.
			if (orgPdfPath.endsWith("pdf") ||orgPdfPath.endsWith("PDF")) {// 如果原文件为pdf
				 reader = new PdfReader(orgPdfPath); // 读取pdf文档
				 out = new FileOutputStream(newPdf);
				 stamper = new PdfStamper(reader, out); // 创建pdf stamper
			} else {// 若有原文非pdf,为图片上传格式
				fPathCover = filePath + LifeFile.DIR_SEPARATOR + LifeStandard.getServerTime("yyyyMMddHHmmssSSS") +  
						new Random().nextInt(1000)  + "_toDelete.pdf";
				// The image is placed on a default-size page of a one-page intermediate PDF, which
				// is then stamped like an uploaded PDF.
				Document document = new Document();
				coverOut = new FileOutputStream(fPathCover);
				PdfWriter.getInstance(document, coverOut);
				document.open();
				Image image = Image.getInstance(orgPdfPath);
				document.add(image);
				document.close();
				reader = new PdfReader(fPathCover); // 读取pdf文档
				out = new FileOutputStream(newPdf);
				stamper = new PdfStamper(reader, out); // 创建pdf stamper
			}
			// Only page 1 receives the label.
			PdfContentByte canvas = stamper.getOverContent(1);// 获取要修改的页面内容
			canvas.saveState();
			canvas.setColorFill(BaseColor.WHITE);
			canvas.fill();
			canvas.restoreState();
			canvas.beginText();
			BaseFont bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
					true);
			Font font = new Font(bf, 8, Font.BOLD);
			canvas.setFontAndSize(font.getBaseFont(), 8);
			// Text at user-space point (2, 2) sits at the bottom-left corner of the page.
			canvas.setTextMatrix(2, 2);
			// Codes with no entry in getTypeMap, such as "24" or "25", give null here.
			canvas.showText(typeMap.get(type));
			canvas.endText();
			stamper.close(); // 关闭 stamper
			reader.close(); // 关闭reader
		} catch (Exception e) {
			Trace.logError("LOAF", orgPdfPath + "=====" + e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignore) {
				}
			}
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(coverOut);
			// The intermediate image PDF is deleted in all cases; only newPdf is left for the
			// caller.
			if (fPathCover != null) {
				new File(fPathCover).delete();
			}
		}
		return newPdf;
	}

	/**
	 * @return 返回pdf标记
	 */
	private HashMap<String, String> getTypeMap() {
		// Maps attachment type codes to the label stamped on each attachment. Codes "23" to "25"
		// have no label, and execute skips "23" before any stamping. The map is rebuilt on each
		// call.
		HashMap<String, String> typeMap = new HashMap<>();
		typeMap.put("1", "企业项目申报书");
		typeMap.put("2", "业务承诺书");
		typeMap.put("3", "企业近两年经审计的财务报告（无需报表附注）或近三年年度财务报表和每期报表相对应的增值税纳税申报表");
		typeMap.put("4", "企业征信报告（人行）");
		typeMap.put("5", "营业执照、法人身份证");
		typeMap.put("6", "其他附件");
		typeMap.put("7", "苏州市风险补偿资金申请表（银行联）");
		typeMap.put("8", "质押专利证书复印件");
		typeMap.put("9", "知识产权预评估报告");
		typeMap.put("10", "知识产权质押登记表");
		typeMap.put("11", "绿色智造项目贷款纳入风险金补偿确认书");
		typeMap.put("12", "项目申报书");
		typeMap.put("13", "准贷通知书");
		typeMap.put("14", "贷款合同");
		typeMap.put("15", "担保合同 ");
		typeMap.put("16", "放款凭证");
		typeMap.put("17", "还款凭证");
		typeMap.put("18", "银行调查报告");
		typeMap.put("19", "企业地方征信");
		typeMap.put("20", "银行审批意见");
		typeMap.put("21", "企业最近一期财务报表及相对应的纳税申报表");
		typeMap.put("22", "苏科贷备案表");
		typeMap.put("26", "江苏省投资项目备案证");
		typeMap.put("27", "担保公司审批意见'");
		return typeMap;
	}

	/**
	 * 获取上传文件所存放的本地目录。
	 * 
	 * @return 上传文件所存放的本地目录字符串。
	 */
	protected String getUploadDirectory() {
		// The day folder follows the server date and is recomputed on every call; checkFolder
		// creates it on first use.
		String baseDir = LifeFile.getFileRootPath(); // 需要上传到的目录路径
		String dir = baseDir + uploadFileFolder + LifeFile.DIR_SEPARATOR
				+ LifeStandard.getServerTime("yyyyMMdd"); // 增加目录层级
		checkFolder(dir);
		return dir;
	}

	/**
	 * A missing folder is logged as an error and then created with all its parent folders.
	 */
	private void checkFolder(String folderPath) {
		File dir = new File(folderPath);
		// 本地目录不可用，则记录日志并创建目录。
		if (!dir.isDirectory()) {
			Trace.logError("LifeFile", "本地目录--->" + folderPath + " 不可用");
			LifeFile.makeMultiDirectory(folderPath);
		}

	}

	/**
	 * Writes the blank cover layout to filePathCover, then stamps the applicant values onto a copy
	 * and returns the copy's path.
	 */
	private String createCover(String filePathCover){
		String fileSrc = "";
		// A4 with left and right margins of 80, top 60 and bottom 10.
		Document document = new Document(PageSize.A4, 80, 80, 60, 10);
		PdfWriter pdfw = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date dataYear = new Date();
		// The yyyyMMdd string is split at characters 0-3, 4-5 and 6-7, then rejoined later as
		// year-month-day.
		String year =  sdf.format(dataYear).substring(0, 4);
		String month =  sdf.format(dataYear).substring(4,6);
		String day =  sdf.format(dataYear).substring(6,8);
		
		try {
			String imgNameFalse = "/images/uncheck.png";
			String imgNameTrue = "/images/check.png";
			Image.getInstance(this.getClass().getResource(imgNameTrue));
			// Only the unchecked image is placed in the table, in both boxes, so neither option
			// appears ticked.
			Image img_false = Image.getInstance(this.getClass().getResource(imgNameFalse));
			BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			Font fontChi_bd = new Font(bfChi, 30, Font.BOLD);
			Font fontChi_10 = new Font(bfChi, 10, Font.NORMAL);
			Font fontChi_bd_ul_12 = new Font(bfChi, 12, Font.UNDERLINE);

			pdfw = PdfWriter.getInstance(document, new FileOutputStream(filePathCover));
			document.open();
			Paragraph paragraph = new Paragraph();

			// Two checkbox and label pairs at 15/35/15/35 of a table spanning 20% of the text
			// width.
			PdfPTable table1 = new PdfPTable(4);// 数字表示列数
			table1.setHorizontalAlignment(Element.ALIGN_CENTER);
			table1.setWidthPercentage(20);
			float[] widths1 = { 0.15f, 0.35f ,0.15f, 0.35f};// 设置每个单元格的列宽
			table1.setWidths(widths1);
			img_false.scalePercent(20);
			PdfPCell cell11 = new PdfPCell();
			cell11.setImage(img_false);
			cell11.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell11.setBorderWidth(0f);
			table1.addCell(cell11);
			PdfPCell cell12 = new PdfPCell(new Paragraph("首贷      ", fontChi_10));
			cell12.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell12.setBorderWidth(0f);
			table1.addCell(cell12);
			PdfPCell cell13 = new PdfPCell();
			cell13.setImage(img_false);
			cell13.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell13.setBorderWidth(0f);
			table1.addCell(cell13);
			PdfPCell cell14 = new PdfPCell(new Paragraph("续贷       ", fontChi_10));
			cell14.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell14.setPaddingBottom(6f);
			cell14.setBorderWidth(0f);
			table1.addCell(cell14);
			
			// An empty cell of 80% width pushes the checkbox group to the right edge.
			PdfPTable table2 = new PdfPTable(2);
			table2.getDefaultCell().setBorderWidth(0);
			table2.setWidthPercentage(100);
			float[] widths2 = { 0.8f, 0.2f };
			table2.setWidths(widths2);
			table2.addCell("");
			table2.addCell(table1);
			
			document.add(table2);
			
			paragraph = new Paragraph();
			paragraph.setAlignment(Element.ALIGN_RIGHT);
			paragraph.setSpacingAfter(15);
			document.add(paragraph);
			
			paragraph = new Paragraph("苏州工业园区", fontChi_bd);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			paragraph.setSpacingAfter(8);
			document.add(paragraph);
			
			paragraph = new Paragraph("“"+ this.fprProtypeName +"”项目申报书", fontChi_bd);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			paragraph.setSpacingAfter(8);
			document.add(paragraph);

			paragraph = new Paragraph();
			paragraph.setAlignment(Element.ALIGN_LEFT);
			paragraph.setSpacingAfter(60);
			document.add(paragraph);
			
			paragraph = new Paragraph();
			paragraph.setAlignment(Element.ALIGN_LEFT);
			paragraph.setSpacingAfter(60);
			document.add(paragraph);
			
			paragraph = new Paragraph("申报企业名称（盖章）", fontChi_10);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			// A run of spaces in an underlined chunk draws the blank line that a stamped value
			// later sits on.
			Chunk chunk = new Chunk("                                         ",fontChi_bd_ul_12);
			paragraph.add(chunk);
			paragraph.setSpacingAfter(10);
			document.add(paragraph);
			
			paragraph = new Paragraph("                  申  报  金  额   ", fontChi_10);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			chunk = new Chunk("                                          ",fontChi_bd_ul_12);
			paragraph.add(chunk);
			paragraph.setSpacingAfter(10);
			document.add(paragraph);
			
			paragraph = new Paragraph("                  申  报  日  期   ", fontChi_10);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			chunk = new Chunk("                                          ",fontChi_bd_ul_12);
			paragraph.add(chunk);
			paragraph.setSpacingAfter(10);
			document.add(paragraph);
			
			paragraph = new Paragraph("                  申  报  机  构   ", fontChi_10);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			chunk = new Chunk("                                          ",fontChi_bd_ul_12);
			paragraph.add(chunk);
			paragraph.setSpacingAfter(10);
			document.add(paragraph);
			
			
			paragraph = new Paragraph();
			paragraph.setAlignment(Element.ALIGN_LEFT);
			paragraph.setSpacingAfter(60);
			document.add(paragraph);
			
			paragraph = new Paragraph();
			paragraph.setAlignment(Element.ALIGN_LEFT);
			paragraph.setSpacingAfter(60);
			document.add(paragraph);
			
			paragraph = new Paragraph("二〇二〇年制", fontChi_10);
			paragraph.setAlignment(Element.ALIGN_CENTER);
			document.add(paragraph);

			document.close();
			pdfw.flush();
			pdfw.close();

			// The copy goes into a fresh folder under the configured fileRootPath setting, and
			// deleteTempCover later removes that folder with the file.
			String rootPath = LifeStandard.getSelfDefineSettingsValue("fileRootPath");
			String folder = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000000000);
			LifeFile.makeMultiDirectory(rootPath, folder);
			fileSrc = rootPath + folder + LifeFile.DIR_SEPARATOR + LifeStandard.getServerTime("yyyyMMddHHmmssSSS") +  
					new Random().nextInt(1000) + "_toDelete.pdf";
			System.out.println("pdf生成路径Cover签字==================" + fileSrc );
						
			PdfReader reader = new PdfReader(filePathCover);
			PdfStamper sealStamper = new PdfStamper(reader, new FileOutputStream(
					fileSrc));
			// Values are stamped on page 1 at x = 320. PDF y grows upward, so 505 (company) is
			// highest, then 480 (amount), 455 (date) and 430 (institution), matching the label
			// order above.
			PdfContentByte canvasSeal = sealStamper.getOverContent(1);// 获取要修改的页面内容
			canvasSeal.saveState();
			canvasSeal.setColorFill(BaseColor.WHITE);
			canvasSeal.fill();
			canvasSeal.restoreState();
			canvasSeal.beginText();

			BaseFont bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",true);
			Font font = new Font(bf, 10, Font.BOLD);// 业务具体添加内容字体属性
			canvasSeal.setFontAndSize(font.getBaseFont(), 10);
			canvasSeal.setTextMatrix(320, 430); // 行内容1
			canvasSeal.showText(this.financeName);
			canvasSeal.endText();
			
			canvasSeal.saveState();
			canvasSeal.setColorFill(BaseColor.WHITE);
			canvasSeal.fill();
			canvasSeal.restoreState();
			canvasSeal.beginText();
			canvasSeal.setFontAndSize(font.getBaseFont(), 10);
			canvasSeal.setTextMatrix(320, 455); // 行内容2
			canvasSeal.showText(year+"-"+month+"-"+day);
			canvasSeal.endText();
	
			canvasSeal.saveState();
			canvasSeal.setColorFill(BaseColor.WHITE);
			canvasSeal.fill();
			canvasSeal.restoreState();
			canvasSeal.beginText();
			canvasSeal.setFontAndSize(font.getBaseFont(), 10);
			canvasSeal.setTextMatrix(320, 480); // 行内容3
			// The amount is printed as given, followed by 元.
			canvasSeal.showText(this.totalAmt+"元");
			canvasSeal.endText();
			
			canvasSeal.saveState();
			canvasSeal.setColorFill(BaseColor.WHITE);
			canvasSeal.fill();
			canvasSeal.restoreState();
			canvasSeal.beginText();
			canvasSeal.setFontAndSize(font.getBaseFont(), 10);
			canvasSeal.setTextMatrix(320, 505); // 行内容4
			canvasSeal.showText(this.corName);
			canvasSeal.endText();
			
			sealStamper.close(); // 关闭 stamper
			reader.close(); // 关闭reader
			
		} catch (Exception e) {
			// Errors are only printed, so the caller receives "" or the path of a copy that may be
			// incomplete.
			e.printStackTrace();
		} finally {
			// Closing again covers a failure partway through the layout; after a normal close
			// these calls run a second time.
			document.close();
			if (pdfw != null) {
				pdfw.flush();
				pdfw.close();
			}
		}
		return fileSrc;
	}
	
	
	/**
	 * Plain accessors for the configured context keys and upload folder; the applicant values have
	 * none because execute reads them from the context.
	 */
	public String getOuputPath() {
		return ouputPath;
	}

	public void setOuputPath(String ouputPath) {
		this.ouputPath = ouputPath;
	}

	public String getInputList() {
		return inputList;
	}

	public void setInputList(String inputList) {
		this.inputList = inputList;
	}

	public String getUploadFileFolder() {
		return uploadFileFolder;
	}

	public void setUploadFileFolder(String uploadFileFolder) {
		this.uploadFileFolder = uploadFileFolder;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	
}
