/*
 * Launches the app's entry screen under Robolectric the way a device launcher would, with image
 * searches sent to a local server started here. It resolves the launcher activity through the
 * package manager, runs it through create, start and resume, and prints either the history rows or
 * the empty-list text. It then draws the whole window into a bitmap and saves it as a PNG, and
 * native graphics mode makes that drawing produce real pixels.
 */
package com.dornedor.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornedor.barcode.model.GoogleImageSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import imagesearch.ImageSearchServer;

/**
 * The start: runs the app as a phone would, under Robolectric (its host here). The launcher
 * activity comes from the manifest, the image search points at the local stand-in, and what the
 * first screen shows is printed and saved as target/start-screen.png. Run it with the README's
 * start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ImageSearchServer server = new ImageSearchServer(ImageSearchServer.DEFAULT_FOLDER);
        // Set before the activity is built, so any search it starts goes to the local server.
        System.setProperty(GoogleImageSearch.BASE_URL_PROPERTY, server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The resolved activity name is a full class name, which is what Class.forName needs.
        String launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch)
                .setup().get();

        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Screen: " + launcher + ", title \"" + activity.getTitle() + "\"");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        if (list.getVisibility() == View.VISIBLE) {
            // getChildCount counts only the rows laid out on screen, not every item in the
            // adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.subtitle)).getText());
            }
        } else {
            System.out.println("  " + ((TextView) activity.findViewById(R.id.recycler_empty_view)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The window must already be measured, because a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream fails to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
        // Reached only when nothing above throws.
        server.stop();
    }
}
