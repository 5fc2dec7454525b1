// Stand-in for the Baidu location SDK (not served by any registry): a place near a fix.
package com.baidu.location;

public class Poi {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
