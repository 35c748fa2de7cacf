/*
 * Empty serializable base type; subclasses such as CosBean become Serializable by extending it.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class BaseVo implements Serializable {
    private static final long serialVersionUID = 4125096758372084309L;
}
