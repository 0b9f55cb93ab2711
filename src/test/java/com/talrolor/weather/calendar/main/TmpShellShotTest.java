package com.talrolor.weather.calendar.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.talrolor.weather.calendar.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShellShotTest {
  static void shot(View v, String name) throws Exception {
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
  @Test public void shots() throws Exception {
    SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
    shot(a.getWindow().getDecorView(), "splash");
    shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "privacy");
    MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
    Thread.sleep(3000);
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    shot(m.getWindow().getDecorView(), "main");
  }
}
