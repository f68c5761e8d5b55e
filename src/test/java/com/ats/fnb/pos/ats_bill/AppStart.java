package com.ats.fnb.pos.ats_bill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): starts the stand-ins, opens the launcher, LoginFirst, as a device would,
 * prints the texts it shows and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.device();
        LoginFirst launcher = Robolectric.setupActivity(LoginFirst.class);
        View root = launcher.getWindow().getDecorView();
        System.out.println("Licence screen (LoginFirst):\n" + TestHost.texts(root));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(TestHost.target("start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + TestHost.target("start.png").getAbsolutePath());
    }
}
