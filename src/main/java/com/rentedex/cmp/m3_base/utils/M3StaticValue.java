/*
 * Holds a shared mutable version string and a constant configuration key.
 */
package com.rentedex.cmp.m3_base.utils;

public class M3StaticValue {

   public static String CHECK_UPDATE_VERSION = "";

   //配置信息
   public static final String CONFIG_ALL_KEY = "config_allinfo_key";
}
