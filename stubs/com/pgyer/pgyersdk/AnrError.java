/*
 * Stand-in for the pgyer analytics SDK (com.pgyer.pgyersdk, not served): the error that describes
 * an "application not responding" event; the app serializes it into its report.
 */
package com.pgyer.pgyersdk;

/** 主线程无响应时生成的错误（可序列化）. */
public class AnrError extends Error {
}
