/*
 * Shared static slot, null until assigned, holding the latest debug text.
 */
package com.brivivan.qzf.paytypesdk.utils;

/**
 * 保存最近一条调试信息
 */
public class DebugLog {
    public static String lastMessage;
}
