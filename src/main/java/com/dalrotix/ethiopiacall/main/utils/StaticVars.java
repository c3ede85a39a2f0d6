/*
 * Holds one mutable static string shared process-wide, initially empty.
 */
package com.dalrotix.ethiopiacall.main.utils;

public class StaticVars {
public static String carryNum = "";
}
