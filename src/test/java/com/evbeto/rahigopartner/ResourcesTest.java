/*
 * Checks under Robolectric that the app's built resources hold the expected values: the label and
 * launcher icons, theme colors, splash screen, notification icon, and the Firebase and dev-server
 * strings. It also checks that every generated R id resolves back to its own resource name. Each
 * test reads from the one Application and Resources taken when the test instance is built. The
 * styled helper resolves a single attribute of a style. No test depends on another or on call
 * order.
 */
package com.evbeto.rahigopartner;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources resources = app.getResources();

    /**
     * Applies the style to a fresh theme and asks for just this one attribute, so it sits at index
     * 0 of the result. getColor(0, 0) and getResourceId(0, 0) return 0 when the style leaves the
     * attribute unset, which fails the asserts.
     */
    private TypedArray styled(int style, int attribute) {
        return resources.newTheme().obtainStyledAttributes(style, new int[] {attribute});
    }

    @Test
    public void launcherIdentity() {
        assertEquals("Partner", app.getApplicationInfo().loadLabel(app.getPackageManager()));
        assertEquals(R.mipmap.ic_launcher, app.getApplicationInfo().icon);
        assertEquals(R.mipmap.ic_launcher_round, app.getApplicationInfo().roundIconRes);
        // The casts throw a ClassCastException, failing the test, unless the round icon inflates
        // as an adaptive icon whose background layer is a single color.
        AdaptiveIconDrawable icon = (AdaptiveIconDrawable) app.getDrawable(R.mipmap.ic_launcher_round);
        assertEquals(0xffffffff, ((ColorDrawable) icon.getBackground()).getColor());
    }

    @Test
    public void appTheme() {
        assertEquals(0xff023c69, styled(R.style.AppTheme, android.R.attr.colorPrimary).getColor(0, 0));
        assertEquals(0xffffffff, styled(R.style.AppTheme, android.R.attr.colorPrimaryDark).getColor(0, 0));
        assertEquals(R.drawable.rn_edit_text_material, styled(R.style.AppTheme, android.R.attr.editTextBackground).getResourceId(0, 0));
        assertNotNull(app.getDrawable(R.drawable.rn_edit_text_material));
    }

    @Test
    public void splashScreen() {
        int splash = R.style.Theme_App_SplashScreen;
        assertEquals(0xffffffff, styled(splash, android.R.attr.windowSplashScreenBackground).getColor(0, 0));
        assertEquals(R.drawable.splashscreen_logo, styled(splash, android.R.attr.windowSplashScreenAnimatedIcon).getResourceId(0, 0));
        assertEquals("contain", resources.getString(R.string.expo_splash_screen_resize_mode));
        assertEquals("false", resources.getString(R.string.expo_splash_screen_status_bar_translucent));
    }

    @Test
    public void notificationIcon() {
        assertNotNull(app.getDrawable(R.drawable.notification_icon));
        assertEquals(0xffffffff, resources.getColor(R.color.notification_icon_color, null));
    }

    @Test
    public void firebaseSettings() {
        String sender = resources.getString(R.string.gcm_defaultSenderId);
        // The app id must carry the sender id as its second colon-separated field: with sender
        // "123" it must begin "1:123:".
        assertTrue(resources.getString(R.string.google_app_id).startsWith("1:" + sender + ":"));
    }

    @Test
    public void developmentServer() {
        // The host string and the integer port are joined, so "localhost" and 8081 give
        // "localhost:8081".
        assertEquals("localhost:8081", resources.getString(R.string.react_native_dev_server_ip) + ":"
                + resources.getInteger(R.integer.react_native_dev_server_port));
    }

    @Test
    public void everyIdNamesItsResourceAndBundledFilesLoad() throws Exception {
        // Walks each nested class of R and each of its public fields; getInt(null) works because
        // the fields are static.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = field.getName();
                int id = field.getInt(null);
                // Style fields use underscores where the resource names use dots, so
                // Theme_App_SplashScreen must resolve to Theme.App.SplashScreen.
                assertEquals(R.class.getPackageName() + ":" + type.getSimpleName() + "/"
                        + (type == R.style.class ? name.replace('_', '.') : name), resources.getResourceName(id));
                // decodeResource returns null when the bytes are not a decodable image. The field
                // name is the assertion message, so a failure names the resource.
                if (name.startsWith("node_modules_") && type == R.drawable.class) {
                    assertNotNull(name, BitmapFactory.decodeResource(resources, id));
                } else if (name.startsWith("node_modules_")) {
                    // DataInputStream reads the first four bytes as one big-endian int.
                    assertEquals(name, 0x00010000, new DataInputStream(resources.openRawResource(id)).readInt());
                }
            }
        }
    }
}
