/*
 * Drives StartActivity through FitraTestBase.startApp and checks licence.txt in the app's data
 * directory. Accepting writes the file and opens MainActivity, and a later start goes straight to
 * MainActivity. Cancelling on a first start writes nothing and starts no activity.
 */
package com.tallanor.fitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The licence dialog on first start; accept, cancel, and later starts. */
public class LicenceTest extends FitraTestBase {
    static File licence() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "licence.txt");
    }

    @Test
    public void acceptWritesLicenceAndOpensMainScreenLaterStartsSkipIt() throws Exception {
        assertFalse(licence().exists());
        launch();
        assertTrue(licence().exists());
        assertTrue(new String(Files.readAllBytes(licence().toPath()), StandardCharsets.ISO_8859_1)
                .contains("without warranty"));
        assertFalse(ma.startOnTV);
        assertTrue(ma.findViewById(R.id.fileView) != null);

        // The cancel button is passed on purpose. If the dialog still showed, cancel would end the
        // start without MainActivity, as cancelClosesWithoutLicence shows. Getting MainActivity
        // here proves the dialog was skipped.
        Intent again = startApp(R.id.btnCancelRun);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The default of true means an absent TV extra fails this check, so the extra must be
        // present and false.
        assertFalse(again.getBooleanExtra("TV", true));
    }

    @Test
    public void cancelClosesWithoutLicence() {
        assertNull(startApp(R.id.btnCancelRun));
        assertFalse(licence().exists());
    }
}
