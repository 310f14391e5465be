/*
 * Scales an image file and writes it as JPEG, returning 0 on success, -1 when a rate is given but
 * the source dimensions read as zero, and -2 when any step throws. A positive rate sizes the
 * output from getImgWidthHeight; otherwise the given width and height are used.
 */
package com.aldarex.life.mvc.upload;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ReduceImg {
	public static int reduceImg(String imgsrc, String imgdist, int widthdist,
				int heightdist, Float rate) throws Exception{
        FileOutputStream out = null;
        try {
            //读取原文件
            File srcFile = new File(imgsrc);  
            if (!srcFile.exists()) {  
            	System.out.println("文件不存在");
            }
            int imgwidth;
            int imgheight;
            // A null or non-positive rate is ignored. A rate of 0.5 on a 1000x800 image gives
            // 500x400, and rates above 1 enlarge the image.
            if (rate != null && rate > 0) {
            	int[] temp = getImgWidthHeight(srcFile);
            	if (temp == null || temp[0] == 0 || temp[1] ==0) 
            		return -1;  //无法读取图片的宽度与高度
            	imgwidth = (int)(temp[0]*rate);
				imgheight = (int)(temp[1]*rate);
            } else {
            	imgwidth = widthdist;
            	imgheight = heightdist;
            }
			
			//构造Image对象  
			Image src = ImageIO.read(srcFile);
			// TYPE_INT_RGB has no alpha channel, so transparency is not carried over.
			BufferedImage tag = new BufferedImage(imgwidth, imgheight, BufferedImage.TYPE_INT_RGB);
	
			tag.getGraphics().drawImage(src.getScaledInstance(imgwidth, imgheight,  
					Image.SCALE_SMOOTH), 0, 0, null);
	
			out = new FileOutputStream(imgdist);
			
			// 以JPEG格式写出缩放后的图片
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);  
			encoder.encode(tag);
			out.close();
			return 0;
        } catch (Exception e) {  
        	if (out != null) {
        		out.close();  
        	}
        	return -2; //图片压缩出错
        }  
	}
	
	public static int[] getImgWidthHeight(File file) throws Exception{
		InputStream is = null;
		// An unreadable or unsupported file leaves both entries 0, because the null image or the
		// thrown error is caught here; reduceImg treats that as -1.
		int[] widthHeight = new int[2];
		try {
			is = new FileInputStream(file);
			BufferedImage src = ImageIO.read(is);
			widthHeight[0] = src.getWidth(null);
			widthHeight[1] = src.getHeight(null);
			is.close();
		} catch (Exception e) {
			if (is != null) {
				is.close();
			}
			e.printStackTrace();
		}
		return widthHeight;
	}
	
	public static void main(String[] args) {
		File file1 = new File("D://3.jpg");
		File file2 = new File("D://3_1.jpg");
		System.out.println("压缩前图片大小："+file1.length());
		try {
			// The rate is 2 MiB divided by the file size, so a 4 MiB file gives 0.5 and halves
			// each side.
			reduceImg("D://3.jpg","D://3_1.jpg",500,500,2048*1024.0f/file1.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("压缩后图片大小："+file2.length());
	}

}
