/*
 * Streams a file from server disk to the client, chosen by the filePath request parameter, after
 * checking that its canonical path lies under the upload root or the temp root from LifeFile.
 * doGet answers 404 for a missing or out-of-root path, or for a file that cannot be opened.
 * Otherwise it sets a JPEG content type and no-cache headers, copies the bytes, and closes both
 * streams. The static genColorGraphics encodes a JPEG sized by a string's length, and getRandColor
 * draws a colour from a caller-supplied Random.
 */
package com.aldarex.life.servlet;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.base.Trace;
import com.aldarex.life.file.LifeFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图形验证码显示Servlet
 */
public class personalImageDisplayServlet extends HttpServlet {
    /** 用于随机产生验证码 */
    private String verifyChars = "345678abcdefhjkmnpqrstuvwxyABCDEFGHJKMNPQRSTUVWXY";
    /** 用于随机产生字体 */
    private String verifyFontName = "Arial";
    /** 验证码宽度 */
    private int verifyWidth = 90;
    /** 验证码高度 */
    private int verifyHeight = 44;
    /** 验证码位数 */
    private int verifyPinLength = 4;
    /** 验证码字符大小 */
    private int verifyPinFontSize = 14;
    
    private static int seed = 0;
    
    public personalImageDisplayServlet() {
        super();
    }
    
    /**
     * doGet方法内执行数据填充，渲染到前台
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        //获取下载图片的路径
        String path = request.getParameter("filePath");
        
        // The null test must come first because isInFileRoot would pass null to new File, which
        // throws NullPointerException. Paths outside the roots, including ones escaping through
        // "..", get 404 before any file is opened.
        if (path == null || !isInFileRoot(path)) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        //设置文件读取路径
        InputStream in = null;
        try {
            in = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // This catches a path that passed the root check but cannot be opened, such as a
            // nonexistent file, a directory or an unreadable file.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        OutputStream os = null;
        try {
            // The content type is always image/jpeg, whatever format the file actually has.
            response.setContentType("image/jpeg"); //设置信息为JPEG格式 
            
            response.setHeader("Pragma", "No-cache"); //设置响应头控制浏览器不要缓存
            response.setHeader("Cache-Control", "no-cache"); //设置HTTP 1.1版本的头信息
            response.setDateHeader("Expires", 0); //设置响应头信息过期时间为0
            
            //获取文件的输出流
            os = response.getOutputStream();
            int temp = 0;
            // read() returns one byte as 0 to 255, or -1 at end of file, so the file is copied
            // unchanged whatever its size.
            while((temp= in.read()) != -1){//in.read()读取的是一个字节
                os.write(temp);//逐字节写出到客户端
            }
            
            os.flush(); 
        } catch (IOException e) {
            Trace.logError(GENEConstance.GENE_MVC, "\u9a8c\u8bc1\u7801\u751f\u6210\u51fa\u9519", e);
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output be
            // closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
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
     * 图片须位于文件上传根目录或临时文件根目录下
     */
    private static boolean isInFileRoot(String path) {
        // The path is canonicalised, which removes "." and ".." segments, and is accepted only if
        // it starts with a root's canonical path plus the separator. With root "/data/files",
        // "/data/files/a.jpg" passes, but "/data/files2/a.jpg" and the root itself do not. Null
        // roots are skipped, and a canonicalisation failure is logged and yields false.
        String[] roots = { LifeFile.getFileRootPath(), LifeFile.getTempFileRootPath() };
        try {
            String canonicalPath = new File(path).getCanonicalPath();
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] != null && canonicalPath.startsWith(new File(roots[i]).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            Trace.logWarning(GENEConstance.GENE_MVC, path, e);
        }
        return false;
    }

    /**
     * 图形验证码生成
     * @param exPwd 扩展密码
     * @param out 输出流
     * @throws IOException 流出错
     */
    public static void genColorGraphics(String exPwd,OutputStream out) throws IOException {
        // exPwd must not be null. The width is 18 pixels per character, so an empty string gives
        // width 0 and the BufferedImage constructor throws IllegalArgumentException.
        int exPwdLen = exPwd.length();
        //产生图形属性     
        int image_width = exPwdLen * 18;
        int image_height = 28;       
        BufferedImage image = new BufferedImage(image_width, image_height, BufferedImage.TYPE_INT_RGB);
        Graphics graphic = image.getGraphics();
        graphic.dispose();
        // The caller owns out and must flush and close it.
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);//获取编码对象,使用图像编码器对象中的方法。
        encoder.encode(image);
    }
    
    private Color getRandColor(int fc, int bc,Random random) {
        if (fc > 255) {
            fc = 255;
        }
        if (bc > 255) {
            bc = 255;
        }
        // Each channel is fc + nextInt(bc - fc) after clamping to 255, so (120, 180) gives 120 to
        // 179 per channel. bc must exceed fc.
        int r = fc + random.nextInt(bc - fc);
        int g = fc + random.nextInt(bc - fc);
        int b = fc + random.nextInt(bc - fc);
        return new Color(r, g, b);
    }
}
