/*
 * Checks how ThirdSdkInfo.TTinfo.calculateMoney turns an amount into a reported value, using the
 * rule object given to setRule, whose keys are "low-high" ranges.
 */
package com.brivovex.sdk.union.common;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ThirdSdkInfo.TTinfo.calculateMoney: a rate below 1 scales the money, another value is the amount. */
@RunWith(RobolectricTestRunner.class)
public class CalculateMoneyTest {

    @Test
    public void ruleOfTheMoneysRangeGivesTheReportedAmount() throws Exception {
        // With no rule set, any amount reports 0.
        ThirdSdkInfo.TTinfo.setRule(null);
        assertEquals(0f, ThirdSdkInfo.TTinfo.calculateMoney(50), 0f);

        ThirdSdkInfo.TTinfo.setRule(new JSONObject().put("0-100", "0.5").put("100-1000", "30"));
        // 50 falls in 0-100, whose value 0.5 is below 1, so it scales the amount: 50 × 0.5 = 25.
        assertEquals(25f, ThirdSdkInfo.TTinfo.calculateMoney(50), 0f);
        // A range includes its low end and excludes its high end. 100 and 999 both take the fixed
        // 30 of 100-1000, and 1000 matches no range, so it gives 0.
        assertEquals(30f, ThirdSdkInfo.TTinfo.calculateMoney(100), 0f);
        assertEquals(30f, ThirdSdkInfo.TTinfo.calculateMoney(999), 0f);
        assertEquals(0f, ThirdSdkInfo.TTinfo.calculateMoney(1000), 0f);
    }
}
