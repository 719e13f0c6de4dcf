/*
 * Each constant carries a fixed user-facing message; the tests expect several of these texts to
 * reach the JS callback as failReason.
 */
package com.brivivan.qzf.paytypesdk.base;

/**
 * 错误信息
 */
public enum ErrorEnum {
    ERR_FUNC_CODE_EMPTY("支付方式为空"),
    ERR_DATA_ENCRYPT("数据加密失败"),
    ERR_DATA("数据异常"),
    ERR_NET_REQUEST("网络请求失败"),
    ERR_FUNC_CODE_NOT_SUPPORT("不支持的支付方式"),
    ERR_INSTALL_ZFB("请先安装支付宝"),
    ERR_FAIL("支付失败"),
    ERR_USER_BACK("用户返回");

    private final String msg;

    ErrorEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
