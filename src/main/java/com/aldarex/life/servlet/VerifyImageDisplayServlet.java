/*
 * On GET, generates a verification pin and draws it onto a 90x44 JPEG with random noise lines and
 * a sine-wave shift of its pixel rows. The session receives the pin, the server time, the
 * client-supplied "dat" value and an MD5 of the pin joined with dat, and the image is then
 * streamed with caching disabled. Errors are logged, and the Graphics object is disposed in
 * finally. genColorGraphics is a separate static helper that writes a JPEG sized from a string's
 * length, and getRandColor supplies the noise colors.
 */
package com.aldarex.life.servlet;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.web.dynpassword.DynamicPasswordBean;
import com.aldarex.life.action.MD5;
import com.aldarex.life.base.Trace;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class VerifyImageDisplayServlet extends HttpServlet {
	
	/**
	 * Alphabet passed to generateCertifyPin for the pin's characters.
	 */
	private String           verifyChars    = "345678abcdefhjkmnpqrstuvwxyABCDEFGHJKMNPQRSTUVWXY";
	private String           verifyFontName = "Arial";
	private int				 verifyWidth    = 90;
	private int				 verifyHeight   = 44;
	private int              verifyPinLength = 4;
	private int              verifyPinFontSize = 14;
	private static int 		 seed=0;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		int length = verifyPinLength;

		String strlength = request.getParameter("length");
		String dat = null;
		try {
			// 把页面传来的时间转化utf8。
			if(request.getParameter("dat")!=null){
				// Takes the bytes of the raw parameter as decoded in ISO-8859-1 and decodes them
				// again as UTF-8.
				dat = new String(request.getParameter("dat").trim().getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The length parameter is honoured only when it equals verifyPinLength (4), so the pin
		// always has four characters, which the drawing loop relies on; any other value, including
		// a non-numeric one, keeps the default without parsing, so parseInt cannot throw here.
		if (strlength != null && strlength.equals(String.valueOf(verifyPinLength)))
			length = Integer.parseInt(strlength);
		
		DynamicPasswordBean dpb = new DynamicPasswordBean();
		String certifyPin = dpb.generateCertifyPin(length,verifyChars);
		System.out.println("时间---------------"+dat);
		System.out.println("验证码---------------"+certifyPin);
		int WIDTH = verifyWidth;
		int HEIGHT = verifyHeight;
		Random random = new Random();
		Graphics gc = null;
		try {
			BufferedImage bufferedImage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			gc = bufferedImage.getGraphics();
			try{
				if (gc instanceof Graphics2D) {
					((Graphics2D)gc).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					((Graphics2D)gc).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					((Graphics2D)gc).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				}
			}catch(LinkageError e){
				//ignore
			}
		   // Set the background color
			gc.setColor(new Color(0xFFFFFF));
			gc.fillRect(0, 0, WIDTH, HEIGHT);
			
			/**
			 *生成字体
			 */
		 	 Font font[]=new Font[4] ;      
			for(int i=0 ; i<4 ; i++){       
				font[0] = new Font(null, Font.ITALIC, HEIGHT-10);       
			}       
			// Fifty short lines, each with a random start and an extent of 0 to 19 pixels on each
			// axis, are drawn before the text so the characters sit on top of them.
			for(int k=0 ; k<50 ; k++)      
			{       
				gc.setColor(getRandColor(120, 160, random));       
				int x = random.nextInt(WIDTH);       
				int y = random.nextInt(HEIGHT);       
				int xl = random.nextInt(20);       
				int yl = random.nextInt(20);       
				gc.drawLine(x, y, x+xl, y+yl);       
			} 
			// nextInt(1) always returns 0, so s is 2, the largest row shift in pixels used by the
			// distortion below.
			int s=2+random.nextInt(1);
			
			for (int i = 0; i < 4; i++) {
				char c = certifyPin.charAt(i);
				gc.setColor(new Color(100, 103 + random.nextInt(1), 197 + random.nextInt(1)));
				gc.setFont(font[i]);       
				FontMetrics fm = gc.getFontMetrics();
				fm.charWidth(c);
				//每个字符的横坐标
				int w = WIDTH * i / 4;
				if (i==3) {
					w=w-10;
				}
				// The baseline is placed so that descenders end at the bottom edge.
				int h = HEIGHT - fm.getDescent();
				gc.drawString(c + "", w, h);
			}
 		
          //将验证码写入到session中
          HttpSession session = request.getSession();
          session.setAttribute("verifyObj", certifyPin);//将验证码存入session中
          long time =System.currentTimeMillis();
          String longTime = dat;
          System.out.println("生成session+++===path=="+request.getContextPath());
          session.setAttribute("session_verifyObjTime", time);
          session.setAttribute("session_verifyTime", longTime);
			//生成md5验证码
          MD5 md5=new MD5();
          // When dat was absent, the string concatenation uses "null", so the hash is still
          // computed.
          String clientNode=MD5.GetMD5Code(certifyPin+longTime);
    	  session.setAttribute("clientNode", clientNode);
			OutputStream os = null;

			int endwpix = WIDTH;
			int endhpix = HEIGHT;
			double hpix = HEIGHT;
			// Random phase for the wave; nextInt()/4.0 has a fractional part of 0, .25, .5 or .75.
			double xpix = random.nextInt()/4.0;
			// 按正弦函数逐行平移像素，使图片扭曲
			for (int i = 0; i < endhpix; i++) {
				// Row i is shifted by s·sin((xpix + 2i/44)π), truncated toward zero, which gives a
				// value from −2 to 2 and one full period over the 44 rows. Example with xpix 0:
				// row 11 gives sin(0.5π) = 1, a shift of 2; row 33 gives sin(1.5π) = −1, a shift
				// of −2.
				int s1 = (int) (s*Math.sin((xpix+2*i/hpix)*Math.PI));
				if (s1 >0) {
					// A positive shift moves pixels right, copying from the right end toward the
					// left so each source pixel is read before it is overwritten; the leftmost s1
					// pixels keep their old values.
					for (int j = endwpix-s1-1;j >= 0;j--) {
						//把当前位置的值赋给当前的值+偏移量的位置
						int bgdata = bufferedImage.getRGB(j,i);
						bufferedImage.setRGB(j+s1,i,bgdata);
					}
				} else if (s1 < 0) {
					// A negative shift moves pixels left, iterating left to right for the same
					// reason.
					for (int j = 0-s1; j < endwpix; j++) {
						int bgdata = bufferedImage.getRGB(j,i);
						bufferedImage.setRGB(j+s1,i,bgdata);
					}
				}
			}
			
			
			try {
				os = response.getOutputStream();
				// These headers still take effect because no bytes have been written yet.
				response.setContentType("image/jpeg");
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.setDateHeader("Expires", 0);
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
				encoder.encode(bufferedImage);
				os.flush();
			} catch (IOException ex) {
				Trace.logError(GENEConstance.GENE_MVC, "验证码生成出错",ex);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException ex) {
						Trace.logWarning(GENEConstance.GENE_MVC, "HTTP数据流对象关闭异常",ex);
					}
				}
			}				
		} catch (Exception e) {
			Trace.logError(GENEConstance.GENE_MVC, "验证码生成出错",e);
		} finally {
			try {
				if (gc != null) {
					gc.dispose();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Encodes an image 18 pixels wide per character and 28 high to out without drawing on it, so
	 * it holds the buffer's initial pixels; out is neither flushed nor closed here.
	 */
	public static void genColorGraphics(String exPwd, OutputStream out) throws IOException {
		int length = exPwd.length();
		int width = 18 * length;
		int height = 28;
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = bufferedImage.getGraphics();
		graphics.dispose();
		JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(out);
		enc.encode(bufferedImage);
	}

	/**
	 * After clamping, bc must be greater than fc, or nextInt throws; with 120 and 160, each
	 * channel falls in 120..159.
	 */
	private Color getRandColor(int fc, int bc, Random random) { // 取得给定范围随机颜色
		if (fc > 255)
			fc = 255;
		if (bc > 255)
			bc = 255;
		int r = fc + random.nextInt(bc - fc);
		int g = fc + random.nextInt(bc - fc);
		int b = fc + random.nextInt(bc - fc);
		return new Color(r, g, b);
	}
}
