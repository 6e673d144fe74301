package com.dravoria.android.grocery;

import android.app.Activity;

import com.dravoria.android.grocery.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: launches StartupActivity under Robolectric, follows the app to the screen
 * it reaches and prints that screen with its visible texts. Not part of the test run (its name
 * matches no test pattern); run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        AppDriver.start(StartupActivity.class);
        Activity screen = AppDriver.next();
        AppDriver.settle(2000);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
