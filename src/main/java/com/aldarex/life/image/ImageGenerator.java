package com.aldarex.life.image;

import com.aldarex.life.base.LifeStandard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Random;

/**
 * 信息验证码图片生成器
 *
 */
public class ImageGenerator {

    /** 默认背景图片 */
    private static BufferedImage DEFAULT_BACKGROUND = null;

    /** 中文字体 */
    private static final Font CHINESE_FONT = new Font("宋体", Font.BOLD, 16);

    /** 中文字体宽度 */
    private static final int CHINESE_FONT_WIDTH = 16;

    /** 中文字体高度 */
    private static final int CHINESE_FONT_HEIGHT = 16;

    /** 数字字体 */
    private static final Font NUNBER_FONT = new Font("宋体", Font.BOLD, 16);

    /** 数字宽度 */
    private static final int NUMBER_WIDTH = 13;

    /** 数字高度 */
    private static final int NUMBER_HEIGHT = 10;

    /** 头颜色 */
    private static final Color TITLE_FONT_COLOR = Color.GRAY;

    /** 字体颜色 */
    private static final Color CONTENT_FONT_COLOR = Color.GRAY;

    /** 字体颜色重点 */
    private static final Color CONTENT_FONT_COLOR_STRONG = Color.YELLOW;

    //--------------------------------------------------
    // System Scope Fields : 系统级别的属性定义
    //--------------------------------------------------

    /** 图片缓存 */
    private BufferedImage image;

    /** 当前X位置 */
    private int currentX = 5;

    /** 当前Y位置 */
    private int currentY = 10;

    /** 图片宽度 */
    private int imageWidth;

    /** 图片高度 */
    private int imageHeight;

    //==================================================
    // public methods : 定义公共方法
    //==================================================

    /**
     * <B>Description: 构造函数</B><BR>
     *
     * .<p>
     *
     */
    public ImageGenerator(final int imageWidth, final int imageHeight) {
        // The size is used only when no default background exists; a default background that has
        // been set keeps its own size.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * <B>Description:检测背景是否存在,不存在则建立背景</B><BR>
     *
     */
    private void checkBackground() {
        int i = 0;
        int x;
        int y;
        Random ran;
        String watermark = null;

        if (this.image == null) {
        	
            if (DEFAULT_BACKGROUND != null) {
                // A copy is taken so that drawing does not touch the shared default.
                this.image = getBackground();
            } else {
                // 设置不透明背景
                this.image = new BufferedImage(this.imageWidth, this.imageHeight,
                                               BufferedImage.TYPE_INT_RGB);

                Graphics2D graphic
                        = (Graphics2D) this.image.getGraphics();

                graphic.setColor(new Color(14411752));

                graphic.fillRect(0, 0, this.imageWidth, this.imageHeight);
                
                // The watermark text is read through LifeStandard under the key "ImageBackground".
                watermark = LifeStandard.getBankSettingsValue("ImageBackground"); 

                graphic.setColor(Color.LIGHT_GRAY);
                graphic.setFont(new Font("隶书", Font.PLAIN, 24));

                i = 0;

                // The watermark must be non-null and non-empty, since an empty one divides by
                // zero. For example, with height 40 and a 4-character watermark, glyphStep = 10 and the
                // glyphs are drawn at y = 5, 15, 25, 35.
                int glyphStep = imageHeight / watermark.length();

                // Draws one glyph every 20 px, cycling through the watermark; a width of 100 draws
                // five glyphs at x = 0, 20, 40, 60, 80, with the y offset repeating every
                // watermark.length() glyphs.
                for (int ii = 0; ii < this.imageWidth; ii += 20) {
                    graphic.drawString(watermark.substring(i % watermark.length(), i % watermark.length() + 1), i * 20, glyphStep + glyphStep * (i % watermark.length()) - 5);
                    i++;
                }

                //绘制干扰像素
                graphic.setFont(new Font("宋体", Font.PLAIN, 14));

                ran = new Random();

                // Draws one noise mark per pixel of width, each at a random point inside the
                // image; the Random is unseeded, so the pattern differs for each image.
                for (int ii = 0; ii < this.imageWidth; ii++) {
                    x = ran.nextInt(this.imageWidth);
                    y = ran.nextInt(this.imageHeight);
                    graphic.drawOval(x, y, 2, 0);
                }

            }

        }
    }

    /**
     * <B>Description:增加一行</B><BR>
     *
     * @param title 标题
     * @param content 内容
     * @param containCode 是否含有验证码
     * @param positionSet 位置集合
     */
    public void addLine(final String title,
                        final String content,
                        final boolean containCode,
                        final HashSet positionSet,
                        final String colorStr,
                        final boolean colorFlag,
                        final String subTitle) {
        this.checkBackground();

        Graphics2D graphic = (Graphics2D) this.image.getGraphics();

        // The transform is reset to identity before drawing, so the coordinates below are image
        // pixels.
        graphic.setTransform(new AffineTransform());

        // 绘制标题
        graphic.setColor(TITLE_FONT_COLOR);
        graphic.setFont(CHINESE_FONT);
        // Titles are drawn with their baseline 16 px below currentY; the content starts
        // title.length() * 16 px to the right, so a one-character title puts it at x = 5 + 16 =
        // 21.
        graphic.drawString(title, this.currentX, this.currentY + CHINESE_FONT_HEIGHT);

        // 计算内容起始位置
        int contextX = this.currentX + (title.length() << 4);

        // 绘制内容
        if (containCode) {
            // positionSet must be non-null here; contains(i) boxes i to an Integer, so the set
            // must hold Integer values.
            for (int i = 0; i < content.length(); i++) {
                int charX;
                int charY;

                // 获取颜色
                if (containCode && positionSet.contains(i)) {
                    // A colorStr of "0" to "3" picks magenta, red, blue or green; any other value
                    // keeps the color left by the previous drawing call.
                    if ("0".equals(colorStr)) {
                        graphic.setColor(Color.MAGENTA);
                    } else if ("1".equals(colorStr)) {
                        graphic.setColor(Color.RED);
                    } else if ("2".equals(colorStr)) {
                        graphic.setColor(Color.BLUE);
                    } else if ("3".equals(colorStr)) {
                        graphic.setColor(Color.GREEN);
                    }

                    //高亮字体
                    graphic.setFont(new Font("宋体", Font.BOLD, 24));
                } else {
                    graphic.setColor(CONTENT_FONT_COLOR);
                    graphic.setFont(NUNBER_FONT);
                }

                // Characters sit 13 px apart, one pixel above the title baseline; with contextX at
                // 21, the third character (i = 2) lands at x = 47.
                charX = contextX + i * NUMBER_WIDTH;
                charY = this.currentY + CHINESE_FONT_HEIGHT - 1;
                graphic.drawString(content.substring(i, i + 1), charX, charY);
            }
        } else {
            //含颜色字段
            if (colorFlag) {
                if ("0".equals(colorStr)) {
                    graphic.setColor(Color.MAGENTA);
                } else if ("1".equals(colorStr)) {
                    graphic.setColor(Color.RED);
                } else if ("2".equals(colorStr)) {
                    graphic.setColor(Color.BLUE);
                } else if ("3".equals(colorStr)) {
                    graphic.setColor(Color.GREEN);
                }
                //高亮字体
                graphic.setFont(new Font("宋体", Font.BOLD, 24));
                // Highlighted content is drawn as one string, and contextX moves past it at an
                // estimated 24 px per character plus 3, so the subtitle follows it.
                graphic.drawString(content, contextX, this.currentY + CHINESE_FONT_HEIGHT);

                //按每字约24px估算内容长度
                contextX = contextX + content.length() * 24 + 3;
            } else {
                graphic.setColor(TITLE_FONT_COLOR);
                graphic.setFont(CHINESE_FONT);
                graphic.drawString(content, contextX, this.currentY + CHINESE_FONT_HEIGHT);
            }

            // The subtitle is drawn at contextX, which only the colorFlag branch moves past the
            // content; an empty subtitle draws nothing.
            if (!"".equals(subTitle)) {
                graphic.setColor(TITLE_FONT_COLOR);
                graphic.setFont(CHINESE_FONT);
                graphic.drawString(subTitle, contextX, this.currentY + CHINESE_FONT_HEIGHT);
            }
        }

        // Each call advances one 32 px row and resets x to the left margin of 5 px.
        this.currentX = 5;
        this.currentY += 32;
    }

    /**
     * <B>Description:获取图像</B><BR>
     *
     * @return BufferedImage
     */
    public BufferedImage getImage() {
        return this.image;
    }

    /**
     * <B>Description: 获取默认背景</B><BR>
     *
     * @return BufferedImage
     */
    public BufferedImage getBackground() {
        BufferedImage clonedBg =
                new BufferedImage(DEFAULT_BACKGROUND.getWidth(),
                                  DEFAULT_BACKGROUND.getHeight(),
                                  DEFAULT_BACKGROUND.getType());

        // getData returns a copy of the raster, so later drawing on the result leaves
        // DEFAULT_BACKGROUND unchanged; this throws NullPointerException when no default is set.
        clonedBg.setData(DEFAULT_BACKGROUND.getData());

        return clonedBg;
    }

    /**
     * <B>Description: 设置默认背景</B><BR>
     *
     * @param background BufferedImage
     */
    public static void setBackground(final BufferedImage background) {
        // The default is shared by all instances; it affects any instance whose first addLine runs
        // after this call, while images already created keep their background.
        DEFAULT_BACKGROUND = background;
    }
}
