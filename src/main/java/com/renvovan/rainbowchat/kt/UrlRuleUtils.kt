/*
 * Swaps the scheme-and-host part of a URL for another address, and leaves URLs without a scheme
 * untouched.
 */
package com.renvovan.rainbowchat.kt

/**
 * 把url中的主机部分（含端口）换成备用地址，路径和参数保持不变。
 * 备用地址可以是 "ip"、"ip:port"，也可以带协议（如 "https://ip:port"），带协议时连同协议一起替换。
 */
fun replaceHost(url: String, host: String): String {
    val m = Regex("^([A-Za-z][A-Za-z0-9+.-]*://)([^/?#]*)(.*)$").find(url) ?: return url
    val (scheme, _, rest) = m.destructured
    val h = host.trim().trimEnd('/')
    return if (h.contains("://")) h + rest else scheme + h + rest
}
