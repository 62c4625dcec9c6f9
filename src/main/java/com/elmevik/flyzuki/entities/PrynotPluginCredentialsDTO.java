package com.elmevik.flyzuki.entities;

/**
 * Licence answer of the Prynot plugin check; expiryDate is a day, "yyyy-MM-dd".
 */
public class PrynotPluginCredentialsDTO extends BaseDTO {
    private String expiryDate;

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
