package fes.org.in.det_Meghalaya.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import fes.org.in.agri_mis.R;
import fes.org.in.det_Meghalaya.form.Activity_profile;

import host.AppHost;
import host.FirstRun;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 11: offline maps and PDF reports downloaded per block from the settings screen, the
 * offline layer and the PDF list on the map, and the profile, as a new user after the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {

    static final String FILE = "Meghalaya_East%20Khasi%20Hills_Mylliem";

    @Test
    public void regionListsFillTheThreeSpinners() throws Exception {
        Mbtile_Download download = (Mbtile_Download) fromSettings(FirstRun.signIn(), "pref_offline_maps");

        chooseBlock(download, "Meghalaya", "East Khasi Hills", "Mylliem");

        assertEquals(Arrays.asList("Meghalaya", "Assam"), items(download.stateSpinner));
        assertEquals(Arrays.asList("East Khasi Hills", "West Garo Hills"), items(download.districtSpinner));
        assertEquals(Arrays.asList("Mawphlang", "Mylliem"), items(download.blockSpinner));
        assertEquals("111", download.blockCode);
    }

    @Test
    public void anMbtilesFileDownloadedThenChosenAsTheOfflineLayer() throws Exception {
        Mbtile_Download download = (Mbtile_Download) fromSettings(FirstRun.signIn(), "pref_offline_maps");
        chooseBlock(download, "Meghalaya", "East Khasi Hills", "Mylliem");
        download.findViewById(R.id.btn_download).performClick();
        assertDone(download, "MBTile file downloaded successfully");
        File file = new File(download.getExternalFilesDir(""), "FES_CLART/OfflineLayers/" + FILE + ".mbtiles");
        assertTrue(file.isFile());

        MainMapActivity map = restartIntoTheMap(download);
        map.findViewById(R.id.layers_button).performClick();
        AlertDialog layers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(FILE, layers.getListView().getAdapter().getItem(1));
        shadowOf(layers).clickOnItem(1);
        AppHost.idle();

        assertTrue(map.mapView.getOverlays().contains(map.offlineTileOverlay));
        // Over Mylliem, the map draws the layer's tiles from the downloaded file.
        map.mapView.getController().setZoom(12.0);
        map.mapView.getController().setCenter(new GeoPoint(25.548, 91.859));
        assertTrue("tiles drawn from " + file, AppHost.waitUntil(() -> {
            map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
            return map.offlineTileOverlay.getTileStates().getUpToDate() > 0;
        }, 10000, map));
        assertEquals(file.getAbsolutePath(), map.getSharedPreferences("questiondata", 0).getString("mbtile", null));
    }

    @Test
    public void aPdfDownloadedThenListedAndOpened() throws Exception {
        Mbtile_Download download = (Mbtile_Download) fromSettings(FirstRun.signIn(), "pref_pdf_reports");
        chooseBlock(download, "Meghalaya", "East Khasi Hills", "Mylliem");
        download.findViewById(R.id.btnDownload_public).performClick();
        assertDone(download, "PDF file downloaded successfully");

        MainMapActivity map = restartIntoTheMap(download);
        map.findViewById(R.id.pdf_button).performClick();
        FileList list = (FileList) AppHost.follow(map, 0);
        ListAdapter saved = list.listView.getAdapter();
        assertEquals(1, saved.getCount());
        assertEquals(FILE + "_Public_works", saved.getItem(0));
        list.listView.performItemClick(null, 0, 0);
        FileActivity pdf = (FileActivity) AppHost.follow(list, 0);

        assertEquals(FILE + "_Public_works", pdf.getSupportActionBar().getTitle());
        assertTrue(new File(pdf.getExternalFilesDir(""), "FES_CLART/PDF/" + pdf.fileName + ".pdf").isFile());
        // The viewer loads the downloaded report (pdfium is the PDFBox stand-in) and loadComplete
        // logs its table of contents: the server's one bookmark, to the first page.
        String bookmark = "- Mylliem public works, p 0";
        assertTrue(bookmark, AppHost.waitUntil(() -> ShadowLog.getLogsForTag(pdf.tag).stream()
                .anyMatch(l -> bookmark.equals(l.msg)), 10000, pdf));
        assertEquals(1, pdf.pdfView.getPageCount());
    }

    @Test
    public void theProfileShowsNameAndPhoneAndKeepsAnUpdatedPhone() throws Exception {
        Activity_profile profile = (Activity_profile) fromSettings(FirstRun.signIn(), "pref_profile");

        assertEquals("Iaishah", profile.nameView.getText().toString());
        assertEquals(FirstRun.USER, profile.phoneField.getText().toString());
        assertTrue("picture from image.ibb.co", AppHost.waitUntil(
                () -> profile.profileImage.getDrawable() instanceof RoundedBitmapDrawable, 10000, profile));

        // The edit button unlocks the phone; Update stores it and locks the field again.
        profile.editFab.performClick();
        profile.phoneField.setText("9863099999");
        profile.updateButton.performClick();
        assertFalse(profile.phoneField.isEnabled());
        Activity_profile again = (Activity_profile) AppHost.start(new Intent(profile, Activity_profile.class));
        assertEquals("9863099999", again.phoneField.getText().toString());
    }

    @Test
    public void aBlockWithNoMapShowsNotAvailable() throws Exception {
        Mbtile_Download download = (Mbtile_Download) fromSettings(FirstRun.signIn(), "pref_offline_maps");
        chooseBlock(download, "Meghalaya", "East Khasi Hills", "Mawphlang");
        download.findViewById(R.id.btn_download).performClick();

        assertTrue(AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000, download));
        assertEquals("Sorry \n Selected block's MBTile is not available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download.getApplication()).getNextStartedService());
    }

    /** The map's settings button, then the settings entry with this key; returns the screen it opens. */
    private static Activity fromSettings(Activity map, String key) throws Exception {
        map.findViewById(R.id.map_setting_button).performClick();
        PreferenceActivity settings = (PreferenceActivity) AppHost.follow(map, 0);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                return AppHost.follow(settings, 0);
            }
        }
        throw new AssertionError("no setting " + key);
    }

    /** Picks the state, then the district, then the block, each once the server has listed it. */
    private static void chooseBlock(Mbtile_Download download, String state, String district, String block) throws Exception {
        Spinner[] spinners = {download.stateSpinner, download.districtSpinner, download.blockSpinner};
        String[] names = {state, district, block};
        for (int i = 0; i < 3; i++) {
            Spinner spinner = spinners[i];
            String name = names[i];
            assertTrue(name + " listed", AppHost.waitUntil(() -> items(spinner).contains(name), 10000, download));
            // Robolectric's setSelection(int) calls the listener itself before the spinner's own
            // layout calls it again; setSelection(int, boolean) selects once, as on a device.
            spinner.setSelection(items(spinner).indexOf(name) + 1, false);
            AppHost.idle();
        }
    }

    /** The spinner's entries after its hint. */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 1; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** Waits for DownloadService to finish and the success dialog to show this text. */
    private static void assertDone(Mbtile_Download download, String text) throws Exception {
        assertTrue(text, AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.text_dialog) != null
                    && text.equals(((TextView) d.findViewById(R.id.text_dialog)).getText().toString());
        }, 20000, download));
    }

    /**
     * The success dialog's button sets an alarm that starts MainMapActivity, then ends the process
     * (System.exit), so it is not pressed here: the map starts as the alarm would start it.
     */
    private static MainMapActivity restartIntoTheMap(Activity download) throws Exception {
        return (MainMapActivity) AppHost.start(new Intent(download, MainMapActivity.class));
    }
}
