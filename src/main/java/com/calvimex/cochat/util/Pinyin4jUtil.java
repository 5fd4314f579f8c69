/*
 * Converts the Chinese characters in a string to the upper-case first letters of their toneless
 * pinyin and leaves all other characters as they are. It does this through a lazily created
 * singleton. The one shared HanyuPinyinOutputFormat is built in the constructor and set to upper
 * case again on each call, before PinyinHelper looks up every character. For example, "张三abc"
 * gives "ZSabc".
 */
package com.calvimex.cochat.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin4j工具类
 *
 */
public class Pinyin4jUtil {

    /**
     * 定义拼音的大小写输出形式
     */
    public enum Type{
        UPPERCASE,//全部大写
        LOWERCASE,//全部小写
        FIRSTUPPER//首字母大写
    }

    //把单例的实现放在这里
    public static class SingletonHolder {
        public static final Pinyin4jUtil INSTANCE = new Pinyin4jUtil();
    }

    public static Pinyin4jUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Pinyin4jUtil (){
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);// 输出大写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不带声调
    }

    /**
     * 将字符串中的中文转化为大写的拼音首字母,其他字符不变
     * @param inputString 输入字符串
     * @return 转换结果，输入为空时返回空字符串
     * @throws BadHanyuPinyinOutputFormatCombination
     */
    public String toPinYinUppercase(String inputString) throws BadHanyuPinyinOutputFormatCombination {
        // The type is fixed to UPPERCASE, and it decides both the format's case and the
        // first-letter step below.
        Type type = Type.UPPERCASE;
        // Null or whitespace-only input returns an empty string before the shared format is
        // touched.
        if(inputString == null || inputString.trim().length() == 0){
            return "";
        }
        if (type == Type.UPPERCASE) {// 大写
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        } else {
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写
        }

        char[] input = inputString.toCharArray();
        String output = "";
        for (int i=0;i<input.length;i++) {
            char curchar = input[i];
            // Code points up to 128, ASCII included, are copied unchanged without a lookup.
            if (curchar <= 128) {// 肯定不是汉字
                output += curchar;
            }else{
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                        curchar, format);// 调用PinyinHelper的toHanyuPinyinStringArray方法
                // PinyinHelper returns null for characters it has no pinyin for, so those are
                // copied unchanged too.
                if(temp == null){
                    output += curchar;
                }else{
                    // For a character with several readings, only the first reading in the array
                    // is used, and it is then cut to its first letter.
                    String tempOnePinyinString = temp[0];
                    if (type == Type.FIRSTUPPER) {
                        tempOnePinyinString = (temp[0].toUpperCase()).charAt(0)
                                + tempOnePinyinString.substring(1);
                    }
                    if(tempOnePinyinString.length() >= 1){
                        tempOnePinyinString = tempOnePinyinString.substring(0,1);
                    }

                    if(i<input.length){
                        tempOnePinyinString = tempOnePinyinString;
                    }
                    output += tempOnePinyinString;
                }
            }
        }
        // Trimming drops leading and trailing spaces copied from the input, so " 张 " gives "Z".
        return output.trim();
    }

    /** 设置输出样式*/
    public HanyuPinyinOutputFormat format = null;

}
