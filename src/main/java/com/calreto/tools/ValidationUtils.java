/*
 * Gives empty defaults for null values and a numeric score for password strength.
 */
package com.calreto.tools;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 判空处理
 */
public final class ValidationUtils {

    public static final String EMPTY_STRING = "";
    public static final int EMPTY_INT = 0;
    public static final long EMPTY_LONG = 0L;
    public static final ArrayList<?> EMPTY_ARRAY_LIST = new ArrayList<Object>();

    public static String nullToEmpty(String str) {
        return withDefault(str, EMPTY_STRING);
    }

    public static String str(Object obj) {
        return obj == null ? EMPTY_STRING : obj.toString();
    }

    public static String withDefault(String str, String defaultVal) {
        return str != null ? str : defaultVal;
    }
    
    /**
     * 检查密码强度
     * 
     * 长度不足6个字符记0分；否则基础1分，
     * 包含小写字母、大写字母、数字、其他符号各加1分，
     * 没有同一字符连续出现3次及以上加1分，长度大于8、大于10各加1分。
     * 
     * @param str 密码
     * @return 强度分数
     */
    public static final int checkPasswordStrength(String str) {
    	int score = 0;
    	if(TextUtils.isEmpty(str) || str.length() < 6){
    		return score;
    	}
    	// Example: aaaB12!xyz scores 1 as a base and 4 for lowercase, uppercase, digit and other
    	// character. The run of three a's earns nothing, and length 10 adds 1 for being above 8
    	// but none for above 10, for a total of 6. The highest possible score is 8.
    	score ++;
    	char preChar = 0;
    	int consistNum = 0;
    	int maxConsist = 0;
    	boolean hasLowerCase = false;
		boolean hasUpperCase = false;
		boolean hasNumber = false;
		boolean hasSign = false;
    	for (int index = 0; index < str.length(); index++) {
    		char currentChar = str.charAt(index);
    		// These are ASCII codes: 97 to 122 are a to z, 65 to 90 are A to Z, and 48 to 57 are
    		// the digits. Every other character, including non-ASCII letters, counts as a sign.
    		if(currentChar >= 97 && currentChar <= 122){
    			if(!hasLowerCase){
    				score ++;
    				hasLowerCase = true;
    			}
    		}else if(currentChar >= 65 && currentChar <= 90){
    			if(!hasUpperCase){
    				score ++;
    				hasUpperCase = true;
    			}
    		}else if(currentChar >= 48 && currentChar <= 57){
    			if(!hasNumber){
    				score ++;
    				hasNumber = true;
    			}
    		}else if(!hasSign){
    			score ++;
    			hasSign = true;
    		}
    		// consistNum counts repeats after the first character of a run, so aaa reaches 2.
    		// preChar starts at 0, so the first character is never compared.
    		if(preChar > 0){
    			if(preChar == currentChar){
    				consistNum ++;
    			}else{
    				if(maxConsist < consistNum){
    					maxConsist = consistNum;
    				}
    				consistNum = 0;
    			}
    		}
    		preChar = currentChar;
		}
    	// A run that ends at the last character is only recorded here, after the loop.
    	if(maxConsist < consistNum){
    		maxConsist = consistNum;
    	}
    	
    	if(maxConsist < 2){
    		score ++;
    	}
    	if(str.length() > 8){
    		score ++;
    	}
    	if(str.length() > 10){
    		score ++;
    	}
        return score;
    }

}
