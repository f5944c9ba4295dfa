package host;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.Map.SplashScreen;

import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/**
 * The first run as a new user goes through it: the splash, login with the stand-in server's seeded
 * account, the farmer list and the village database, then the success dialog that opens the map.
 */
public final class FirstRun {

    public static final String USER = "9863012345";
    public static final String PASSWORD = "pond-survey-24";

    private FirstRun() {
    }

    /** The login screen, after the splash. */
    public static Activity loginScreen() throws Exception {
        StubServer.start();
        return AppHost.follow(AppHost.launch(), SplashScreen.splashDelayMs);
    }

    /** Logs in on the login screen and waits for the dialog that ends the first run. */
    public static Dialog logIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.waitUntil(() -> shownDialog() != null, 20000, login);
        return shownDialog();
    }

    /** The last shown dialog with a button that is still up (progress dialogs may come after it). */
    public static Dialog shownDialog() {
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_dialog) != null) {
                shown = d;
            }
        }
        return shown;
    }

    /** The whole first run; returns the map screen it ends on. */
    public static Activity signIn() throws Exception {
        Activity login = loginScreen();
        Dialog done = logIn(login, USER, PASSWORD);
        done.findViewById(R.id.btn_dialog).performClick();
        return AppHost.follow(login, 0);
    }

    /** Descriptors this process holds open on the named database file. */
    public static long handles(String name) {
        long open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().endsWith("/" + name) ? 1 : 0;
            } catch (Exception gone) {
            }
        }
        return open;
    }

    /**
     * The count once the collector has closed every handle that nothing reaches any more (a
     * database's connections are finalized a collection after the database itself).
     */
    public static long settledHandles(String name) {
        long open = -1;
        for (int i = 0; i < 10 && open != handles(name); i++) {
            open = handles(name);
            System.gc();
            System.runFinalization();
        }
        return handles(name);
    }
}
