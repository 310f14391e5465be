/*
 * Builds a PDF credit-quota confirmation letter from values in the request context and stores it
 * under a fresh temporary download directory. The year and letter number come from the current
 * date and context, or are recovered from the bracketed parts of an existing letter path. A
 * directory check on the resolved file name runs before any bytes are written. The text is laid
 * out with iText as a fixed sequence of paragraphs. Underlined chunks carry the context values.
 * The letter number and new file path are then written back to the context.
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

import org.apache.commons.lang.StringUtils;

/**
 * <p>Title:租赁信保授信额度确认函 </p>
 * <p>Description:  文件下载 </p>
 */
public class RentConfirmDownAction extends LifeAction {

    /**
     * Returns "0" on success; every failure, whatever its kind, ends as a TranFailException with
     * code RZPT90003 after the cause is logged.
     */
    public String execute(Context cArg) throws GENEException {
        try {

            String letterRentAmt = (String) cArg.getDataValue("letterRentAmt");//出租金额-函
            String guaAmt = (String) cArg.getDataValue("guaAmt");//担保金额
            String confirmSheetNo = (String) cArg.getDataValue("confirmSheetNo"); //编号
            String confirmSheetPath = (String) cArg.getDataValue("confirmSheetPath");//函文件路径
            String financeName = (String) cArg.getDataValue("financeName");//融资租赁企业
            String creGuaName = (String) cArg.getDataValue("creGuaName");//客户名称-函
            String corName = (String) cArg.getDataValue("corName");//借款人
            String pciTotalAmt = (String) cArg.getDataValue("pciTotalAmt");//“普惠信保授信总额度
            String pciUsedAmt = (String) cArg.getDataValue("pciUsedAmt");//“普惠信保授信已领用额度
            String pciUseAmt = (String) cArg.getDataValue("pciUseAmt");//“普惠信保授信可领用额度

            //年份默认取当前年
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            // The year comes from the server clock at the time of the call and is kept only when
            // no earlier letter path is given.
            Date dataYear = new Date();//当前时间
            String year = yearFormat.format(dataYear);

            // 已有函文件时，从文件名的括号中取回年份和编号
            if (StringUtils.isNotBlank(confirmSheetPath)){
                // The first full-width bracket pair holds the year and the last pair holds the
                // number, so a path ending in "信保租（Y）第（N）号.pdf" yields year Y and number N. If
                // either bracket is missing, indexOf gives -1, substring throws, and the outer
                // handler reports RZPT90003.
                int y1 = confirmSheetPath.indexOf("（");
                int y2 = confirmSheetPath.indexOf("）");
                year = confirmSheetPath.substring(y1 + 1, y2);

                int s1 = confirmSheetPath.lastIndexOf("（");
                int s2 = confirmSheetPath.lastIndexOf("）");
                confirmSheetNo = confirmSheetPath.substring(s1 + 1, s2);
            }

            // This name must match the pattern parsed above, so a path returned by one call can be
            // passed back to rebuild the same year and number.
            String fileName = "信保租（" + year + "）第（" + confirmSheetNo + "）号.pdf";

            String tmpdir = LifeStandard.getSelfDefineSettingsValue("tempDownloadDir");// 系统临时下载目录
            // The subdirectory name joins a millisecond server timestamp and a random int below
            // 1,000,000,000, so each call writes into its own directory and same-named letters do
            // not collide.
            String subdir = LifeStandard.getServerTime("yyyyMMddHHmmssSSS") + new Random().nextInt(1000000000) + LifeFile.DIR_SEPARATOR;
            LifeFile.makeMultiDirectory(tmpdir, subdir);//创建临时下载目录
            String filePath = tmpdir + subdir + fileName;//放到需要下载的路径
            // The file name embeds context values that may hold separators or "..". Both paths are
            // made canonical, and the resolved file's parent must be exactly the new directory, or
            // the write is refused with an IOException.
            File saveDir = new File(tmpdir + subdir).getCanonicalFile();
            File saveFile = new File(saveDir, fileName).getCanonicalFile();
            if (!saveDir.equals(saveFile.getParentFile())) {
                Trace.log("LifeFile", "文件名" + fileName + "不合法");
                throw new IOException("文件名不合法：" + fileName);
            }

            //----------------------PDF文件生成--------------------
            Document document = new Document(PageSize.A4, 80, 80, 60, 10); //边距可调整

            PdfWriter pdfw = null;
            try {
                // Opening the stream creates the file at filePath; the writer must be attached
                // before document.open(), or nothing is recorded.
                pdfw = PdfWriter.getInstance(document, new FileOutputStream(filePath));
                document.open();//打开document文档

                // STSong-Light with the UniGB-UCS2-H encoding is iText's built-in Simplified
                // Chinese CJK font; false means it is not embedded, so viewers supply the glyphs.
                BaseFont bfChi = BaseFont.createFont("STSong-Light","UniGB-UCS2-H",false);
                Font fontChi_nl_12 = new Font(bfChi, 12, Font.NORMAL);
                Font fontChi_nl_14 = new Font(bfChi, 14, Font.NORMAL);
                Font fontChi_bd = new Font(bfChi, 16, Font.BOLD);
                Font fontChi_ul = new Font(bfChi, 12, Font.UNDERLINE);
                Font fontChi_bd_ul_14 = new Font(bfChi, 14, Font.UNDERLINE);

                Paragraph prh;

                // 空行
                prh = new Paragraph();
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(15);
                document.add(prh);

                // 标题
                prh = new Paragraph("信保额度确认函", fontChi_bd);
                prh.setAlignment(Paragraph.ALIGN_CENTER);
                prh.setSpacingAfter(8);
                document.add(prh);

                // 编号
                prh = new Paragraph("编号：          示例“信保租”（" + "  " + year + "  ）第（   " + confirmSheetNo + "  ）号", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(8);
                document.add(prh);
                // 空行
                prh = new Paragraph("");
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(8);
                document.add(prh);

                //融资租赁企业开头段落
                prh = new Paragraph();
                // Context values are set in the 14-point underlined font, so the filled-in names
                // and amounts stand out from the fixed wording.
                Chunk chunk = new Chunk(financeName, fontChi_bd_ul_14);
                prh.add(chunk);
                chunk = new Chunk("、", fontChi_nl_14);
                prh.add(chunk);
                prh.setSpacingAfter(8);
                document.add(prh);

                //客户名称         将客户名称替换出放入chunk中，显示高亮效果
                prh = new Paragraph();
                Chunk chunk_name = new Chunk(creGuaName, fontChi_bd_ul_14);
                chunk = new Chunk("：", fontChi_nl_12);
                prh.add(chunk_name);
                prh.add(chunk);
                prh.setSpacingAfter(8);
                document.add(prh);

                //经我司核查，借款人告知部分分段组装
                prh = new Paragraph("");
                // Ten spaces in a normal-font chunk stand in for a first-line indent, since the
                // paragraph sets no indentation.
                chunk = new Chunk("          ", fontChi_nl_14);
                prh.add(chunk);
                chunk = new Chunk("经我司核查，借款人", fontChi_nl_14);
                prh.add(chunk);
                chunk = new Chunk(corName, fontChi_bd_ul_14);
                prh.add(chunk);
                chunk = new Chunk("“信保租”授信额度已领用", fontChi_nl_14);
                prh.add(chunk);
                // Amounts are inserted as the strings received and read as 万元 by the surrounding
                // text; no formatting or arithmetic is applied.
                chunk = new Chunk(pciUsedAmt, fontChi_bd_ul_14);
                prh.add(chunk);
                chunk = new Chunk("万元，剩余可领用授信额度为", fontChi_nl_14);
                prh.add(chunk);
                chunk = new Chunk(pciUseAmt, fontChi_bd_ul_14);
                prh.add(chunk);
                chunk = new Chunk("万元。", fontChi_nl_14);
                prh.add(chunk);
                chunk = new Chunk("本次贵行申请为该公司领用“信保股权投资”授信额度", fontChi_nl_14);
                prh.add(chunk);
                chunk = new Chunk(letterRentAmt, fontChi_bd_ul_14);
                prh.add(chunk);
                chunk = new Chunk("万元，根据信保股权投资对单个企业的授信额度最高不超过人民币500万元的要求，本次领用后该客户授信额度未超过信保股权投资最高授信限额。", fontChi_nl_14);
                prh.add(chunk);
                document.add(prh);

                //一式贰份
                prh = new Paragraph("          本函一式贰份，一份报送租赁公司，一份报送合作担保（保险）公司。", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                prh.setSpacingAfter(8);
                document.add(prh);

                //本函自出具之日起三十日内有效
                prh = new Paragraph("          本 函自出具之日起三十日内有效。", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_LEFT);
                // The 160-point gap after this paragraph pushes the signature block down the page.
                prh.setSpacingAfter(160);
                document.add(prh);

                //落款公司
                prh = new Paragraph("示例集团", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(8);
                document.add(prh);

                //落款日期，留空待填写
                prh = new Paragraph("    年        月       日", fontChi_nl_14);
                prh.setAlignment(Paragraph.ALIGN_RIGHT);
                prh.setSpacingAfter(8);
                document.add(prh);

                // Closing the document writes the final PDF structure through the writer.
                document.close();
                pdfw.flush();
                pdfw.close();

            } catch (FileNotFoundException e) {
                Trace.log("LifeFile", "文件" + filePath + "未找到");
                throw e;
            } catch (DocumentException e) {
                Trace.log("LifeFile", "信保额度确认函模板文件创建失败");
                throw e;
            } catch (IOException e) {
                Trace.log("LifeFile", "文件" + filePath + "I/O失败");
                throw e;
            } finally {
                // Runs after success and after each caught failure, so the output stream is also
                // released when building stops partway; pdfw is null only if getInstance failed.
                document.close();
                if (pdfw != null) {
                    pdfw.flush();
                    pdfw.close();
                }
            }
            // Returns the possibly recovered number and the new full path to the caller, which can
            // offer the file for download.
            cArg.put("confirmSheetNo", confirmSheetNo);
            cArg.put("confirmSheetPath", filePath);

            return "0";
        } catch (Exception e) {
            Trace.logError("LifeAction", "RZPT90003:租赁信保额度确认函模板下载处理出错", e);
            throw new TranFailException("RZPT90003", "租赁信保额度确认函模板下载处理出错", false);
        }
    }

}
