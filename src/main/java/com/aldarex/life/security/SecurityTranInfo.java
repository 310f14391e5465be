package com.aldarex.life.security;

/**
 * 交易的安全认证信息，由配置设置到SimpleRequest上；目前没有调用方读取其内容
 */
public class SecurityTranInfo {
}
