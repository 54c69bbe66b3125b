/*
 * Edits seal images with Java2D. invalidImg paints two grey bars across the middle of an image.
 * alpha makes near-white pixels almost transparent unless a corner is already fully transparent.
 * addText draws extra text either inside the image or on a larger canvas that leaves room for it.
 * invalidImg and the inside path of addText draw onto the image passed in and return that same
 * object; needAlpha and the outside path return a new image. getColor turns the #rgb or #rrggbb
 * colour codes into Color values.
 */
package com.almetix.html5.utils.image;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almetix.server.custom.TextInfoPosType;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ImageUtils {
    /**
     * 印章无效化处理
     *
     * @description 该方法将对原印章图片做出删改，图片大小原则上不改变，通过两道粗的灰色横线遮盖原印章内容
     * @param bi
     * @param percent
     *            横线粗细的缩放比例
     * @return BufferedImage
     */
    public static BufferedImage invalidImg(BufferedImage bi, double percent) {
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(128, 128, 128));
        // height is the whole band, 30 pixels at percent 1, split into a bar, a gap and a bar of a
        // third each, and start centres it. For a 200-pixel-high image at percent 1, start = 100 -
        // 15 = 85, so the bars cover rows 85 to 94 and 105 to 114.
        double height = (float) (30 * percent);
        int start = (int) (bi.getHeight() / 2 - (height / 2));
        g.fillRect(0, start, bi.getWidth(), (int) (height / 3));
        g.fillRect(0, (int) (start + (height / 3) * 2), bi.getWidth(), (int) (height / 3));
        g.dispose();
        return bi;
    }

    /**
     * 用于解决无背景印章带黑边白底的处理
     *
     * @description 四角均不透明时，将接近白色的像素处理为近乎透明
     * @param bi
     * @return BufferedImage
     */
    public static BufferedImage alpha(BufferedImage bi) {
        int height = bi.getHeight();
        int width = bi.getWidth();
        // The signed shift gives 0 only for alpha 0, so only fully transparent corners count. The
        // four flags test (0,0), bottom-left, top-right and bottom-right.
        boolean left = (bi.getRGB(0, 0) >> 24) == 0x00;
        boolean top = (bi.getRGB(0, height - 1) >> 24) == 0x00;
        boolean right = (bi.getRGB(width - 1, 0) >> 24) == 0x00;
        boolean bottom = (bi.getRGB(width - 1, height - 1) >> 24) == 0x00;
        // A fully transparent corner returns the same object untouched; ImageWrapper relies on
        // this identity to see that nothing changed.
        if (left || top || right || bottom) {
            return bi;
        }
        return needAlpha(bi);
    }

    /**
     * 实现方法
     *
     * @param bi
     * @return
     */
    private static BufferedImage needAlpha(BufferedImage bi) {
        // Redrawing through an ImageIcon onto a new premultiplied ABGR image gives an alpha
        // channel whatever the source type, and bi itself is left unchanged.
        ImageIcon imageIcon = new ImageIcon(bi);
        BufferedImage _bi = new BufferedImage(imageIcon.getIconWidth(),
                imageIcon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
        Graphics2D g2D = (Graphics2D) _bi.getGraphics();
        g2D.drawImage(imageIcon.getImage(), 0, 0, imageIcon.getImageObserver());
        int alpha = 0;
        // 判断图片中的所有像素
        for (int j1 = _bi.getMinY(); j1 < _bi.getHeight(); j1++) {
            for (int j2 = _bi.getMinX(); j2 < _bi.getWidth(); j2++) {
                int rgb = _bi.getRGB(j2, j1);
                int R = (rgb & 0xff0000) >> 16;
                int G = (rgb & 0xff00) >> 8;
                int B = (rgb & 0xff);
                // Near-white means every channel is above 225. For example, 240, 250, 230 gives
                // gaps of 15, 5 and 25, so the pixel gets alpha 1 of 255 (almost, not fully,
                // transparent); a channel of 225 gives a gap of 30, and the pixel is kept.
                if (((255 - R) < 30) && ((255 - G) < 30) && ((255 - B) < 30)) {
                    rgb = ((alpha + 1) << 24) | (rgb & 0x00ffffff);
                }
                // setRGB takes non-premultiplied ARGB, and the image converts it to its
                // premultiplied storage.
                _bi.setRGB(j2, j1, rgb);
            }
        }
        return _bi;
    }

    /**
     * 用于增加印章左右或上下的印文附加信息
     *
     * @param bi
     * @param fontDate
     *            包含字体信息及位置信息的JSONObject对象
     * @param text
     *            印文附加信息
     * @return BufferedImage
     */
    public static BufferedImage addText(BufferedImage bi, JSONObject fontDate,
                                        String text) {
        // fontDate must supply fontFamily, fontSize, fontColor and a fontPosition array read by
        // index: 0 horizontal place, 1 vertical place, 2 "inside" or not, 3 and 4 extra words for
        // outside placement.
        BufferedImage oldbi = bi;
        int oriWidth = oldbi.getWidth(null);
        int oriHeight = oldbi.getHeight(null);
        //计算附加信息的位置信息
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        Graphics2D g2D = (Graphics2D) oldbi.getGraphics();
        JSONArray fontPosition = fontDate.getJSONArray("fontPosition");
        Font font = new Font(fontDate.getString("fontFamily"), Font.PLAIN,
                fontDate.getIntValue("fontSize"));
        String color = fontDate.getString("fontColor");
        g2D.setFont(font);
        g2D.setColor(getColor(color));
        FontMetrics fontMetrics = g2D.getFontMetrics();
        int width = fontMetrics.stringWidth(text);
        int height = fontMetrics.getHeight();
        int x = 0;
        int y = 0;
        // Baselines set at a bottom edge are raised by dis, the line height beyond the point size;
        // a 16-point font with a 20-pixel line gives dis 4.
        int dis = height - font.getSize();
        TextInfoPosType textpos = null;
        // Inside placement draws on bi itself, so the caller's image is modified and keeps its
        // size.
        if (fontPosition.get(2).equals("inside")) {
            // /////////////////////////////////////////////在印框内/////////////////////////////////////////////
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                    RenderingHints.VALUE_STROKE_DEFAULT);
            // Text wider than the image is split at a proportional character count: oriWidth 100,
            // text width 250 and 10 characters give c = floor(0.4 * 10) = 4, so text1 is 4
            // characters and text2 the other 6. Only the bottom cases draw text2.
            if (oriWidth < width) {
                // 计算附加信息内容占印章内容的比例，用于印框内多行处理（目前只写了印框内两行的处理）
                int c = (int) Math.floor(((float) oriWidth / (float) width)
                        * text.length());
                String text1 = text.substring(0, c);
                String text2 = text.substring(c, text.length());
                int width1 = fontMetrics.stringWidth(text1);
                int width2 = fontMetrics.stringWidth(text2);
                if (fontPosition.get(0).equals("center")
                        && fontPosition.get(1).equals("middle")) {
                    x = oriWidth / 2;
                    y = oriHeight / 2;
                    g2D.drawString(text1, x - width1 / 2, y + height / 2);
                } else if (fontPosition.get(0).equals("center")
                        && fontPosition.get(1).equals("bottom")) {
                    x = oriWidth / 2;
                    g2D.drawString(text1, x - width1 / 2, (oriHeight - dis)
                            - height);
                    g2D.drawString(text2, x - width2 / 2, (oriHeight - dis));
                } else if (fontPosition.get(0).equals("right")
                        && fontPosition.get(1).equals("middle")) {
                    y = oriHeight / 2;
                    g2D.drawString(text1, oriWidth - width1, y + height / 2);
                } else if (fontPosition.get(0).equals("right")
                        && fontPosition.get(1).equals("bottom")) {
                    g2D.drawString(text1, oriWidth - width1, (oriHeight - dis)
                            - height);
                    g2D.drawString(text2, oriWidth - width2, (oriHeight - dis));
                }
            } else {
                // A combination not listed in either branch draws nothing.
                if (fontPosition.get(0).equals("center")
                        && fontPosition.get(1).equals("middle")) {
                    x = oriWidth / 2;
                    y = oriHeight / 2;
                    g2D.drawString(text, x - width / 2, y + height / 2);
                } else if (fontPosition.get(0).equals("center")
                        && fontPosition.get(1).equals("bottom")) {
                    x = oriWidth / 2;
                    g2D.drawString(text, x - width / 2, (oriHeight - dis));
                } else if (fontPosition.get(0).equals("right")
                        && fontPosition.get(1).equals("middle")) {
                    y = oriHeight / 2;
                    g2D.drawString(text, oriWidth - width, y + height / 2);
                } else if (fontPosition.get(0).equals("right")
                        && fontPosition.get(1).equals("bottom")) {
                    g2D.drawString(text, oriWidth - width, (oriHeight - dis));
                }
            }
            g2D.dispose();
            return bi;
        }
        //判断是否含有印框外的附加信息，取出最长的一条作为依据
        if (fontPosition.get(0).equals("right")
                && fontPosition.get(1).equals("top")
                && fontPosition.get(3).equals("left")) {
            if (left < width) {
                left = width;
            }
            textpos = TextInfoPosType.OUT_WEST_TOP;
        } else if (fontPosition.get(0).equals("center")
                && fontPosition.get(1).equals("top")
                && fontPosition.get(4).equals("below")) {
            if (bottom < height) {
                bottom = height;
            }
            textpos = TextInfoPosType.OUT_SOUTH_MIDDLE;
        } else if (fontPosition.get(0).equals("left")
                && fontPosition.get(1).equals("middle")
                && fontPosition.get(3).equals("right")) {
            if (right < width) {
                right = width;
            }
            textpos = TextInfoPosType.OUT_EAST_MIDDLE;
        } else if (fontPosition.get(0).equals("right")
                && fontPosition.get(1).equals("top")
                && fontPosition.get(4).equals("below")) {
            if (bottom < height) {
                bottom = height;
            }
            textpos = TextInfoPosType.OUT_SOUTH_RIGHT;
        } else if (fontPosition.get(0).equals("left")
                && fontPosition.get(1).equals("bottom")
                && fontPosition.get(3).equals("right")) {
            if (right < width) {
                right = width;
            }
            textpos = TextInfoPosType.OUT_EAST_BUTTOM;
        } else if (fontPosition.get(0).equals("left")
                && fontPosition.get(1).equals("top")
                && fontPosition.get(3).equals("right")
                && fontPosition.get(4).equals("below")) {
            if (bottom < height) {
                bottom = height;
            }
            if (right < width) {
                right = width;
            }
            textpos = TextInfoPosType.OUT_SOUTH_EAST;
        }
        // ////////////////////////////新建图像////////////////////////////////
        BufferedImage newbuffimg = new BufferedImage(oriWidth + left + right, // 新建BufferedImage
                oriHeight + top + bottom, BufferedImage.TYPE_4BYTE_ABGR);
        g2D = newbuffimg.createGraphics();
        g2D.setBackground(Color.WHITE);
        g2D.fillRect(0, 0, oriWidth + left + right, oriHeight + top + bottom);
        g2D.drawImage(oldbi, left, top, null);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON); // 消除文字锯齿
        g2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_DEFAULT); // 消除线条锯齿
        g2D.setFont(font);
        g2D.setColor(getColor(color));
        if (textpos == TextInfoPosType.OUT_WEST_TOP) {
            y = top + height;
        } else if (textpos == TextInfoPosType.OUT_SOUTH_MIDDLE) {
            x = left + oriWidth / 2 - width / 2;
            y = top + oriHeight + bottom - dis;
        } else if (textpos == TextInfoPosType.OUT_EAST_MIDDLE) {
            x = left + oriWidth;
            y = top + oriHeight / 2 + height / 2 - dis;
        } else if (textpos == TextInfoPosType.OUT_SOUTH_RIGHT) {
            x = left + oriWidth - width;
            y = top + oriHeight + bottom - dis;
        } else if (textpos == TextInfoPosType.OUT_EAST_BUTTOM) {
            x = left + oriWidth;
            y = top + oriHeight - dis;
        } else if (textpos == TextInfoPosType.OUT_SOUTH_EAST) {
            x = left + oriWidth;
            y = top + oriHeight + bottom - dis;
        }
        g2D.drawString(text, x, y);
        g2D.dispose();
        return newbuffimg;
    }

    /**
     * 将色彩代码（#rgb 或 #rrggbb）转换为颜色
     *
     * @param _color
     *            色彩代码
     * @return Color
     */
    private static Color getColor(String _color) {
        // #f80 doubles each digit to ff, 88, 00, giving (255, 136, 0); #rrggbb parses pairs. Other
        // lengths give black, and non-hex digits make parseInt throw NumberFormatException.
        int r = 0;
        int g = 0;
        int b = 0;
        if (_color.length() == 4) {
            r = Integer.parseInt(_color.substring(1, 2)
                    + _color.substring(1, 2), 16);
            g = Integer.parseInt(_color.substring(2, 3)
                    + _color.substring(2, 3), 16);
            b = Integer.parseInt(_color.substring(3, 4)
                    + _color.substring(3, 4), 16);
        } else if (_color.length() == 7) {
            r = Integer.parseInt(_color.substring(1, 3), 16);
            g = Integer.parseInt(_color.substring(3, 5), 16);
            b = Integer.parseInt(_color.substring(5, 7), 16);
        }
        Color c = new Color(r, g, b);
        return c;
    }
}
