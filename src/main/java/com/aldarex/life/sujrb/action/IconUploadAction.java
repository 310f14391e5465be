/*
 * Stores a customer's uploaded avatar in two stages. First the multipart temp file is
 * format-checked, shrunk to 65 by 69 pixels and written to icon/<customerId>.<type> under the file
 * root. Then that saved file is read back into PB_CST_ICON, updating the row if the customer
 * already has one and inserting a row otherwise. execute runs these steps in this order because
 * the database write reads back the file the resize step produced. getImageType reads the temp
 * file on its own stream to pick the format, and resize scales GIF frames and PNG images. The
 * method returns "0" on success; SQL and I/O failures are logged and rethrown as TranFailException
 * with code EBLN0000.
 */
package com.aldarex.life.sujrb.action;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.imageio.plugins.bmp.BMPImageReader;
import com.sun.imageio.plugins.gif.GIFImageReader;
import com.sun.imageio.plugins.jpeg.JPEGImageReader;
import com.sun.imageio.plugins.png.PNGImageReader;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.web.multipart.implement.GENEMultipartFile;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.net.upload.UploadFileMvc;
import com.aldarex.life.sujrb.img.AnimatedGifEncoder;
import com.aldarex.life.sujrb.img.GifDecoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import org.apache.commons.io.IOUtils;

/**
 * 头像上传主类
 */
public class IconUploadAction extends LifeJDBCAction {
    /**
     * All three statements are keyed by CIP_CSTNO; CIP_UPDATE receives the 14-character
     * yyyyMMddHHmmss stamp built from date and time.
     */
    private String INSERT_SQL = "insert into PB_CST_ICON(CIP_CSTNO,CIP_UPDATE,CIP_ICON) values(?,?,?)";
    private String SELECT_SQL = "select count(*) from PB_CST_ICON where CIP_CSTNO = ?";
    private String UPDATE_SQL = "update PB_CST_ICON set CIP_ICON = ?, CIP_UPDATE = ? where CIP_CSTNO = ?";

    public String execute(Context context) throws GENEException {
        Connection conn = null;
        PreparedStatement psInsert = null;
        PreparedStatement psSelect = null;
        PreparedStatement psUpdate = null;
        ResultSet rs = null;
        InputStream in = null;
        OutputStream os = null;
        InputStream is = null;
        int num = 0;
        try {
            GENEMultipartFile uploadFile = (GENEMultipartFile) context.getDataValue("uploadFile");
            //读取上传文件
            String filePathName = uploadFile.getTempFileName();
            in = new FileInputStream(filePathName);
            //获取当前日期时间
            String date = LifeStandard.getServerTime("yyyyMMdd");
            // Date and time come from two separate calls, and execute always joins them as date +
            // time.
            String time = LifeStandard.getServerTime("HHmmss");
            //获取客户号
            String customerId = (String) context.getDataValue("customerId");

            //生成头像文件

            // 头像文件存于文件根目录fileRootPath下的icon/
            String urlPath = LifeFile.getFileRootPath() + "icon/";
            // mkdirs also creates any missing parent directories under the file root.
            File fileImg = new File(urlPath);
            if (!fileImg.exists()) {
                fileImg.mkdirs();
            }
            // getImageType opens its own stream on the temp file, so in is still at the first byte
            // for decoding. It returns "gif", "jpg", "png", "bmp" or "".
            String fileType = getImageType(filePathName);//获取上传文件类型
            // For example, customer 123 with a PNG gets icon/123.png; an unrecognised type leaves
            // a name ending in a bare dot, "123.".
            urlPath = urlPath + customerId + "." + fileType;
            // Opening the output creates or truncates the file before any decoding, which is why
            // the unreadable-image path below deletes it.
            os = new BufferedOutputStream(new FileOutputStream(urlPath));
            // GIF branch: every frame is resized in order, keeping the source loop count and each
            // frame's delay, with black marked as the transparent colour.
            if ("gif".equals(fileType)) {//gif格式
                GifDecoder decoder = new GifDecoder();
                decoder.read(in);  //读入GIF文件
                AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                gifEncoder.start(os);
                gifEncoder.setRepeat(decoder.getLoopCount());
                gifEncoder.setTransparent(Color.BLACK);
                BufferedImage bufferedImage, result;
                int frameCount = decoder.getFrameCount();
                for (int i = 0; i < frameCount; i++) {
                    bufferedImage = decoder.getFrame(i); // 取出每一帧并调整大小
                    result = resize(bufferedImage, 65, 69);//调用resize 函数。
                    gifEncoder.setDelay(decoder.getDelay(i));
                    gifEncoder.addFrame(result);
                }
                gifEncoder.finish();
            } else if ("png".equals(fileType)) {//png格式
                BufferedImage image = ImageIO.read(in);
                image = resize(image, 65, 69);//调用resize 函数。
                ImageIO.write(image, "png", os);
            } else {//jpg格式
                BufferedImage image = ImageIO.read(in);
                // ImageIO.read returns null when no registered reader accepts the data. In that
                // case the half-created file is closed and removed before the content exception is
                // thrown.
                if (image == null) {
                    os.close();
                    new File(urlPath).delete();
                    throw UploadFileMvc.EXCEPTION_FILE_CONTENT;
                }
                // The image is stretched to exactly 65x69 in RGB without alpha, so the aspect
                // ratio and any transparency are not kept.
                BufferedImage newImage = new BufferedImage(65, 69, BufferedImage.TYPE_INT_RGB);
                Graphics g = newImage.getGraphics();
                g.drawImage(image.getScaledInstance(65, 69, Image.SCALE_SMOOTH), 0, 0, null);
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
                encoder.encode(newImage);
            }
            // The stream is flushed and closed before the file is read back, so the whole encoded
            // image is on disk and savedFile.length() counts all of it.
            os.flush();
            os.close();
            in.close();
            File savedFile = new File(urlPath);
            is = new FileInputStream(savedFile);

            // The statements are prepared only after the file has been written, so a failed resize
            // never touches the database.
            conn = LifeDBAccess.getConnection(getDataSource());
            psInsert = conn.prepareStatement(INSERT_SQL);
            psSelect = conn.prepareStatement(SELECT_SQL);
            psUpdate = conn.prepareStatement(UPDATE_SQL);
            psSelect.setString(1, customerId);
            Trace.logInfo("LifeAction", "执行查询语句-->" + SELECT_SQL);
            rs = psSelect.executeQuery();
            // count(*) yields a single row; num stays 0 if, unexpectedly, no row comes back.
            while (rs.next()) {
                num = rs.getInt(1);
            }
            Trace.logInfo("LifeAction", "执行查询结果-->" + num);
            // With a count of 1 or more the existing row is overwritten; with 0 a new row is
            // inserted. Both paths bind the same image stream and timestamp.
            if (num > 0) {//判断查询结果，已存在头像则进行更新
                // The length passed is the saved file's size cast to int.
                psUpdate.setBinaryStream(1, is, (int) savedFile.length());
                psUpdate.setString(2, date + time);
                psUpdate.setString(3, customerId);
                Trace.logInfo("LifeAction", "执行更新语句-->" + UPDATE_SQL);
                psUpdate.executeUpdate();
            } else {//没查到结果进行插入
                psInsert.setString(1, customerId);
                psInsert.setString(2, date + time);
                psInsert.setBinaryStream(3, is, (int) savedFile.length());
                Trace.logInfo("LifeAction", "执行插入语句-->" + INSERT_SQL);
                psInsert.executeUpdate();
            }
            // Committing here makes the update or insert durable before "0" is returned; any
            // exception skips the commit.
            conn.commit();
            try {
                is.close();
            } catch (IOException e1) {
            }
            return "0";
        } catch (GENEException e) {
            Trace.logError("LifeAction", "数据库上传文件异常GENE", e);
            // GENE errors are rethrown unchanged, while the SQL and I/O failures below are wrapped
            // in TranFailException with code EBLN0000.
            throw e;
        } catch (SQLException e) {
            Trace.logError("LifeAction", "数据库上传文件异常SQL", e);
            throw new TranFailException("EBLN0000", e);
        } catch (FileNotFoundException e) {
            Trace.logError("LifeAction", "数据库上传文件异常FILE", e);
            throw new TranFailException("EBLN0000", e);
        } catch (IOException e) {
            Trace.logError("LifeAction", "数据库上传文件异常FILE", e);
            throw new TranFailException("EBLN0000", e);
        } finally {
            // closeQuietly ignores null and already closed streams, so closing the ones shut on
            // the success path again is harmless.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            LifeDBAccess.cleanResources(psSelect, rs);
            LifeDBAccess.cleanResources(psInsert);
            LifeDBAccess.cleanResources(psUpdate);
            // The connection is released last, after all three statements and the result set are
            // cleaned up.
            LifeDBAccess.releaseConnection(conn);
        }

    }

    // 按目标宽高缩放图片
    private static BufferedImage resize(BufferedImage source, int targetW, int targetH) {
        int type = source.getType();//代表数据类型
        BufferedImage target = null;
        double sx = (double) targetW / source.getWidth();//targetW是我们需要压缩到的长度
        //source.getWidth()是我的获取原图的长度(或者是高度);
        //sx和sy的不同是为了计算他们到底谁到底需要压缩的程度，
        double sy = (double) targetH / source.getHeight();
        // Only the side with the smaller ratio is recomputed, and from that same ratio, so the
        // canvas stays at the target size up to truncation. For example, a 130x100 source gives
        // sx=0.5 and sy=0.69, targetW=(int)(0.5*130)=65, and the height stays 69.
        if (sx < sy) {
            targetW = (int) (sx * source.getWidth());
        } else {
            targetH = (int) (sy * source.getHeight());
        }
        // TYPE_CUSTOM cannot be passed to the BufferedImage(width, height, type) constructor, so
        // the target is built from a raster compatible with the source colour model, keeping its
        // alpha premultiplication.
        if (type == BufferedImage.TYPE_CUSTOM) { // handmade
            ColorModel cm = source.getColorModel();
            WritableRaster raster = cm.createCompatibleWritableRaster(targetW,
                    targetH);
            boolean alphaPremultiplied = cm.isAlphaPremultiplied();
            target = new BufferedImage(cm, raster, alphaPremultiplied, null);
        } else {
            target = new BufferedImage(targetW, targetH, type);
        }
        Graphics2D g = target.createGraphics();
        // Nearest-neighbour interpolation copies source pixels without blending; because x and y
        // are scaled separately, the source fills the whole canvas.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawRenderedImage(source, AffineTransform.getScaleInstance(sx, sy));//通过getScaleInstance在坐标上压缩，拉伸。
        g.dispose();
        return target;
    }

    // 获取上传图片的格式函数：
    public static String getImageType(String path) throws IOException {
        //根据能解码该数据的ImageReader来判断图片格式
        FileInputStream fis = new FileInputStream(path);
        // As many bytes as available() reports are read in one call, and closing buff in finally
        // also closes fis.
        BufferedInputStream buff = new BufferedInputStream(fis);
        byte[] imageBytes;
        try {
            int leng = fis.available();
            imageBytes = new byte[leng];
            buff.read(imageBytes, 0, leng);
        } finally {
            IOUtils.closeQuietly(buff);
        }
        String type = "";
        ByteArrayInputStream bais = null;
        MemoryCacheImageInputStream mcis = null;
        try {
            //将字节数组包装到流中
            bais = new ByteArrayInputStream(imageBytes);

            // 包装为可供ImageIO读取的输入流
            mcis = new MemoryCacheImageInputStream(bais);
            /*
             * 返回一个Iterator对象，该对象包含当前所有已注册ImageReader
             * ，它们声称能够解码输入源mcis(InputStream)
             */
            Iterator itr = ImageIO.getImageReaders(mcis);
            // If several readers match, the last recognised one decides the type; readers of other
            // classes leave it unchanged, and if no reader matches the result is "".
            while (itr.hasNext()) {
                ImageReader reader = (ImageReader) itr.next();

                if (reader instanceof GIFImageReader) {
                    type = "gif";
                } else if (reader instanceof JPEGImageReader) {
                    type = "jpg";
                } else if (reader instanceof PNGImageReader) {
                    type = "png";
                } else if (reader instanceof BMPImageReader) {
                    type = "bmp";
                }
            }
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException ex) {
                    // nop
                }
            }
            if (mcis != null) {
                try {
                    mcis.close();
                } catch (IOException ex) {
                    // nop
                }
            }
        }

        return type;
    }
}
