/*
 * Pairs an SQL statement with its positional bind arguments so both can be handed on together.
 */
package com.renvovan.rainbowchat.bean;

public class OfflineMsgSqlBean {
    public String sql;
    public Object[] bindArgs;
}
