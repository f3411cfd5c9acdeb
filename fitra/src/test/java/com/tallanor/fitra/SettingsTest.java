/*
 * Drives MainActivity under Robolectric through the settings screen, the subscription dialog, the
 * ad banner and the about dialog. Each test fills the stub BillingClient's static purchases or
 * products lists before launch() to pick the paid or unpaid path. The helpers below open screens
 * by menu or preference click. Each helper calls idle() before reading, so posted billing
 * callbacks and fragment transactions have run.
 */
package com.tallanor.fitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.unity3d.services.banners.BannerView;

import org.junit.Test;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;

/** Settings, subscription, ads, about. */
public class SettingsTest extends FitraTestBase {
    /**
     * The stub's product query matches on this id, so a product registered under another id gives
     * the dialog no price.
     */
    static final String PROD = "fitra_base_1year_subscr";

    /**
     * After the menu click, idle() lets the fragment transaction commit, so ma.fragment is the
     * SettingsFragment by the cast.
     */
    SettingsFragment settings() {
        assertTrue(shadowOf(ma).clickMenuItem(R.id.action_settings));
        idle();
        return (SettingsFragment) ma.fragment;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The dialog fragment exists only after idle() commits it, and it is looked up under the tag
     * "subscrpton".
     */
    Dialog subscriptionDialog(SettingsFragment sf) {
        sf.findPreference("subscription").performClick();
        idle();
        return ((SubscrptionDialog) ma.getSupportFragmentManager().findFragmentByTag("subscrpton")).getDialog();
    }

    @Test
    public void themeAppliesAtOnceAndListOptionsReachTheScreens() throws Exception {
        launch();
        // Builds a folder "Hid" in the first root with one hidden and one plain file, so the file
        // count shows whether showHidden took effect.
        File dir = new File(((ContFragment) ma.fragment).roots.get(0).file, "Hid");
        BrowseTest.file(dir, ".secret");
        BrowseTest.file(dir, "open.txt");

        SettingsFragment sf = settings();
        ListPreference theme = sf.findPreference("theme");
        assertEquals(3, theme.getEntries().length); // API 29+: light, dark, system
        assertTrue(theme.callChangeListener("dark")); // as the list dialog does
        theme.setValue("dark");
        // Night mode is already switched before any idle(), so the change listener applies the
        // theme itself rather than on recreation.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ((TwoStatePreference) sf.findPreference("showRoot")).setChecked(true);
        ((TwoStatePreference) sf.findPreference("showHidden")).setChecked(true);
        idle();
        ma = main.get(); // the new theme recreated the activity, on the settings screen
        assertEquals("dark", ((ListPreference) ((SettingsFragment) ma.fragment).findPreference("theme")).getValue());
        ma.onBackPressed();
        idle();

        ContFragment cont = (ContFragment) ma.fragment;
        // With showRoot on, the root list now ends with "/".
        cont.onStartClick(3);
        assertEquals("/", cont.roots.get(cont.roots.size() - 1).path);
        cont.onRootViewClick(0);
        iconThreadReady(cont);
        // Hid is found by its File rather than by position, since its place in the list depends on
        // sorting.
        cont.onFileViewClick(cont.files.indexOf(cont.files.stream().filter(f -> f.file.equals(dir)).findFirst().get()));
        assertEquals(2, cont.files.size()); // .secret shown
    }

    @Test
    public void unpaidShowsOfferAndBanner() throws Exception {
        // One offer with one pricing phase; the dialog is expected to show that phase's formatted
        // price.
        BillingClient.products.add(new ProductDetails(PROD, "Year", "No ads", Collections.singletonList(
                new ProductDetails.SubscriptionOfferDetails("offer", new ProductDetails.PricingPhases(
                        Collections.singletonList(new ProductDetails.PricingPhase("9.99 EUR")))))));
        launch();
        ma.prefs.edit().putBoolean("Subscr", true).apply(); // a subscription seen before, gone from the store
        // The stub answers with its empty purchases list, which the app must read as not
        // subscribed.
        ma.iapClient.queryOwnedSubscr();
        idle();
        assertFalse(ma.isSubscr);
        // The default is true, so this passes only if the flag was written as false, not merely
        // left out.
        assertFalse(ma.prefs.getBoolean("Subscr", true));

        ViewGroup banner = ma.findViewById(R.id.bannerLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof BannerView);

        SettingsFragment sf = settings();
        assertEquals("Not subscribed", sf.findPreference("subscription").getSummary().toString());
        Dialog d = subscriptionDialog(sf);
        assertEquals("9.99 EUR", text(d, R.id.textViewSubscrPrice));
        d.findViewById(R.id.purchaseConst).performClick(); // the stand-in's store: cancelled
        idle();
        // With no purchase listed, the stub reports USER_CANCELED with a null list, so the
        // subscription stays off.
        assertFalse(ma.isSubscr);
    }

    @Test
    public void paidShowsValidDateAndNoBanner() throws Exception {
        long bought = 1_700_000_000_000L;
        BillingClient.purchases.add(new Purchase(Arrays.asList(PROD), "token", bought, Purchase.PurchaseState.PURCHASED, true));
        launch();
        assertTrue(ma.isSubscr);
        // The 364L makes the product long; in int it would overflow, since 364 days is
        // 31,449,600,000 ms. The expected expiry is 1,700,000,000,000 + 31,449,600,000 =
        // 1,731,449,600,000.
        long until = bought + 364L * 24 * 3600 * 1000;
        assertEquals(until, ma.prefs.getLong("SubscrExpDate", 0));
        assertEquals(View.GONE, ma.findViewById(R.id.bannerLayout).getVisibility());

        // Uses the default-locale medium date format, which must match how the app formats the
        // summary.
        String valid = "Valid to " + DateFormat.getDateInstance().format(until);
        SettingsFragment sf = settings();
        assertEquals(valid, sf.findPreference("subscription").getSummary().toString());
        assertEquals(valid, text(subscriptionDialog(sf), R.id.textViewSubscrDescr));
    }

    @Test
    public void aboutShowsVersionAndBuild() {
        launch();
        assertTrue(shadowOf(ma).clickMenuItem(R.id.action_about));
        idle();
        Dialog d = ((AboutFragment) ma.getSupportFragmentManager().findFragmentByTag("about")).getDialog();
        assertEquals("Version - 1.0", text(d, R.id.tvVersion));
        assertEquals("Build - 1", text(d, R.id.tvBuild));
        // The exit button must dismiss the dialog; isShowing() after idle() confirms it.
        d.findViewById(R.id.buttonExit).performClick();
        idle();
        assertFalse(d.isShowing());
    }
}
