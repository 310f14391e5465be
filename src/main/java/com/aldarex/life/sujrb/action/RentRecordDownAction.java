/*
 * Builds the filing form titled 承保项目备案表 as a PDF from values in the request context, and reports
 * where it was written. execute reads the filing fields and pads the filing number. It then makes
 * a fresh folder under the configured download directory and checks that the target path stays
 * inside it. With iText it writes a title, a contract-detail table, a declaration and a receipt
 * section. The file name, absolute path and padded number go back into the context, and any
 * failure ends as TranFailException RZPT90002.
 */
package com.aldarex.life.sujrb.action;

import com.ibm.icu.text.SimpleDateFormat;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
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
import java.util.Date;
import java.util.Random;

public class RentRecordDownAction extends LifeAction {
    @Override
    public String execute(Context context) throws GENEException{
        // The outer try turns any exception from parsing, folder setup or PDF writing into the
        // same TranFailException, after logging the cause.
        try{
            //新增pdf
            String financeName = (String)context.getDataValue("financeName");//机构名称
            String creGuaName = (String)context.getDataValue("creGuaName");//担保公司名称
            String recordNo = (String)context.getDataValue("recordNo");//备案编号
            String corName = (String)context.getDataValue("corName");//贷款企业名称
            String loaStartDate = (String)context.getDataValue("loaStartDate");//贷款起始日
            String loaEndDate = (String)context.getDataValue("loaEndDate");//贷款到期日
            String loaAmt = (String)context.getDataValue("loaAmt");//贷款金额
            String loaReceiptNo = (String)context.getDataValue("loaReceiptNo");//借款/承兑合同号
            String rentNo = (String)context.getDataValue("rentNo");//融资租赁合同编号
            String loaPolicynum = (String)context.getDataValue("loaPolicynum");//保证合同号

            //生成备案编号
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            // The year comes from the server clock at call time, not from any loan date, so the
            // same recordNo produces a different number string in a different year.
            Date dataYear = new Date();
            String year = sdf.format(dataYear);
            // Pads with leading zeros to six digits, so "42" becomes "000042". A value of seven or
            // more digits is kept whole. A null or non-numeric recordNo throws here and ends in
            // the outer catch. This padded form is also what goes back to the context.
            recordNo = String.format("%06d",Integer.parseInt(recordNo));//补足6位

            //生成文件名
            String fileName = financeName + "信保租（" + year + "）第（" + recordNo + "）号" + ".pdf";
            //临时下载目录
            String rootPath = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");
            //给个文件夹
            String folder = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000000000) + LifeFile.DIR_SEPARATOR ;
            // Millisecond server time plus a random number below 1000000000 names a per-call
            // folder, so two requests with the same financeName and number do not overwrite each
            // other's file.
            LifeFile.makeMultiDirectory(rootPath,folder);
            // The folder ends with a separator, so fileName joins directly. Because rootPath is
            // concatenated without one, it must itself end with a separator.
            String filePath = rootPath + folder + fileName;//创建绝对路径+文件名
            // fileName carries financeName unchanged, so separators or ".." in it could move the
            // file elsewhere. The check runs before any file is opened.
            checkInsideFolder(rootPath + folder, filePath);
            // A4 page with left and right margins of 80 points, a top margin of 60 and a bottom
            // margin of 10.
            Document document = new Document(PageSize.A4,80,80,60,10);
            PdfWriter pdfw = null;
            try{
                // Opening the FileOutputStream creates or truncates the file. A
                // FileNotFoundException from it is logged with the path below.
                pdfw = PdfWriter.getInstance(document, new FileOutputStream(filePath));
                //执行document.addXXX前，必须要先执行open函数，否则addXXX全部无效
                document.open();
                //标题字体:中文
                BaseFont bfChi = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
                Font fontChi_nl_12 = new Font(bfChi, 12, Font.NORMAL);
                Font fontChi_nl_14 = new Font(bfChi, 14, Font.NORMAL);
                Font fontChi_bd = new Font(bfChi, 16, Font.BOLD);
                Font fontChi_bd_12 = new Font(bfChi, 12, Font.BOLD);
                // Despite the name, fontChi_bd_ul_12 is underlined but not bold. It styles the
                // institution name in the signature block.
                Font fontChi_bd_ul_12 = new Font(bfChi, 12, Font.UNDERLINE);

                //承保项目备案表标题
                Paragraph prh = new Paragraph();
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(15);
                document.add(prh);
                prh = new Paragraph("承保项目备案表", fontChi_bd);
                prh.setAlignment(Paragraph.ALIGN_CENTER);
                prh.setSpacingAfter(12);
                document.add(prh);
                //编号
                prh = new Paragraph("          编号     " + financeName + "“信保租”（" + year + "）第（" + recordNo + "）号", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_MIDDLE);
                prh.setSpacingAfter(6);
                document.add(prh);
                //抬头
                prh = new Paragraph("示例融资服务股份公司：", fontChi_nl_14);
                prh.setAlignment(23);
                prh.setSpacingAfter(6);
                document.add(prh);
                //描述
                prh = new Paragraph("下述项目我行已落实放款条件并放款，现申请对其进行备案。", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //填入合同信息
                PdfPTable table = new PdfPTable(4);//4列
                // Since setWidthPercentage(100) is used and the width is not locked, these act as
                // relative widths 70:40:60:55 stretched across the text width.
                float[] with = {70f, 40f, 60f, 55f};
                table.setTotalWidth(with);
                table.setSpacingAfter(15);
                table.setWidthPercentage(100);
                //第一行：贷款企业名称
                prh = new Paragraph("贷款企业名称", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                PdfPCell celNewRow;
                celNewRow = new PdfPCell(new Paragraph(corName, fontChi_bd_12));
                celNewRow.setColspan(3);
                table.addCell(celNewRow);
                //第二行：合作担保（保险）公司 担保公司名称
                prh = new Paragraph("合作担保（保险）公司", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                celNewRow = new PdfPCell(new Paragraph(creGuaName, fontChi_bd_12));
                celNewRow.setColspan(3);
                table.addCell(celNewRow);
                //贷款起始日
                prh = new Paragraph("贷款起始日", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                prh = new Paragraph(loaStartDate, fontChi_bd_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                //贷款到期日
                prh = new Paragraph("贷款到期日", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                prh = new Paragraph(loaEndDate, fontChi_bd_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                //贷款金额
                prh = new Paragraph("贷款金额（万元）", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                prh = new Paragraph(loaAmt, fontChi_bd_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                //融资租赁合同编号
                prh = new Paragraph("融资租赁合同编号", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                prh = new Paragraph(rentNo, fontChi_bd_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                //借款/承兑合同号
                prh = new Paragraph("借款/承兑合同号", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                prh = new Paragraph(loaReceiptNo, fontChi_bd_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                //保证合同号
                if (loaPolicynum == null) {
                    loaPolicynum = "";
                }
                prh = new Paragraph("保证合同号", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);
                prh = new Paragraph(loaPolicynum, fontChi_bd_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                table.addCell(prh);

                document.add(table);
                //备案人承诺
                prh = new Paragraph("备案人承诺：", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(24);
                document.add(prh);
                //1、我行填报的上述材料真实、准确、合法。
                prh = new Paragraph("1、我行填报的上述材料真实、准确、合法。", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(24);
                document.add(prh);
                //2、承保业务类型为“信保租”业务。
                prh = new Paragraph("2、承保业务类型为“信保租”业务。", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(24);
                document.add(prh);
                //填写金融组织名称
                prh = new Paragraph();
                Chunk finName = new Chunk(financeName, fontChi_bd_ul_12);
                Chunk trailingSpace = new Chunk(" ", fontChi_nl_12);
                prh.add(finName);
                prh.add(trailingSpace);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //经办人
                prh = new Paragraph("经办人：                                 ", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //日期
                prh = new Paragraph("日期：   年      月        日", fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(60);
                document.add(prh);
                //分隔线
                String dottLine = "---------------------------------------------------------------------------------------";
                prh = new Paragraph(dottLine, fontChi_nl_12);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //回执表
                prh = new Paragraph("承保项目备案表回执", fontChi_bd);
                prh.setAlignment(Paragraph.ALIGN_CENTER);
                prh.setSpacingBefore(9);
                prh.setSpacingAfter(6);
                document.add(prh);
                //致：金融组织名称
                prh = new Paragraph("致                   " + financeName + "：", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //我司已收到贵行签发的编号为：
                prh = new Paragraph("我司已收到贵行签发的编号为：           " + financeName + "“信保租”（   " + year + "   ）第（   " + recordNo + "   ）号 的   《承保项目备案表》。", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //落款公司
                prh = new Paragraph("示例融资服务股份公司", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //收件人
                prh = new Paragraph(" 收件人：                                 ", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(6);
                document.add(prh);
                //日      期：          年    月    日
                prh = new Paragraph("日     期：          年    月    日", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(6);
                document.add(prh);

                //关闭文档
                document.close();
                //关闭写PDF流
                pdfw.flush();
                pdfw.close();
            } catch (FileNotFoundException e){
                Trace.log("LifeFile","文件"+filePath+"未找到");
                throw e;
            } catch (DocumentException e){
                Trace.log("LifeFile","承保项目备案模板文件创建失败");
                throw e;
            } catch (IOException e){
                Trace.log("LifeFile","文件"+filePath+"I/O失败");
                throw e;
            } finally {
                document.close();
                if(pdfw != null){
                    pdfw.flush();
                    pdfw.close();
                }
            }

            // These keys carry the result back through the context. recordNo now holds the padded
            // form, not the value read in.
            context.put("recordFileName",fileName);
            context.put("recordDownPath",filePath);
            context.put("recordNo",recordNo);
            return "0";
        } catch (Exception e){
            Trace.logError("LifeAction", "RZPT90002:租赁承包项目备案模板下载处理出错", e);
            throw new TranFailException("RZPT90002", "租赁承包项目备案模板下载处理出错",false);
        }
    }

    /**
     * Canonical form removes "." and ".." and resolves links before comparing. Path.startsWith
     * matches whole name elements, so "/tmp/ab/x.pdf" is not under "/tmp/a". A target equal to the
     * folder itself is refused as well.
     */
    private static void checkInsideFolder(String baseDir, String path) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
            throw new IOException("文件路径超出下载目录");
        }
    }
}
