package com.fennovel.app.modules.user;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * The SMS-code screens count down on a java.util.Timer, whose thread outlives the test: a tick that
 * lands while the next test starts lays out a view of this one and fails it. A test that leaves a
 * countdown running stops the screen's timers at its end, as leaving the screen would.
 */
public final class Countdown {
    private Countdown() {
    }

    public static void stop(Object screen) throws Exception {
        if (screen == null) {
            return;
        }
        for (Class<?> c = screen.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    Timer timer = (Timer) f.get(screen);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }
    }
}
