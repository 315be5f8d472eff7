package com.caldato.baseapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.caldato.baseapp.sqlite.model.RecipeModel;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the README's start command; not part of the test suite): the launcher activity,
 * the splash screen's hand-over to the home screen, then prints the home screen's recipes and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppDriver {

    @Test
    public void start() throws Exception {
        GridView grid = startAtHome();
        HomeActivity home = (HomeActivity) grid.getContext();
        // Waits a fixed 1500 ms from now, because no condition tells when the pictures have
        // loaded.
        final long picturesLoaded = System.currentTimeMillis() + 1500;
        waitUntil("the pictures to load", new Condition() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() > picturesLoaded;
            }
        });

        System.out.println("Home screen, freshly picked recipes:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + ((RecipeModel) grid.getAdapter().getItem(i)).getLabel());
        }
        View root = home.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out, that is, with a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target must already exist, or FileOutputStream throws FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Wrote target/home.png");
    }
}
