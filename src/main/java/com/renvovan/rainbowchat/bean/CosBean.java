/*
 * Serializable holder for temporary credentials together with their start and expiry times and the
 * target region and bucket. Region and bucket default to empty strings rather than null.
 */
package com.renvovan.rainbowchat.bean;

import java.io.Serializable;

public class CosBean extends BaseVo {

    public CredentialsBean credentials;
    public long expiredTime;
    public String expiration;
    public String region = "";
    public String bucket = "";
    public String requestId;
    public long startTime;

    /**
     * Implements Serializable itself, so an outer CosBean that holds it can be serialized with the
     * nested credentials included.
     */
    public static class CredentialsBean  implements Serializable{

        public String sessionToken;
        public String tmpSecretId;
        public String tmpSecretKey;
    }
}
