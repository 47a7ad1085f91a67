package com.free.card.games.callbridge;

import android.os.Handler;

/**
 * The game's lobby screen, outside this code; Profile only posts to its handler while it is set.
 */
public class DashBoard {

    public static Handler handler;
}
