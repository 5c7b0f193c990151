/*
 * Resolves the app's launcher activity as the system would, runs it with every permission the
 * manifest requests, and saves a picture of its screen. Optional database data and the signed-in
 * UID are written before the activity is built, so they are in place when it starts.
 */
package gold.akamako.globy.digital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The start: launches the app's MAIN/LAUNCHER activity as a phone would and writes a PNG of its screen.
 * Not run by the plain test command; README.md gives the command. Optional: -Dstart.uid (the signed-in user that the login screen, outside this code, would keep;
 * "demo-user" by default)
 * -Dstart.data (a JSON file written into the stand-in database first, as other clients would).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            // Each top-level key of the JSON object is written as its own database path, with
            // nested objects kept as its value.
            HashMap<String, Object> tree = new Gson().fromJson(new String(Files.readAllBytes(new File(data).toPath()), "UTF-8"), new TypeToken<HashMap<String, Object>>(){}.getType());
            for (String key : tree.keySet()) {
                FirebaseDatabase.getInstance().getReference(key).setValue(tree.get(key));
            }
        }
        // Uses commit rather than apply, so the UID is saved before the activity is built.
        app.getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("UID", System.getProperty("start.uid", "demo-user")).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // GET_PERMISSIONS fills requestedPermissions from the manifest, and every one of them is
        // granted.
        PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(packageInfo.requestedPermissions);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The launcher intent gets an explicit component, so the activity receives the same intent
        // a launcher would send.
        Activity activity = Robolectric.buildActivity(screen, launcher.setClassName(app, info.activityInfo.name)).setup().get();
        // Twenty rounds of idling with 50 ms pauses give about one second for background work to
        // post its results back to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + info.activityInfo.name + " written to " + out);
    }
}
