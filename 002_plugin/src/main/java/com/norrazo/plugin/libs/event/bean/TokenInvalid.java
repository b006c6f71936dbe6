package com.norrazo.plugin.libs.event.bean;

/**
 * 页面发现 token 失效，需要重新登录
 */
public class TokenInvalid {
}
