package app.base.common.core.registration;

import org.osmdroid.config.Configuration;

/**
 * Set-up done once before the map is shown. OpenStreetMap's tile servers refuse requests that
 * carry osmdroid's default user agent, so the map names the app in its tile requests.
 */
public class AppInitializer {

    public static void initialize() {
        Configuration.getInstance().setUserAgentValue(fes.org.in.agri_mis.R.class.getPackage().getName());
    }
}
