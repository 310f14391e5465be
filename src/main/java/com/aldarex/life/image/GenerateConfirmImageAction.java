/*
 * Renders the value of the payee account number field into an image, highlighting the characters
 * at positions chosen by RandomGenerator. It stores both the image and those characters, as the
 * confirmation code, in the context. Field names come from the setters, and a transaction code
 * must be present in the context. Drawing runs under a lock on ImageGenerator.class because the
 * background is passed through ImageGenerator's static default and width is an instance field.
 */
package com.aldarex.life.image;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.RandomGenerator;
import com.aldarex.util.algorithm.RandomStringUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.axis.utils.StringUtils;

/**
 *图片产生类，包括校验码产生
 */
public class GenerateConfirmImageAction extends LifeAction {

    /**收款人卡号*/
    private String recAccountNoField;

    /**收款人姓名*/
    private String recAccountNameField;

    /**交易金额*/
    private String amountField;

    /**校验码长度*/
    private static final int CODE_LENGTH = 4;

    /**图片宽*/
    private int width = 25;

    /**图片高*/
    private int height = 40;

    /**图像字段*/
    private String imageField = LifeConstants.TRAN_VERIFICATION_IMAGE;

    /**
     * 执行
     * @param context 上下文
     * @return 返回值
     * @throws GENEException 交易异常
     */
    public String execute(Context context) throws GENEException {
        String recAccountNo = (String)context.get(recAccountNoField);

        String recAccountName = (String)context.get(recAccountNameField);
        String trxCode = "";
        // Any failure while reading trxCode leaves it empty, and a null or empty code is rejected
        // with EBLN5018.
        try {
            trxCode = (String)context.get("trxCode");
        } catch (Exception e2) {}
        
        if(StringUtils.isEmpty(trxCode)) {
        	throw new TranFailException("EBLN5018", "交易码为空!");
        }

        try {
			// Re-reads the trimmed name's ISO-8859-1 bytes as UTF-8; a null name throws
			// NullPointerException here.
			recAccountName = new String(recAccountName.trim().getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        Object object = context.get(amountField);

        //获取随机数
        Integer[] codePositionRec = RandomGenerator.getCodePositions(recAccountNo, 0, CODE_LENGTH);

        //将Integer数组转化为HashSet
        HashSet positionSetRec = new HashSet(Arrays.asList(codePositionRec));
        
        BufferedImage image;
        String checkCode;
        synchronized (ImageGenerator.class) {
        // Width grows 12 px per character, so a 16-digit number gives 56 + 192 = 248 px. The
        // background below is built at this width, and setBackGroundImage must run before addLine,
        // because the first addLine call picks up the static background.
        width = 56 + recAccountNo.length() * 12;

        //新建图片生成器
        ImageGenerator generator = new ImageGenerator(width, height);
        
        //字体高亮随机数
        String colorStr = RandomStringUtils.random(1, "0-3", "");

        //获得校验码
        checkCode = getCode(recAccountNo,codePositionRec, CODE_LENGTH);
        //设置背景图片
        setBackGroundImage();

        //将内容写入到Image
        generator.addLine(" ", recAccountNo, true, positionSetRec, colorStr, false, "");

        image = generator.getImage();
        }
        

        //放入field
        context.put(imageField, image);
        // The stored code is taken from codePositionRec, the same array that backs the highlighted
        // position set.
        context.put("transferConfirmCode",checkCode);

        return "0";
    }

    /**
     * 根据字符串获得相应位置的校验码
     *
     * @param info      字符串
     * @param codePosition  校验数
     * @param length        校验位
     * @return  校验串
     */
    private String getCode(String info, Integer[] codePosition, int length) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < length; i++) {
           // Each position must lie inside info, and codePosition needs at least length entries;
           // with info "1234567890" and positions [1, 4, 6, 9], the code is "2579".
           result.append(info.charAt(codePosition[i].intValue()));
        }

        return result.toString();
    }

    /**
     * 设置图片背景
     */
    private void setBackGroundImage() {
        Color color;
        BufferedImage backgroundImage = new BufferedImage(width, height,
                                                          BufferedImage.TYPE_INT_RGB);
        Graphics2D backgroundGraphic = (Graphics2D) backgroundImage.getGraphics();
        // Uses the same fill value that checkBackground uses for its own background.
        color = new Color(14411752);
        backgroundGraphic.setColor(color);
        backgroundGraphic.fillRect(0, 0, width, height);
        // This becomes the static default for every ImageGenerator whose first addLine runs
        // afterward, which is why execute calls this inside its lock.
        ImageGenerator.setBackground(backgroundImage);
    }

    /**
     * 设置收款人账号字段
     *
     * @param recAccountNoField 收款人账号字段
     */
    public void setRecAccountNoField(String recAccountNoField) {
        this.recAccountNoField = recAccountNoField;
    }

    /**
     * 设置收款人姓名字段
     *
     * @param recAccountNameField 收款人姓名字段
     */
    public void setRecAccountNameField(String recAccountNameField) {
        this.recAccountNameField = recAccountNameField;
    }

    /**
     * 设置交易金额字段
     *
     * @param amountField 交易金额字段
     */
    public void setAmountField(String amountField) {
        this.amountField = amountField;
    }
}
