/*
 * Serves a customer's stored avatar image in answer to an HTTP GET. doGet looks up the image blob
 * for the customerId request parameter and asks getImageType for the format of the blob bytes. It
 * then shrinks the image to 65 by 69 pixels and writes the result straight to the response. resize
 * does the scaling for the GIF and PNG branches, while the JPEG branch scales inline. Database and
 * stream failures are only logged, never sent to the client, and the statement, result set and
 * connection are released in finally whatever happens.
 */
package com.aldarex.life.sujrb.action;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.imageio.plugins.bmp.BMPImageReader;
import com.sun.imageio.plugins.gif.GIFImageReader;
import com.sun.imageio.plugins.jpeg.JPEGImageReader;
import com.sun.imageio.plugins.png.PNGImageReader;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.img.AnimatedGifEncoder;
import com.aldarex.life.sujrb.img.GifDecoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IconDownloadAction extends HttpServlet {
    /**
     * One bound parameter, the customer number; the first selected column is read as a Blob below.
     */
    private String SELECT_SQL = "select CIP_ICON from PB_CST_ICON where CIP_CSTNO = ?";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String customerId = request.getParameter("customerId");
            // The connection comes from the "ebank_ds" data source and is handed back in finally
            // through releaseConnection.
            connection = LifeDBAccess.getConnection("ebank_ds");
            ps = connection.prepareStatement(SELECT_SQL);
            ps.setString(1, customerId);
            rs = ps.executeQuery();
            // Each matching row writes its image to the same response stream; if no row matches,
            // nothing is written and the response body stays empty.
            while (rs.next()) {
                Blob blob = rs.getBlob(1);
                // Three streams are opened on the same blob because getImageType consumes in, so
                // decoding reads from is2, which is still at the first byte.
                InputStream is = blob.getBinaryStream();
                InputStream is2 = blob.getBinaryStream();
                InputStream in = blob.getBinaryStream();
                Trace.logInfo("LifeAction", "生成头像图片开始。。。");
                // The directory sits under the web application's real root path; mkdir creates
                // only the last level, so the parent must already exist.
                String urlPath = getServletContext().getRealPath("/") + "/personalImgs/";
                Trace.logInfo("LifeAction", "路径为：" + urlPath);
                File fileImg = new File(urlPath);
                if (!fileImg.exists()) {
                    fileImg.mkdir();
                }
                // The result is ".gif", ".png", ".jpg", ".bmp" or ""; only ".gif" and ".png" get
                // their own branch, and every other value, ".bmp" and "" included, goes to the
                // JPEG branch.
                String fileType = getImageType(in);
                OutputStream os = response.getOutputStream();
                // The content type is image/jpeg for every branch below, GIF and PNG output
                // included.
                response.setContentType("image/jpeg");
                // These three headers turn off caching, so each request reads the image from the
                // database again.
                response.setHeader("Pragma", "No-cache");
                response.setHeader("Cache-Control", "no-cache");
                response.setDateHeader("Expires", 0);
                // GIF branch: every frame is decoded, resized and re-encoded in order, keeping the
                // source loop count and each frame's delay, with black marked as the transparent
                // colour.
                if (".gif".equals(fileType)) {
                    GifDecoder decoder = new GifDecoder();
                    decoder.read(is2);//读入GIF文件  
                    AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                    gifEncoder.start(os);
                    gifEncoder.setRepeat(decoder.getLoopCount());
                    gifEncoder.setTransparent(Color.BLACK);
                    BufferedImage bufferedImage, result;
                    int frameCount = decoder.getFrameCount();
                    for (int i = 0; i < frameCount; i++) {
                        bufferedImage = decoder.getFrame(i); // 取出每一帧并调整大小
                        result = resize(bufferedImage, 65, 69);
                        gifEncoder.setDelay(decoder.getDelay(i));
                        gifEncoder.addFrame(result);
                    }
                    gifEncoder.finish();
                } else if (".png".equals(fileType)) {
                    BufferedImage image = ImageIO.read(is2);
                    image = resize(image, 65, 69);
                    ImageIO.write(image, "png", os);
                } else {//jpg  
                    BufferedImage image = ImageIO.read(is2);
                    BufferedImage newImage = new BufferedImage(65, 69, BufferedImage.TYPE_INT_RGB);
                    Graphics g = newImage.getGraphics();
                    g.drawImage(image.getScaledInstance(65, 69, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
                    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
                    encoder.encode(newImage);
                }
                Trace.logInfo("LifeAction", "生成头像图片结束。。。");
                os.flush();
                os.close();
                is.close();
                is2.close();
                in.close();
            }
        } catch (GENEException e) {
            Trace.logError("LifeAction", "数据库上传文件异常GENE", e);
        } catch (SQLException e) {
            Trace.logError("LifeAction", "数据库上传文件异常SQL", e);
        } catch (FileNotFoundException e) {
            Trace.logError("LifeAction", "数据库上传文件异常FILE", e);
        } catch (IOException e) {
            Trace.logError("LifeAction", "数据库上传文件异常FILE", e);
        } finally {
            // The statement and result set are cleaned up before the connection is released, on
            // success and on failure alike.
            LifeDBAccess.cleanResources(ps, rs);
            try {
                LifeDBAccess.releaseConnection(connection);
            } catch (GENEException e) {
                Trace.logError("LifeAction", "数据库上传文件异常GENE", e);
            }
        }
    }

    //压缩函数  
    private static BufferedImage resize(BufferedImage source, int targetW,
                                        int targetH) {
        // For TYPE_CUSTOM images this holds 0, which the plain BufferedImage constructor rejects;
        // that is why there are two branches below.
        int type = source.getType();
        BufferedImage target = null;
        double sx = (double) targetW / source.getWidth();
        double sy = (double) targetH / source.getHeight();
        // Only the side with the smaller ratio is recomputed, and from that same ratio, so the
        // canvas comes out at the target size up to truncation. For example, a 130x100 source
        // gives sx=0.5 and sy=0.69, so targetW=(int)(0.5*130)=65 and the height stays 69.
        if (sx < sy) {
            targetW = (int) (sx * source.getWidth());
        } else {
            targetH = (int) (sy * source.getHeight());
        }
        // Custom-typed images get a raster built from the source colour model, so the target keeps
        // the source's pixel layout and alpha premultiplication.
        if (type == BufferedImage.TYPE_CUSTOM) {
            ColorModel cm = source.getColorModel();
            WritableRaster raster = cm.createCompatibleWritableRaster(targetW,
                    targetH);
            boolean alphaPremultiplied = cm.isAlphaPremultiplied();
            target = new BufferedImage(cm, raster, alphaPremultiplied, null);
        } else {
            target = new BufferedImage(targetW, targetH, type);
        }
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        // x is scaled by sx and y by sy independently, so the source is stretched to fill the
        // canvas and its aspect ratio is not kept.
        g.drawRenderedImage(source, AffineTransform.getScaleInstance(sx, sy));
        g.dispose();
        return target;
    }

    /**
     * Buffers as many bytes as available() reports, then asks ImageIO which registered readers
     * accept those bytes.
     */
    public static String getImageType(InputStream fis) throws IOException {
        //根据能解码该数据的ImageReader来判断图片格式  
        int leng = fis.available();
        BufferedInputStream buff = new BufferedInputStream(fis);
        byte[] imageBytes = new byte[leng];
        buff.read(imageBytes, 0, leng);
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
                    type = ".gif";
                } else if (reader instanceof JPEGImageReader) {
                    type = ".jpg";
                } else if (reader instanceof PNGImageReader) {
                    type = ".png";
                } else if (reader instanceof BMPImageReader) {
                    type = ".bmp";
                }
            }
        } finally {
            // Only the in-memory wrappers are closed here; the stream passed in stays open for the
            // caller to close.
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
