// Stand-in for Tag of the Getui push SDK (com.igexin.sdk, not served by any registry).
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
