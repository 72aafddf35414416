/*
 * Pairs each picture layout code with its BS_PICTURE label and looks a label up by code.
 */
package com.mivarex.prescreen.util;

public enum BSItemTypeEnum {

    /**
     * 没有图片
     * 0
     */
    NO("0", "BS_PICTURE_NO"),

    /**
     * 单个大图
     */
    LARGER("1", "BS_PICTURE_LARGER"),

    /**
     * 右图三等分
     */
    RIGHT("2", "BS_PICTURE_RIGHT"),

    /**
     * 三个小图
     */
    THREE("3", "BS_PICTURE_THREE");


    private String code;
    private String value;

    BSItemTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * 通过code获取value
     */
    public static String getValueByCode(String code) {
        String result = null;
        for (BSItemTypeEnum bsite : BSItemTypeEnum.values()) {
            if (bsite.code.equalsIgnoreCase(code)) {
                result = bsite.value;
                break;
            }
        }
        return result;
    }

}
