package com.ralrarix.soccermaster;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens a test opened, to close after it: the live lists' timers go on for the rest of the JVM, and a screen left
 * open draws what they load into later tests (a goal there rings again).
 */
public final class Launched {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Launched() {
    }

    public static <T extends Activity> ActivityController<T> keep(ActivityController<T> c) {
        OPEN.add(c);
        return c;
    }

    public static void closeAll() {
        for (ActivityController<?> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }
}
