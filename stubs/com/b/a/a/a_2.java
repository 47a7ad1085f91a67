// Stand-in for the device-event analytics client that the code calls under these obfuscated
// names; no registry here serves it. Events go to Logcat.
package com.b.a.a;

import android.util.Log;

public class a_2 {

    private static final a_2 client = new a_2();

    public static a_2 a() {
        return client;
    }

    public void a(g event) {
        Log.i("Analytics", event.name + " " + event.attributes);
    }
}
