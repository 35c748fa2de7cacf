/*
 * Callback for a tap on a head row, receiving that row's StringItem.
 */
package com.renvovan.rainbowchat.logic.add.contact.listener;

import com.renvovan.rainbowchat.logic.add.entity.StringItem;

public interface IChooseContactHeadListener {

    void onClick(StringItem item);
}
