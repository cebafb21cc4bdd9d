package com.rentedex.cmp;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as a user sees it (README: the start command): the office server stand-in at the
 * preset address, then SpeechApp and the launcher screen as Android starts them. It prints the visible
 * texts of the login form and, after logging in as zhangsan, of the main screen, and writes both as PNGs
 * to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule public AppTestRule rule = new AppTestRule();

    @Test
    public void startAndLogIn() throws Exception {
        LoadActivity load = Screens.launch(rule).get();
        show("login", load);
        Screens.logIn(load, "zhangsan", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class, Screens.started(rule, MainActivity.class)).setup().get();
        await(() -> true);
        show("main", main);
        assertTrue(new File("target/screenshots/main.png").length() > 0);
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("SCREEN " + name + ": " + Screens.texts(activity));
        if (activity instanceof MainActivity) {
            System.out.println("SCREEN " + name + " page: " + ((MainActivity) activity).appView.getUrl());
        }
        View root = activity.getWindow().getDecorView();
        int width = 360, height = 640;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + name + " picture: " + file.getAbsolutePath());
    }
}
