/*
 * Produces verification-code images in two modes and keeps the expected answer in code. With type
 * "1", init picks character positions out of the payee account, and the characters at those
 * positions become the code. getTranImage then hands the name, account and amount lines to an
 * ImageGenerator, passing the chosen positions with the account line. With type "0",
 * getSimpleImage draws a random four-character pin with noise and a sine-wave row shift, then
 * stores that pin as the code. getCode reflects whichever of init or getSimpleImage ran last, so
 * read it after getImage.
 */
package com.aldarex.life.image;

import com.aldarex.gene.web.dynpassword.DynamicPasswordBean;
import com.aldarex.life.util.RandomGenerator;
import com.aldarex.util.algorithm.RandomStringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

public class VerifyImage {

  /**
   * 验证码长度
   * 
   */
  private int codeLength = 4;
  private int defaultWidth = 500;//默认宽度
  private int defaultHeight = 130;//默认高度
  private String type = "1"; // 图片类型：普通图片或者带转账信息的图片 
  /**
   * Expected answer; stays null until init runs or getSimpleImage finishes.
   */
  private String code; 
  private String recAct;
  private String recActDesc = "收款账号: ";
  private String recActName; 
  private String recActNameDesc = "收款账户名称: ";
  private String amount;
  private String amountDesc = "交易金额: ";
  
  
  public void setRecActDesc(String recActDesc) {
    this.recActDesc = recActDesc;
  }

  public void setRecActNameDesc(String recActNameDesc) {
    this.recActNameDesc = recActNameDesc;
  }

  public void setAmountDesc(String amountDesc) {
    this.amountDesc = amountDesc;
  }

  /**
   * Raw set of Integer indices into recAct chosen by init; getTranImage passes it with the account
   * line, so init must run first, which getImage does for type "1".
   */
  private HashSet positionSet;

 public VerifyImage(String recAct, String recActName, String amount, String type, int codeLength) {
   this.codeLength = codeLength;
   this.recAct = recAct;
   this.recActName = recActName;
   this.amount = amount;
   this.type = type;
   
   // Without an account there is nothing to pick characters from, so code and positionSet stay
   // null until a later init.
   if (recAct != null) {
     init(recAct, this.codeLength);
   }
 }

 public VerifyImage(String recAct, String recActName, String amount, String type) {
   this.recAct = recAct;
   this.recActName = recActName;
   this.amount = amount;
   this.type = type;
   
   if (recAct != null) {
     init(recAct, codeLength);
   }
 }

  public VerifyImage(String recAct, String recActDesc, String recActName, String recActNameDesc, String amount,
      String amountDesc, String type, int codeLength) {
    this.codeLength = codeLength;
    this.recAct = recAct;
    this.recActDesc = recActDesc;
    this.recActName = recActName;
    this.recActNameDesc = recActNameDesc;
    this.amount = amount;
    this.amountDesc = amountDesc; 
    this.type = type;
    
    if (recAct != null) {
      init(recAct, this.codeLength);
    }
  }
  
  /**
   * 初始化
   */
  public VerifyImage(String type) {
    // Never calls init; getImage runs init itself for type "1" with whatever recAct then holds.
    this.type = type;
  }

	/**
	 * 初始化验证码图片信息.
	 * @param recAct
	 * @param length
	 */
	private void init(String recAct,int length) {
		// RandomGenerator supplies the indices, and code is the characters at them in array order.
		// For example, positions {7, 2, 11, 4} on "6222021234567890" give "2260".
		Integer[] codePosition = RandomGenerator.getCodePositions(recAct, 0, codeLength);
		// The set loses the order that code keeps, so only membership can be taken from it.
		positionSet = new HashSet(Arrays.asList(codePosition));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {  
			sb.append(recAct.charAt(codePosition[i].intValue()));			
		}
		code = sb.toString();
	}

	/**
	 * 根据类型生成验证码图片,宽高为0时使用默认值
	 *
	 */
	public BufferedImage getImage(int width,int height) {
	  int aWidth = width;
	  int aHeight = height;
		// Zero selects the defaults, e.g. getImage(0, 0) renders 500 by 130; any other value is
		// used as given.
		if (width == 0) aWidth = defaultWidth;
		if (height == 0) aHeight = defaultHeight;
		
		BufferedImage image = null;
		// 在有账号和类型上创建带有填写收款人信息的图片
		if("1".equals(type)) {	
			// Re-running init gives each type "1" image fresh positions and a fresh code, so a
			// code read earlier no longer matches.
			init(recAct,codeLength);
  	  image = getTranImage(aWidth, aHeight);
		} else if("0".equals(type)) { // 创建普通验证码图片
		  image = getSimpleImage(aWidth,aHeight);
		}

    // Any type other than "0" or "1" returns null.
    return image;
	}
	
  /**
   * @param width
   * @param height
   * @return
   */
  public BufferedImage getTranImage(int width, int height) {
    // 创建一个ImageGenerator对象
    ImageGenerator genenrator = new ImageGenerator(width,height);
    String colorStr = ""; // 记录字体颜色Index
    String colorName = ""; // 记录字体颜色
    // The drawn value is matched against "0" to "3" to pick the colour name in the prompt, and it
    // is passed as the colour argument of the last three lines; an unmatched value leaves the name
    // empty.
    colorStr = RandomStringUtils.random(1, "0-3", "");
    if("0".equals(colorStr)) {
      colorName = "粉色"; 
    } else if("1".equals(colorStr)) {
      colorName = "红色";
    } else if("2".equals(colorStr)) {
      colorName = "蓝色";
    } else if("3".equals(colorStr)) {
      colorName = "绿色";
    }
    genenrator.addLine(recActNameDesc, recActName, false, null, "",
        false,"");
    genenrator.addLine("验证码: 请输入账号中", colorName, false, null, colorStr,
       true, "大号字体的数字");
    genenrator.addLine(recActDesc, recAct, true, positionSet,colorStr,false, "");
    genenrator.addLine(amountDesc, amount, false, null,colorStr,false, ""); 
    return genenrator.getImage();
  }

	//创建普通验证码图片
	public BufferedImage getSimpleImage(int width,int height) {
		// Swing is both the left margin inside each character cell and the amplitude of the row
		// shift.
		int swing = 2;
		BufferedImage safeImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		Graphics ig = safeImg.getGraphics();   
    try 
    {
    	//增加抗锯齿算法
    	if (ig instanceof Graphics2D)
		{
			// Hints apply only to a Graphics2D; a LinkageError while setting them is swallowed and
			// drawing continues without them.
			Graphics2D ig2 = (Graphics2D) ig;
			ig2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			ig2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			ig2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
    } 
    catch (LinkageError ignored) {
    }
   

		// 设置图片背景色(淡蓝色)
		ig.setColor(new Color(220, 238, 252));
		ig.fillRect(0, 0, width, height);

		// 创建一种Font,字体大小为图片的高度
		Font[] fonts = new Font[4];
		for (int it = 0; it < 4; it++) {
			fonts[0] = new Font(null, Font.BOLD, height - 2);
		}

		Random rd = new java.util.Random();

		// 创建50条灰色的干扰线

		for (int i = 0; i < 50; i++) {
			// Fifty short grey strokes, each channel from 120 to 159, each reaching up to 9 pixels
			// right and down from a random start.
			ig.setColor(getRandColor(120, 160, rd));
			int x = rd.nextInt(width);
			int y = rd.nextInt(height);
			int xl = rd.nextInt(10);
			int yl = rd.nextInt(10);
			ig.drawLine(x, y, x + xl, y + yl);
		}

		swing = 2 + rd.nextInt(1);
		
		DynamicPasswordBean bean = new DynamicPasswordBean();
    // The alphabet leaves out 0, 1, l and o; the loop below reads exactly four characters of the
    // pin.
    String verifyChars = "23456789abcdefghijkmnpqrstuvwxyz"; 
    String certifyPin = bean.generateCertifyPin(4,verifyChars);
		// 依次独立产生图片中的字母和数字
    char chChar;
		for (int it = 0; it < 4; it++) {
			chChar = certifyPin.charAt(it);
			// Reddish tones: red 100 to 199, green and blue 30 to 89.
			ig.setColor(new Color(100 + rd.nextInt(100), 30 + rd.nextInt(60), 30 + rd.nextInt(60)));

      ig.setFont(fonts[it]);   
      FontMetrics fm=ig.getFontMetrics();   
				
      // Free space in this quarter-width cell after the glyph and both margins. Width 500, a
      // 60-pixel glyph and swing 2 give t = 125 - 60 - 4 = 61, so the second character's x falls
      // in 127 to 187. The t>0 guard keeps nextInt's bound positive.
      int t = width/4 - fm.charWidth(chChar) - 2*swing;
			int x = width*it/4 + (swing + rd.nextInt(t>0 ? t : 1));
      // The baseline is raised by the descent so descenders stay inside the image.
      int y = height - fm.getDescent();  
			ig.drawString(new StringBuilder(String.valueOf(chChar)).toString(), x, y);
		}

		double hpix = height;

		// 按正弦曲线逐行平移像素,使图片扭曲
		double xpix = (double) rd.nextInt() / 4;
		int mpix;
		for (int i = 0; i < height; i++) {
			// Shift in whole pixels, truncated toward zero, within -swing to swing; 2i/height
			// spans one full sine period over the image height, and xpix sets a random phase.
			mpix = (int) (swing * Math.sin((((i << 1) / hpix) + xpix) * Math.PI));
			if (mpix > 0) {
				// A rightward shift copies from right to left so each source pixel is read before
				// it is overwritten; the leftmost mpix pixels keep their old values.
				for (int j = width - mpix - 1; j >= 0; j--) {
					int rgb = safeImg.getRGB(j, i);
					safeImg.setRGB(j + mpix, i, rgb);
				}
			} else if (mpix < 0) {
				// A leftward shift copies left to right for the same reason, starting at -mpix so
				// j + mpix never drops below zero.
				for (int j = 0 - mpix; j < width; j++) {
					int rgb = safeImg.getRGB(j, i);
					safeImg.setRGB(j + mpix, i, rgb);
				}
			}
		}
    // Set only after drawing, so getCode returns the pin just rendered.
    code = certifyPin;//设置验证码
		return safeImg;		
  }

	/**
	 * 在[fc, bc)范围内生成随机颜色
	 * 
	 * @param fc
	 *          颜色分量下限
	 * @param bc
	 *          颜色分量上限
	 * 
	 * @return 随机颜色
	 */
	private Color getRandColor(int fc, int bc, Random rand) {
		// Only the upper bounds are clamped, and nextInt needs bc above fc. Components fall in
		// [fc, bc), e.g. 120 and 160 yield 120 to 159.
		if (fc > 255)
			fc = 255;
		if (bc > 255)
			bc = 255;

		int r = fc + rand.nextInt(bc - fc);
		int g = fc + rand.nextInt(bc - fc);
		int b = fc + rand.nextInt(bc - fc);

		return new Color(r, g, b);
	}

	/**
	 * 获取验证码字符串.
	 */
	public String getCode() {
		return code;
	}
  
  public void setRecAct(String recAct) {
    this.recAct = recAct;
  }
  
  public void setRecActName(String recActName) {
    this.recActName = recActName;
  }
  
  public void setAmount(String amount) {
    this.amount = amount;
  }
  
}
