/*
 * Lists named positions, each with two integer codes, pos and seq, and a description that
 * reflection can read at runtime. valueByPos and valueBySeq turn a code back into a constant by
 * scanning values() in declaration order. Both fall back to SOUTH_RIGHT when no constant matches.
 */
package com.almetix.server.custom;

public enum  TextInfoPosType {
    /**
     * Codes repeat: many constants share pos -1, XY and XYPERCENT share seq 0, and three OUT_SOUTH
     * constants share seq 101, so a lookup returns the first one declared.
     */
    XY(-1,0),
    XYPERCENT(-1,0),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u5de6\u4e2d\u4f4d\u7f6e") WEST_MIDDLE(-1,1),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u53f3\u4e2d\u4f4d\u7f6e") EAST_MIDDLE(-1,2),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u53f3\u4e2d\u4f4d\u7f6e") NORTH_LEFT(7,3),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u53f3\u4e0a\u89d2\u4f4d\u7f6e") NORTH_RIGHT(-1,4),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u9876\u90e8\u5c45\u4e2d\u4f4d\u7f6e") NORTH_CENTER(-1,5),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u5de6\u4e0b\u89d2\u4f4d\u7f6e") SOUTH_LEFT(-1,6),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u53f3\u4e0b\u89d2\u4f4d\u7f6e") SOUTH_RIGHT(3,7),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u5e95\u90e8\u5c45\u4e2d\u4f4d\u7f6e") SOUTH_CENTER(-1,8),
    @KGImgAnnotation(desc = "\u5185\u90e8-\u5782\u76f4\u5c45\u4e2d\u4f4d\u7f6e") CENTER_MIDDLE(0,9),

    @KGImgAnnotation(desc = "\u5916\u90e8-\u4e1c\u5357\u4f4d\u7f6e")  OUT_SOUTH_EAST(6,100),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u5357\u53f3\u4f4d\u7f6e") OUT_SOUTH_RIGHT(5,101),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u5357\u4e2d\u4f4d\u7f6e") OUT_SOUTH_MIDDLE(2,101),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u5357\u5de6\u4f4d\u7f6e") OUT_SOUTH_LEFT(10,101),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u4e1c\u4e0a\u4f4d\u7f6e") OUT_EAST_TOP(25,102),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u4e1c\u4e2d\u4f4d\u7f6e") OUT_EAST_MIDDLE(8,102),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u4e1c\u4e0b\u4f4d\u7f6e") OUT_EAST_BUTTOM(5,102),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u4e1c\u5317\u4f4d\u7f6e") OUT_EAST_NORTH(24,108),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u5317\u5de6\u4f4d\u7f6e") OUT_NORTH_LEFT(21,109),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u5317\u4e2d\u4f4d\u7f6e") OUT_NORTH_CENTER(22,109),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u5317\u53f3\u4f4d\u7f6e") OUT_NORTH_RIGHT(23,109),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u897f\u5357\u4f4d\u7f6e") OUT_SOUTH_WEST(26,112),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u897f\u4e0b\u4f4d\u7f6e") OUT_WEST_BUTTOM(27,113),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u897f\u4e2d\u4f4d\u7f6e") OUT_WEST_MIDDLE(28,113),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u897f\u4e0a\u4f4d\u7f6e") OUT_WEST_TOP(29,113),
    @KGImgAnnotation(desc = "\u5916\u90e8-\u897f\u5317\u4f4d\u7f6e") OUT_NORTH_WEST(20,116);

    /**
     * Both codes stay 0 when the no-argument constructor is used.
     */
    private int pos = 0;
    private int seq = 0;

    TextInfoPosType(){ }
    TextInfoPosType(int pos, int seq) {
        this.pos = pos;
        this.seq = seq;
    }


    public int getPos() {
        return pos;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * 根据pos值获取枚举，找不到时返回 SOUTH_RIGHT
     */
    public static TextInfoPosType valueByPos(int pos){
        // valueByPos(-1) returns XY and valueByPos(5) returns OUT_SOUTH_RIGHT, which comes before
        // OUT_EAST_BUTTOM; a code no constant has, such as 4, returns SOUTH_RIGHT.
        TextInfoPosType[] types = TextInfoPosType.values();
        for (int i = 0; i < types.length; i++) {
            TextInfoPosType type = types[i];
            if (type.getPos() == pos) {
                return type;
            }
        }
        // Since pos 3 is SOUTH_RIGHT's own code, a caller cannot tell a match for 3 from a missing
        // code.
        return SOUTH_RIGHT;
    }

    /**
     * 根据seq值获取枚举，找不到时返回 SOUTH_RIGHT
     */
    public static TextInfoPosType valueBySeq(int seq){
        // valueBySeq(101) returns OUT_SOUTH_RIGHT and valueBySeq(0) returns XY; seq 10, which no
        // constant has, returns SOUTH_RIGHT.
        TextInfoPosType[] types = TextInfoPosType.values();
        for (int i = 0; i < types.length; i++) {
            TextInfoPosType type = types[i];
            if (type.getSeq() == seq) {
                return type;
            }
        }
        return SOUTH_RIGHT;
    }
}
