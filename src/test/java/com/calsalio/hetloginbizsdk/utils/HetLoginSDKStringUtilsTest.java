package com.calsalio.hetloginbizsdk.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The account rules the login, register and bind screens check before they call the cloud, and the
 * pinyin the country list is sorted by.
 */
public class HetLoginSDKStringUtilsTest {

    @Test
    public void phoneAndEmailAccounts() {
        assertTrue(HetLoginSDKStringUtils.isPhoneNumber("13800138000"));
        assertFalse(HetLoginSDKStringUtils.isPhoneNumber("12800138000"));
        assertFalse(HetLoginSDKStringUtils.isPhoneNumber("1380013800"));
        assertFalse(HetLoginSDKStringUtils.isPhoneNumber("138001380001"));
        assertFalse(HetLoginSDKStringUtils.isPhoneNumber(null));
        assertTrue(HetLoginSDKStringUtils.isEmail("me.you@example.com"));
        assertFalse(HetLoginSDKStringUtils.isEmail("me@example"));
        assertFalse(HetLoginSDKStringUtils.isEmail("13800138000"));
    }

    @Test
    public void pinyinOfNames() {
        assertEquals("zhongguo", HetLoginSDKStringUtils.getPinyin("中国"));
        assertEquals("aodaliyaA1", HetLoginSDKStringUtils.getPinyin("澳大利亚A1"));
        assertEquals("", HetLoginSDKStringUtils.getPinyin(null));
    }
}
