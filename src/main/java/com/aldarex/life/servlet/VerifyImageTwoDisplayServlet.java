/*
 * Generates a four-character captcha for each GET request, stores it in the HTTP session and
 * streams it back as a 60x20 JPEG. doGet makes the string, saves it with a timestamp, sets
 * no-cache headers, then passes the string and the response stream to genGraphics. genGraphics
 * paints a white background, twenty random line segments and the characters in blue. The static
 * font list is filled when the servlet is constructed and read by genGraphics to pick a random
 * family for each drawn item, so genGraphics needs at least one construction to have happened
 * first.
 */
package com.aldarex.life.servlet;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.base.Trace;
import com.aldarex.util.algorithm.RandomStringUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 图形验证码显示Servlet
 */
public class VerifyImageTwoDisplayServlet extends HttpServlet {
    private static final long serialVersionUID = 20100130162901L;
    
    /** 用于随机产生字体 */
    private static  List<String> fonts = new ArrayList<String>();
    
    public VerifyImageTwoDisplayServlet() {
        super();
        //执行初始化
        this.initFonts();
    }
    
    /**
     * 系统内部字体
     */
    private void initFonts(){
        // Keeps only families whose first character is neither upper- nor lower-case, such as
        // names written in caseless scripts. Names starting with a Latin letter are dropped.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ge.preferLocaleFonts();
        for (String fontName : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.CHINA)) {
            //只保留首字符不是英文字母的字体
            if (!(Character.isLowerCase(fontName.charAt(0)) || Character.isUpperCase(fontName.charAt(0)))) {
                fonts.add(fontName);
            }
        }
        // Falling back to the logical Serif font keeps the list non-empty, so genGraphics' random
        // index from 0 to size-1 always hits an element.
        if (fonts.isEmpty()) {
            fonts.add(Font.SERIF);
        }
    }
    
    /**
     * doGet方法内执行数据填充，渲染到前台
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        
        //产生验证码字符串
        String verifyStr = RandomStringUtils.random(4,"0-9|A-Z","");
        
        //将验证码放入Session之中
        HttpSession session = request.getSession();
        // A new request in the same session overwrites the code from the previous image.
        session.setAttribute("verifyObj", verifyStr);
        // the check-code controllers time the code from here
        session.setAttribute("session_verifyObjTime", System.currentTimeMillis());
        
        OutputStream os = null;
        try {
            os = response.getOutputStream();

            //禁止浏览器缓存
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");
            response.setDateHeader("Expires", 0);
            response.setContentType("image/jpeg"); //设置信息为JPEG格式 
            
            genGraphics(verifyStr,os);//数据流生成图片的核心代码
            os.flush(); 
        } catch (IOException e) {
            // A write failure is logged but not rethrown, so the client receives a truncated or
            // empty image.
            Trace.logError(GENEConstance.GENE_MVC, "\u56fe\u5f62\u9a8c\u8bc1\u7801\u751f\u6210\u51fa\u9519", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ee) {
                    Trace.logWarning(GENEConstance.GENE_MVC, "HTTP\u6570\u636e\u6d41\u5bf9\u8c61\u5173\u95ed\u5f02\u5e38", ee);
                }
            }
        }
    }
    
    
    /**
     * 图形验证码生成
     * @param exPwd 验证码
     * @param out 输出流
     * @throws IOException 流出错
     */
    public static void genGraphics(String exPwd,OutputStream out) throws IOException {
        // The four characters are drawn at x = 6, 19, 32 and 45 on baseline y = 16, which fits
        // this 60x20 canvas at size 18.
        int image_width = 60;
        int image_height = 20;
        BufferedImage image = new BufferedImage(image_width, image_height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphic = image.createGraphics();
        
        new Color(0x1A4876);
        
        Random random = new Random();
        graphic.setColor(Color.white);
        graphic.fillRect(0, 0, image_width, image_height);
        
        Font font = new Font("Times New Roman",Font.PLAIN,18);
        graphic.setFont(font);
        graphic.setColor(getRandColor(160, 200));
        
        // Each noise segment starts at a random pixel and extends 0 to 11 pixels right and down.
        // Color(int) uses only the low 24 bits of the random value as RGB.
        for (int i=0; i<20; i++) {
            int x = random.nextInt(image_width);
            int y = random.nextInt(image_height);
            int xl = random.nextInt(12);
            int yl = random.nextInt(12);
            graphic.setColor(new Color((int)(Math.random()*0xFFFFFFF)));
            graphic.setStroke(getStroke());//设置画笔。（描边的）
            graphic.setFont(new Font(fonts.get((int) (Math.random() * fonts.size())),getFace(),18));
            graphic.drawLine(x,y,x + xl,y + yl);
        }
        
        for(int i=0;i<4;i++){
            //绘制与Session中一致的验证码字符
            String rand = (exPwd != null && i < exPwd.length()) ? String.valueOf(exPwd.charAt(i)) : "";
            graphic.setFont(new Font(fonts.get((int) (Math.random() * fonts.size())),getFace(),18));
            graphic.setColor(Color.blue);
            graphic.drawString(rand,(i*13)+6,16);
        }
        
        // The caller owns the stream: doGet flushes and closes it after this returns.
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        encoder.encode(image);
    }
    
    /**
     * 获取画笔(得到"随机画笔")
     */
    private static Stroke getStroke(){
        // The width falls in [0, 3); a BasicStroke of width 0 draws the thinnest line the device
        // supports.
        float width = (float)(Math.random() * 3);
        return new BasicStroke(width);
    }
    
    
    /**
     * Both bounds are clamped to 255, then each channel is fc + nextInt(bc - fc), which lies in
     * [fc, bc). For (160, 200) each channel is 160 to 199. bc must exceed fc, or nextInt throws
     * IllegalArgumentException.
     */
    private static Color getRandColor(int fc, int bc) {
        Random random = new Random();
        if (fc > 255) {
            fc = 255;
        }
        if (bc > 255) {
            bc = 255;
        }
        int r = fc + random.nextInt(bc - fc);
        int g = fc + random.nextInt(bc - fc);
        int b = fc + random.nextInt(bc - fc);
        return new Color(r, g, b);
    }
    /**
     * 随机获取一个字号，范围为10到29。
     */
    private static int getSize(){
        int[] sizes = {10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29};//20种
        return sizes[(int)(Math.random() * 20)];
    }
    /**
     * 随机取得一个字型。
     */
    private static int getFace(){
        // The test is true about half the time, so the face is bold or italic and never plain.
        if((Math.random() * 10) > 5){
            return Font.BOLD;
        }else{
            return Font.ITALIC;
        }
    }
}
