/*
 * Maps the four avatar size keys, "16x16" to "48x48", onto the small, normal, medium and big
 * properties.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AvatarUrlsDTO extends BaseDTO {
    private String small;
    private String normal;
    private String medium;
    private String big;

    /**
     * Jackson links a getter and setter by property name, so this rename applies on both read and
     * write. The same holds for the three sizes below.
     */
    @JsonProperty("16x16")
    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    @JsonProperty("24x24")
    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    @JsonProperty("32x32")
    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    @JsonProperty("48x48")
    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }
}
