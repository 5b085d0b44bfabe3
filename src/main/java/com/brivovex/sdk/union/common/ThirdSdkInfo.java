/*
 * Holds a static reporting switch and a JSON rule that converts a payment amount into the amount
 * to report. setTT must be called before setInit, because setInit initializes the third-party SDK
 * only when the switch is on.
 */
package com.brivovex.sdk.union.common;

import com.brivovex.sdk.union.UnionSDK;

import java.util.Iterator;

import org.json.JSONObject;

public class ThirdSdkInfo {
    public static class TTinfo{
        private static boolean ttUp = false;
        private static JSONObject calculateRule;

        /**
         * 是否开启tt上报
         * @return
         */
        public static boolean isTtUp() {
            return ttUp;
        }

        public static void setTT(boolean ttUp) {
            TTinfo.ttUp = ttUp;
        }

        public static void setRule(JSONObject calculateRule) {
            TTinfo.calculateRule = calculateRule;
        }

        /**
         * Each rule key is a half-open "left-right" range, and the first match in key order wins.
         * A value below 1 is a ratio and any other value is a fixed amount. With {"0-100":"0.5"},
         * 40 gives 20; with {"100-500":"30"}, 200 gives 30; no match or no rule gives 0.
         */
        public static float calculateMoney(float money) {
            if (calculateRule == null) {
                return 0;
            }
            float calculateMoney = 0;
            Iterator<String> iterator = calculateRule.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // A non-numeric value or bound throws NumberFormatException, and a key without "-"
                // throws ArrayIndexOutOfBoundsException.
                float value = Float.parseFloat(calculateRule.optString(key));
                String[] bound = key.split("-");
                float left = Float.parseFloat(bound[0]);
                float right = Float.parseFloat(bound[1]);
                
                if (left <= money && money < right) {
                    calculateMoney = value < 1 ? value * money : value;
                    break;
                }
            }

            return calculateMoney;
        }
        
        public static void setInit(int aid,String name){
        	//若开启tt点击,再初始化sdk
        	if(TTinfo.isTtUp()){
        		UnionSDK.getInstance().getTTSDK().initToutiao(UnionSDK.getInstance().getInitContext(), aid, name);
        	}
        }
    }   


}
