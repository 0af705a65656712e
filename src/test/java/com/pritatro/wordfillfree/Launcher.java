package com.pritatro.wordfillfree;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would (README: mvn -B test -Dtest=Launcher): the stand-in services,
 * MainActivity through its lifecycle, the first-run move to the profile page, back to the game
 * page, and a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launcher extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain().get();
        activity.onBackPressed();
        settle();

        Bitmap bitmap = draw(activity);
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
