/*
 * Holds the captcha image address, readable only through getSrcImage.
 */
package com.fennovel.app.entitys;

/**
 * 图形验证码（GetloginValidCode）：srcImage 为图片地址
 */
public class ImageCode {

    private String srcImage;

    public String getSrcImage() {
        return srcImage;
    }
}
