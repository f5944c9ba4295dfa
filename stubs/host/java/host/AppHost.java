// Stand-in for the device: Robolectric hosts the app here. It starts the manifest's launcher
// activity as Android does, grants the permissions a user allows, runs the services the app
// starts, follows each screen the app opens, and writes a PNG of a screen to target/screens/. It
// answers the camera and the picker (gallery or file chooser) as the device's apps would.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class AppHost {

    private AppHost() {
    }

    /** Grants what the manifest asks for, then starts the activity that answers MAIN/LAUNCHER. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mediaStore();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets time pass on the main thread, then opens the screen that the app started meanwhile, if any. */
    public static Activity follow(Activity from, long millis) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices(from);
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        return next == null ? from : start(next);
    }

    /** Runs each service that the app started, on its own intent. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Activity from) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(from.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            reportOnReceiversHandler(intent);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Android runs a ResultReceiver's onReceiveResult on the handler it was made with (the screen's
     * main thread); Robolectric runs it on the sending service's thread. Each one in the intent is
     * swapped for one that hands the report to that handler (with none, it reports at once).
     */
    private static void reportOnReceiversHandler(Intent intent) {
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Set.<String>of() : extras.keySet()) {
            if (extras.get(key) instanceof ResultReceiver) {
                ResultReceiver to = (ResultReceiver) extras.get(key);
                Handler handler = ReflectionHelpers.getField(to, "mHandler");
                intent.putExtra(key, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        Runnable report = () -> ReflectionHelpers.callInstanceMethod(to, "onReceiveResult",
                                ClassParameter.from(int.class, code), ClassParameter.from(Bundle.class, data));
                        if (handler == null) {
                            report.run();
                        } else {
                            handler.post(report);
                        }
                    }
                });
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's background work (network, services, threads) go on while the main thread runs,
     * until the condition holds or the time runs out; returns whether it holds.
     */
    public static boolean waitUntil(BooleanSupplier condition, long millis, Activity activity) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null) {
                runStartedServices(activity);
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the camera that the activity started for a result (ACTION_IMAGE_CAPTURE) as the camera
     * app does: writes a small JPEG to the Uri the app gave in EXTRA_OUTPUT, then returns RESULT_OK.
     */
    public static void takePicture(Activity activity) throws IOException {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 90));
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /**
     * Answers the picker that the activity started for a result (the gallery or a file chooser) as
     * a user picking the file does: it returns the file's media store Uri.
     */
    public static void pick(Activity activity, File file) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent().setData(mediaStore().add(file));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        idle();
    }

    /** The device's media store, there from the start. */
    static MediaStoreStandIn mediaStore() {
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        if (!(store instanceof MediaStoreStandIn)) {
            ProviderInfo info = new ProviderInfo();
            info.authority = MediaStore.AUTHORITY;
            store = new MediaStoreStandIn();
            store.attachInfo(RuntimeEnvironment.getApplication(), info);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        }
        return (MediaStoreStandIn) store;
    }

    /**
     * Stand-in for the media store: a file gets a content Uri (MediaStore.scanFile, or a pick), which
     * gives the file's path (_data) when queried and opens the file.
     */
    static final class MediaStoreStandIn extends ContentProvider {
        private final Map<Uri, File> files = new HashMap<>();

        Uri add(File file) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size() + 1);
            files.put(uri, file);
            return uri;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{files.get(uri).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        // Nothing else is asked of it.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
