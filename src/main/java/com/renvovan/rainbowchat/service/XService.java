/*
 * Extends the JPush JCommonService and adds no members of its own.
 */
package com.renvovan.rainbowchat.service;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
}
