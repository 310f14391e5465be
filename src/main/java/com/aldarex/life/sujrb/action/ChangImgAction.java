/*
 * Shrinks an uploaded image in place. execute reads the temp file named by the upload under
 * fileUploadField into memory and detects its format with getImageType. It then overwrites the
 * same file with a scaled copy. GIFs are re-encoded frame by frame through resize, PNGs go through
 * resize and stay PNG, and every other type is drawn onto a 65×69 RGB canvas and written as JPEG.
 * If the work fails before the output is complete, the in-memory copy is written back.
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
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.img.AnimatedGifEncoder;
import com.aldarex.life.sujrb.img.GifDecoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ChangImgAction extends LifeAction {
	private static final char DIR_SEPERATOR = '/';
	private String fileUploadField; // SQL定义中上传文件字段
	private String ftpFileField; // SQL定义中下载文件ID与文件名称字段
	
	public String execute(Context context) throws GENEException {
		String filePathName = null;
		byte[] original = null;
		OutputStream out = null;
		// Set only once the scaled image has been flushed and closed; while it is false, the
		// finally block restores original over the truncated file.
		boolean done = false;
		try{
			GENEMultipartFile multiparts = (GENEMultipartFile) context.getDataValue(fileUploadField);
			filePathName = multiparts.getTempFileName();
			System.out.println("23413242342342424242434343"+filePathName);
			// 先把原图读入内存，输出流会截断同一个文件
			original = Files.readAllBytes(Paths.get(filePathName));
			InputStream is = new ByteArrayInputStream(original);
			// getImageType reopens the file from disk, so it has to run before the
			// FileOutputStream below truncates it.
			String type = getImageType(filePathName);
			
			out = new BufferedOutputStream(new FileOutputStream(filePathName));
			
			
			if("gif".equals(type)){//gif文件
				GifDecoder ge = new GifDecoder();
				ge.read(is);
				
				// 生成gif类
				AnimatedGifEncoder age = new AnimatedGifEncoder();
				
				// 开始写入gif流
				age.start(out);
				age.setRepeat(ge.getLoopCount());

				age.setTransparent(Color.BLACK);
				
				int frameCount = ge.getFrameCount();
				for (int i = 0; i < frameCount; i++) {
					// 获得帧
					BufferedImage frame = ge.getFrame(i);
					
					// Each frame is scaled on its own by resize, and the delay of the same frame
					// index is copied so the animation keeps its timing.
					frame = resize(frame, 65, 69);
					age.setDelay(ge.getDelay(i));// 设置每一帧的间隔时间
					// 像gif流添加帧
					age.addFrame(frame);

				}
				// 关闭gif流，将图像写入硬盘。
				age.finish();
				
			}else if("png".equals(type)){//png文件
				BufferedImage image = ImageIO.read(is);
				image = resize(image, 65, 69);
				ImageIO.write(image, "png", out);
			}else{//其他格式
				// jpg, bmp and an empty type all land here and are re-encoded as JPEG on a fixed
				// 65×69 canvas with no alpha, so the image is stretched and transparency is
				// dropped. If ImageIO.read returns null, getScaledInstance throws and the finally
				// block restores the original.
				BufferedImage temp = ImageIO.read(is);
				BufferedImage tag = new BufferedImage(65, 69,
						BufferedImage.TYPE_INT_RGB);
				tag.getGraphics().drawImage(
						temp.getScaledInstance(65, 69,
								BufferedImage.SCALE_SMOOTH), 0, 0, null);

				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				encoder.encode(tag);
			}
			
			// The stream is closed before done is set, so success is recorded only after the bytes
			// are written; the second close in finally then has nothing left to write.
			out.flush();
			out.close();
			done = true;
			is.close();
		} catch (FileNotFoundException fnfe) {
			Trace.logError("LifeAction", "数据库上传文件异常FILE", fnfe);
			throw new GENEException(fnfe);
		} catch (IOException ioe) {
			Trace.logError("LifeAction", "数据库上传文件异常FILE", ioe);
			throw new GENEException(ioe);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (!done && original != null) {
				try {
					Files.write(Paths.get(filePathName), original);
				} catch (IOException e) {
					Trace.logError("LifeAction", "数据库上传文件异常FILE", e);
				}
			}
			try{
				// Runs on every exit; a failed release is only logged, so it cannot replace an
				// exception that is already propagating.
				LifeDBAccess.releaseConnection(null);
			}catch(GENEException e){
				Trace.logError("LifeAction","数据库上传文件异常GENE",e);
			}
		}

		// I/O errors are logged and thrown on, and the original image is written back to the file.
		return "0";

	}
	/**
	 * Returns a translucent image of exactly new_w×new_h with source smoothly stretched into it;
	 * the TYPE_INT_RGB image only supplies the device configuration that creates the translucent
	 * one.
	 */
	private static BufferedImage resize1(BufferedImage source, int new_w, int new_h) {

		BufferedImage image = new BufferedImage(new_w, new_h,
		                                        BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		BufferedImage image_bg = g.getDeviceConfiguration().createCompatibleImage(
			new_w, new_h, Transparency.TRANSLUCENT);
		g.dispose();

		g = image_bg.createGraphics();

		g.setColor(new Color(0, 0, 0));
		g.setStroke(new BasicStroke(0));
		g.drawImage(source.getScaledInstance(new_w, new_h,
		                                     Image.SCALE_SMOOTH), 0, 0, null);
		
		g.dispose();
		// 得到新建的图像文件
		return image_bg;
	}
	
	

    /**
     * Scales by sx = targetW/width and sy = targetH/height on separate axes. The side of the
     * smaller factor is recomputed from that factor, which gives back the requested size up to int
     * truncation, so the picture is stretched rather than letterboxed: 200×100 into 65×69 is drawn
     * with factors 0.325 and 0.69. Nearest-neighbour sampling copies pixels without blending.
     */
    private static BufferedImage resize(BufferedImage source,int targetW,
        int targetH) {
        // targetW，targetH分别表示目标长和宽
        int type = source.getType();
        BufferedImage target = null;
        double sx = (double) targetW / source.getWidth();
        double sy = (double) targetH / source.getHeight();
        if (sx < sy) {
            targetW = (int) (sx * source.getWidth());
        } else {
            targetH = (int) (sy * source.getHeight());
        }
        // BufferedImage(int,int,int) rejects TYPE_CUSTOM, so a custom-type source gets a raster
        // built from its own colour model, which keeps its layout and alpha premultiplication.
        if (type == BufferedImage.TYPE_CUSTOM) { 
            ColorModel cm = source.getColorModel();
            WritableRaster raster = cm.createCompatibleWritableRaster(targetW,
                targetH);
            boolean alphaPremultiplied = cm.isAlphaPremultiplied();
            target = new BufferedImage(cm, raster, alphaPremultiplied, null);
        }else{
        	target = new BufferedImage(targetW, targetH, type);
        }
        Graphics2D g = target.createGraphics();
 
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR); 
        
        g.drawRenderedImage(source, AffineTransform.getScaleInstance(sx, sy));
        g.dispose();

        return target;
    }
	
	
	/**
	 * Names the format by asking ImageIO which readers accept the bytes, not by the extension; it
	 * returns "" when none of the four readers matches, and when several match, the last one the
	 * iterator returns wins.
	 */
	public static String getImageType(String path) throws IOException {
		FileInputStream is = new FileInputStream(path);
		byte[] bts;
		try {
			// The whole file goes into bts, sized by available(), so the file stream can be closed
			// before the in-memory probe.
			int size = is.available();

			BufferedInputStream b = new BufferedInputStream(is);

			bts = new byte[size];
			b.read(bts, 0, size);
		} finally {
			is.close();
		}

		// 操作内存中的图片文件，需要先把图片文件转成字节数组，再转为ByteArrayInputStream对象
		ByteArrayInputStream bais = null;
		// 操作图片文件，需要把文件转成MemoryCacheImageInputStream对象
		MemoryCacheImageInputStream mcis = null;
		// 保存后缀名变量
		String suffix = "";

		try {
			// 把字节数组转成ByteArrayInputStream对象
			bais = new ByteArrayInputStream(bts);
			// 把图片文件转成MemoryCacheImageInputStream对象
			mcis = new MemoryCacheImageInputStream(bais);

			// 获取图片文件ImageReader对象迭代器 （过滤器一组定制的）
			Iterator<ImageReader> itor = ImageIO.getImageReaders(mcis);

			while (itor.hasNext()) {
				// ImageReader它能读取、处理图像信息。
				ImageReader reader = itor.next();

				// 依次获取各种格式的图片类型
				if (reader instanceof GIFImageReader) {
					suffix = "gif";
				} else if (reader instanceof JPEGImageReader) {
					suffix = "jpg";
				} else if (reader instanceof PNGImageReader) {
					suffix = "png";
				} else if (reader instanceof BMPImageReader) {
					suffix = "bmp";
				}
			}
		} finally {
			// 获取之后关闭bais流
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
			// 获取之后关闭mcis流
			if (mcis != null) {
				try {
					mcis.close();
				} catch (IOException e) {
				}
			}
		}
		// 返回文件后缀名
		return suffix;
	}
	

	/**
	 * 设置SQL定义中上传文件字段
	 * 
	 * @param fileUploadField
	 */
	public void setFileUploadField(String fileUploadField) {
		this.fileUploadField = fileUploadField;
	}

	/**
	 * 设置SQL定义中下载文件ID与文件名称字段
	 * 
	 * @param ftpFileField
	 */
	public void setFtpFileField(String ftpFileField) {
		this.ftpFileField = ftpFileField;
	}
}
