/*
 * Turns a Base64-encoded UTF-8 JSON request into a JSON string describing the signer, the seal
 * image and where it goes. doExecute parses the request once and passes its seal, dateTime,
 * timestamp and position parts to getSeal and getPosition. When dateTime.isCheck is true, getSeal
 * hands off to addText2Img, which rescales the seal, stamps the signing time on it and encodes it
 * again. The only state is data, which is read on every doExecute call.
 */
package com.almetix.server.custom;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.Base64Helper;
import com.almetix.html5.utils.Html5DateUtils;
import com.almetix.html5.utils.image.ImageUtils;
import com.almetix.server.IHtml5Signature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * <p>Description: 附带时间的印章</p>
 */
public class Html5Signature2ImgDate implements IHtml5Signature {

    private String data;


    public Html5Signature2ImgDate(String data) {
        this.setData(data);
    }

    @Override
    public String doExecute() throws IOException {

        JSONObject ret = new JSONObject();
        JSONObject jsonObject = JSONObject.parseObject(Base64Helper.of().decode(data, "UTF-8"));

        ret.put("keysn", jsonObject.getString("keysn"));
        ret.put("usercode", jsonObject.getString("usercode"));
        ret.put("username", jsonObject.getString("username"));
        ret.put("orgname", jsonObject.getString("orgname"));

        ret.put("seal", getSeal(jsonObject.getJSONObject("seal"), jsonObject.getJSONObject("dateTime"), jsonObject.getJSONObject("timestamp")));
        // The timestamp object goes into the output as received, besides supplying the time
        // printed on the seal.
        ret.put("timestamp", jsonObject.getJSONObject("timestamp"));
        ret.put("position", getPosition(jsonObject.getJSONObject("position")));
        return ret.toJSONString();
    }


    private JSONObject getSeal(JSONObject sealobj, JSONObject dateTime, JSONObject timestamp) throws IOException {

        JSONObject ret = new JSONObject();
        String imgext = sealobj.getString("imgext");

        ret.put("signname", sealobj.getString("signname"));
        ret.put("signsn", sealobj.getString("signsn"));

        // The time is stamped only when dateTime exists and its isCheck flag is true; otherwise
        // the seal image is returned as sent.
        if (dateTime != null && dateTime.getBoolean("isCheck")) {

            //处理附带时间的签章
            addText2Img(ret, sealobj, dateTime, timestamp);
        } else {
            // Sizes are scaled by ten, so width 40 becomes 400.0; the dated branch reaches nearly
            // the same figure through pixels.
            ret.put("height", sealobj.getFloatValue("height") * 10f);
            ret.put("width", sealobj.getFloatValue("width") * 10f);
            ret.put("imgdata", sealobj.getString("imgdata"));


            // Only a dot at index 0 is removed, so ".png" becomes "png" and "png" stays as it is.
            if (imgext.indexOf(".") == 0) {
                imgext = imgext.substring(1, imgext.length());
            }

            ret.put("imgext", imgext);

        }


        return ret;
    }

    private JSONObject getPosition(JSONObject position) {
        JSONObject ret = new JSONObject();
        // Each pass overwrites pos, so with several keys the result holds the last key visited,
        // while x or y can still come from an earlier key.
        Set<String> keys = position.keySet();
        Iterator<String> it = keys.iterator();

        while (it.hasNext()) {
            String key = it.next();
            ret.put("pos", key);
            JSONObject margins = position.getJSONObject(key);
            if (margins.getString("marginLeft") != null) {
                // Everything but digits, dots and minus signs is stripped before parsing, so
                // "12.5px" gives 12.5 and "-3pt" gives -3.0.
                ret.put("x", Float.parseFloat(margins.getString("marginLeft").replaceAll("[^0-9.\\-]", "")));
            }
            if (margins.getString("marginTop") != null) {
                ret.put("y", Float.parseFloat(margins.getString("marginTop").replaceAll("[^0-9.\\-]", "")));
            }
        }
        return ret;
    }

    /**
     * 在签章上增加时间
     */
    private void addText2Img(JSONObject ret, JSONObject sealobj, JSONObject dateTime, JSONObject timestamp) throws IOException {

        JSONObject fontDate = dateTime.getJSONObject("fontDate");
        byte[] imagebyte = Base64Helper.of().decode(sealobj.getString("imgdata"));
        ImageIcon imageIcon = new ImageIcon(imagebyte);
        int width = imageIcon.getIconWidth();
        int height = imageIcon.getIconHeight();

        BufferedImage bufferedImage = null;
        Graphics2D g2D = null;

        String imgext = sealobj.getString("imgext");
        if (imgext.indexOf(".") == 0) {
            imgext = imgext.substring(1, imgext.length());
        }

        // Scales the requested size by 9600/254 and truncates it, so width 40 gives 1511 pixels;
        // the seal is then drawn stretched to exactly this size.
        width = (int) (sealobj.getFloatValue("width") * 9600 / 254);
        height = (int) (sealobj.getFloatValue("height") * 9600 / 254);

        BufferedImage input = ImageIO.read(new ByteArrayInputStream(imagebyte));

        //bmp 图片转成 png 处理
        if (imgext.equals("bmp")) {

            // Only a lowercase "bmp" takes this path: the seal is drawn onto an opaque RGB canvas,
            // and the extension becomes png, so the output is PNG data.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(input, "PNG", out);
            input.flush();

            imageIcon = new ImageIcon(out.toByteArray());
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            g2D = (Graphics2D) bufferedImage.getGraphics();
            g2D.setBackground(Color.WHITE);
            g2D.fillRect(0, 0, width, height);
            g2D.drawImage(input.getScaledInstance(width, height, BufferedImage.SCALE_SMOOTH), 0, 0, null);
            g2D.dispose();

            imgext = "png";
        } else {
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            g2D = (Graphics2D) bufferedImage.getGraphics();
            g2D.setBackground(Color.WHITE);
            g2D.fillRect(0, 0, width, height);
            g2D.drawImage(input.getScaledInstance(width, height, BufferedImage.SCALE_SMOOTH), 0, 0, imageIcon.getImageObserver());
            g2D.dispose();
        }

        //签名时间取传过来的
        Long time = timestamp.getLong("time");

        // timestamp.time is taken as milliseconds since the epoch and is formatted in the JVM
        // default time zone with the pattern in fontDate.fontFormat.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String text = Html5DateUtils.formatDate(calendar, fontDate.getString("fontFormat"));

        //按需添加时间
        BufferedImage buffImg = ImageUtils.addText(bufferedImage, fontDate, text);

        //jpg 不支持透明通道，铺白底后输出
        if (imgext.matches("(?i)jpe?g")) {
            // The test matches jpg or jpeg in any letter case, such as "JPG", and the copy keeps
            // the stamped image's size.
            BufferedImage rgbImg = new BufferedImage(buffImg.getWidth(), buffImg.getHeight(), BufferedImage.TYPE_INT_RGB);
            g2D = rgbImg.createGraphics();
            g2D.drawImage(buffImg, 0, 0, Color.WHITE, null);
            g2D.dispose();
            buffImg = rgbImg;
        }

        //将处理后的图片输出成Base64
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ImageIO.write(buffImg, imgext, byteArrayOutputStream);
        String image = Base64Helper.of().encode(byteArrayOutputStream.toByteArray());

        // Sizes come from the image ImageUtils.addText returns. Multiplying by 254/960 gives ten
        // times the requested size: 1511 pixels becomes about 399.8, close to the 400.0 of the
        // undated branch.
        int _width = buffImg.getWidth();
        int _height = buffImg.getHeight();

        ret.put("imgdata", image);
        ret.put("width", _width * 254.0F / 960); //将像素转换成毫米
        ret.put("height", _height * 254.0F / 960); //将像素转换成毫米
        ret.put("imgext", imgext);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
