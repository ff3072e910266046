/*
 * Plain mutable pair holding a name string and a value string.
 */
package com.syvitia.util;

class NameValue {

    public String name;

    public String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
