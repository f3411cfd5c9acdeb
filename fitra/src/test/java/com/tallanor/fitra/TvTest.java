/*
 * Runs MainActivity under Robolectric's television qualifier and checks the TV layout. It expects
 * content and devices in their own containers, the two phone buttons hidden, and focusable rows.
 * It also checks a settings tile that swaps the content container to SettingsFragment, and Back
 * returns it to ContFragment. A device is added to the static MainActivity.clients list before
 * launch, so the device list has a row to inspect.
 */
package com.tallanor.fitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fenlanix.sharedclasses;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a TV content and devices show together, with the _lb rows and the settings tile. */
@Config(qualifiers = "television")
public class TvTest extends FitraTestBase {
    @Test
    public void contentAndDevicesTogetherWithSettingsTileAndFocusableRows() throws Exception {
        // Added before launch(), so the device list is built with this entry at position 0.
        sharedclasses.DevId dev = new sharedclasses.DevId();
        dev.type = sharedclasses.DT;
        dev.devModel = "PC";
        MainActivity.clients.add(dev);
        launch();
        assertTrue(ma.startOnTV);
        Fragment cont = ma.getSupportFragmentManager().findFragmentById(R.id.contFragmentTv);
        assertTrue(cont instanceof ContFragment);
        assertTrue(ma.getSupportFragmentManager().findFragmentById(R.id.devFragmentTv) instanceof DevFragment);
        assertEquals(View.GONE, ma.findViewById(R.id.button_first).getVisibility());
        assertEquals(View.GONE, ma.findViewById(R.id.button_second).getVisibility());

        View devRow = row(ma.findViewById(R.id.devView), 0);
        assertTrue(devRow.isFocusable());
        // The expected row image height is 64 dp in pixels; at density 2.0 that is
        // Math.round(128.0) = 128.
        float dp = ma.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(64 * dp), devRow.findViewById(R.id.devTypeImg).getLayoutParams().height); // dev_layout_lb

        ((ContFragment) cont).onStartClick(3);
        // View holders exist only once the RecyclerView has laid out its children, so position 0
        // is read after laidOut.
        RecyclerView roots = laidOut(ma.findViewById(R.id.fileView));
        assertTrue(roots.findViewHolderForAdapterPosition(0).itemView.isFocusable());

        View tile = ma.findViewById(R.id.setConstr);
        assertTrue(tile.isFocusable());
        tile.performClick();
        idle();
        SettingsFragment sf = (SettingsFragment) ma.getSupportFragmentManager().findFragmentById(R.id.contFragmentTv);
        // The theme option is hidden on TV.
        assertFalse(sf.findPreference("theme").isVisible());
        ma.onBackPressed();
        idle();
        assertTrue(ma.getSupportFragmentManager().findFragmentById(R.id.contFragmentTv) instanceof ContFragment);
    }
}
