/*
 * Serializable holder of a card id, secure code id, creation time and CVV, passed between
 * activities as the "responseBean" Intent extra.
 */
package com.dravalor.liblite.securecode;

import java.io.Serializable;

public class SecureCodeState implements Serializable {

    private long cardId;
    /**
     * Set first from the URL response, then replaced by the id the page reports.
     */
    private String secureCodeId;
    private long createdAt;
    private String cvv;

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getCvv() {
        return cvv;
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
