/*
 * A region with id and name, plus pinyin name and prefix fields. The pinyin fields have getters
 * only, so this class never sets them.
 */
package com.taltevo.rest.region;

public class RegionDTO {
    private String name;
    private Long id;
    private String pinyinName;
    private String pinyinPrefix;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public String getPinyinPrefix() {
        return pinyinPrefix;
    }
}
