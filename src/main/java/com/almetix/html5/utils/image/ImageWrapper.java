/*
 * Holds a seal image as Base64 text plus its format. The constructor decodes the bytes from
 * SignatureUtils.getSealData as an image and passes it through ImageUtils.alpha. It re-encodes the
 * result as PNG only when alpha returned a new image.
 */
package com.almetix.html5.utils.image;

import com.almetix.core.Base64Helper;
import com.almetix.core.SignatureUtils;
import com.almetix.html5.exception.MessageException;
import com.almetix.html5.html2.SignatureMck;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageWrapper {
    private String imageData;// 印章图片内容
    private String formart;// 印章图片格式

    public ImageWrapper() {
    }

    // 构造函数（印章ID，印章内容，图片格式）
    public ImageWrapper(String signsn, String imagedata, String imageExt) {
        formart = imageExt;
        try {
            byte[] data;
            data = SignatureUtils.getSealData(signsn, imagedata, imageExt);
            BufferedImage oriBi = ImageIO.read(new ByteArrayInputStream(data));
            if (oriBi != null) {
                // 无背景印章的透明化处理
                BufferedImage newbi = ImageUtils.alpha(oriBi);
                // Identity shows whether alpha changed anything; if not, the original bytes are
                // kept and formart stays the given extension.
                if (oriBi != newbi) {
                    formart = ".png";// 处理后的图片统一为png格式
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ImageIO.write(newbi, "png", baos);
                    imageData = Base64Helper.of().encode(baos.toByteArray());
                } else {
                    imageData = Base64Helper.of().encode(data);
                }
            } else {
                // With no image reader for the bytes, imagedata minus its first 65 characters is
                // decoded with the given alphabet and re-encoded; shorter input makes substring
                // throw.
                data = Base64Helper.of(
                        "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/")
                        .decode(imagedata.substring(65));
                imageData = Base64Helper.of().encode(data);
            }

        } catch (IOException e) {
            // The MessageException carries the seal id and the raw data.
            throw new MessageException(SignatureMck.KEY_IMAGEERR)
                    .addInfos(signsn, imagedata);
        }
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setFormart(String formart) {
        this.formart = formart;
    }

    public String getImageData() {
        return imageData;
    }

    public String getFormart() {
        return formart;
    }
}
