/*
 * Pins Validator's answers for user names, passwords, phone numbers, email addresses and SMS codes
 * on both sides of each length limit, with disallowed characters, and for null where the method
 * takes it.
 */
package com.brivovex.sdk.union.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules the login, sign-up and reset screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void userNamesAreSixToSixteenLettersDigitsOrUnderscores() {
        assertTrue(Validator.validateUserName("abc_12"));
        // The bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
        assertTrue(Validator.validateUserName("A234567890123456"));
        assertFalse(Validator.validateUserName("abc12"));
        assertFalse(Validator.validateUserName("A2345678901234567"));
        assertFalse(Validator.validateUserName("abc-def"));
        // Chinese characters are refused even though this name is 8 characters long and within
        // range.
        assertFalse(Validator.validateUserName("玩家abcdef"));
    }

    @Test
    public void passwordsRefuseSpacesAndChinese() {
        // Punctuation such as @, ! and # passes; refusal is tested here only for null, a space and
        // Chinese.
        assertTrue(Validator.validatePassword("p@ss!#1"));
        assertFalse(Validator.validatePassword(null));
        assertFalse(Validator.validatePassword("pass word"));
        assertFalse(Validator.validatePassword("密码abc123"));
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(Validator.validatePhoneNum("13812345678"));
        assertFalse(Validator.validatePhoneNum(null));
        assertFalse(Validator.validatePhoneNum("1381234567"));
        // Eleven digits are not enough on their own: the first one must be 1.
        assertFalse(Validator.validatePhoneNum("23812345678"));
        // A letter in the last place fails, so the check covers the whole string and not just its
        // start.
        assertFalse(Validator.validatePhoneNum("1381234567a"));
    }

    @Test
    public void emailCheckAnswersAtOnceForALongNameWithAnUppercaseDomain() {
        assertTrue(Validator.validateEmail("player.one_2@mail.example.com"));
        // The refusal must come within one second of wall-clock time; that bound is coarse, but it
        // catches a check that takes seconds on a long local part.
        long start = System.currentTimeMillis();
        assertFalse(Validator.validateEmail("a".repeat(1000) + "@EXAMPLE.COM"));
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void smsCodesAreSixDigits() {
        // A leading zero is kept, so codes are checked as six-character digit strings and not as
        // numbers.
        assertTrue(Validator.validateSMSCode("012345"));
        assertFalse(Validator.validateSMSCode(null));
        assertFalse(Validator.validateSMSCode("12345"));
        assertFalse(Validator.validateSMSCode("1234567"));
        assertFalse(Validator.validateSMSCode("12345a"));
    }
}
