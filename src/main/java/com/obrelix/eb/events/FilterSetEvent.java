/*
 * Bus message that carries four filter values: country, position, employment type and city. They
 * are set once in the constructor and read back through getters. Nothing here checks them, so any
 * of them may be null.
 */
package com.obrelix.eb.events;

public class FilterSetEvent {

    private String country;
    private String position;
    private String employmentType;
    private String city;

    public FilterSetEvent(String country, String position, String employmentType, String city) {
        this.country = country;
        this.position = position;
        this.employmentType = employmentType;
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public String getPosition() {
        return position;
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public String getCity() {
        return city;
    }

}
