/*
 * A plain Serializable bean, so one payment outcome can travel as an Intent extra. Its five String
 * fields start null and change only through their setters, with no checks or defaults applied.
 */
package com.brivivan.qzf.paytypesdk.base;

import java.io.Serializable;

/**
 * 支付结果，由 MainActivity 以 "payResultInfo" 返回给 SandPayTypeModule
 */
public class PayResultInfo implements Serializable {
    private String funcCode;
    private String resultCode;
    private String failReason;
    private String exception;
    private String tokenId;

    public String getFuncCode() {
        return funcCode;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
