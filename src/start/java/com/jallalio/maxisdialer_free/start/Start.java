package com.jallalio.maxisdialer_free.start;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallalio.maxisdialer_free.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import phoneproviders.PhoneDataProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the phone would, with Robolectric as the host: registers the stand-in
 * contacts and call-log providers, grants the permissions the app asks for (as a user tapping
 * "Allow"), builds MainActivity, prints the texts on the screen and writes a picture of it to
 * target/main-activity.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves threads running, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The phone's part, shared with the tests: the contacts and call-log providers, and the
     * permissions the app asks for, allowed.
     */
    public static void installPhone() {
        Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneDataProvider.class, CallLog.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void start() throws Exception {
            installPhone();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File picture = new File("target/main-activity.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + picture.getAbsolutePath());
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
                if (text != null && text.length() > 0) {
                    System.out.println(text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
