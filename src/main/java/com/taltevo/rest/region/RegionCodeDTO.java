/*
 * One region code entry: a text regionCode, a numeric code, a hot flag byte, a first letter and a
 * name.
 */
package com.taltevo.rest.region;

public class RegionCodeDTO {
    /**
     * Distinct from the Integer code field, and nothing here converts between the two. Only code
     * and firstLetter have setters.
     */
    private String regionCode;
    private Integer code;
    private Byte hotFlag;
    private String firstLetter;
    private String name;

    public String getRegionCode() {
        return regionCode;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Byte getHotFlag() {
        return hotFlag;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getName() {
        return name;
    }
}
