// Stand-in for the Baidu location SDK (not served by any registry): address parts of a fix.
package com.baidu.location;

public class Address {

    public String country;
    public String countryCode;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String street;
    public String streetNumber;
}
