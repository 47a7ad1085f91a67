// Stand-in for the device-event analytics client's named event (see a_2).
package com.b.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class g {

    final String name;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public g(String name) {
        this.name = name;
    }

    public g a(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
