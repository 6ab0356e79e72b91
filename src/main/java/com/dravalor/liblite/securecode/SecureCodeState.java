package com.dravalor.liblite.securecode;

import java.io.Serializable;

public class SecureCodeState implements Serializable {

    private long transactionId;
    private String secureCodeId;
    private long createdAt;
    private String authResult;

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setAuthResult(String authResult) {
        this.authResult = authResult;
    }

    public String getAuthResult() {
        return authResult;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSecureCodeId(String secureCodeId) {
        this.secureCodeId = secureCodeId;
    }

    public String getSecureCodeId() {
        return secureCodeId;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
