package com.tallanor.fitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenlanix.sharedclasses;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;

/** Media, folders, selection. */
public class BrowseTest extends FitraTestBase {
    /** A 2x2 PNG: thumbnails are made from real image data. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        return f;
    }

    final Media media = new Media();

    @Before
    public void registerMedia() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Lists the files in MediaStore under uri. */
    void media(Uri uri, File... files) {
        List<String> list = new ArrayList<>();
        for (File f : files) list.add(f.getPath());
        media.paths.put(uri, list);
    }

    ContFragment cont() {
        return (ContFragment) ma.fragment;
    }

    RecyclerView list() {
        return ma.findViewById(R.id.fileView);
    }

    void tile(int pos) throws InterruptedException {
        row(list(), pos).performClick();
        idle();
        iconThreadReady(cont());
    }

    static String name(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString()
                ;
    }

    static int icon(RecyclerView rv, int pos, int id) {
        ImageView iv = rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void imagesGridSortedAndSortKeptPerMode() throws Exception {
        launch();
        File dir = new File(ma.getExternalFilesDir(null), "DCIM");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file(dir, "b.jpg"), file(dir, "a.jpg"), file(dir, "c.jpg"));
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file(dir, "song.mp3"), new File(dir, "gone.mp3"));
        assertEquals(4, laidOut(list()).getAdapter().getItemCount());

        tile(0);
        RecyclerView rv = laidOut(list());
        assertTrue(rv.getAdapter() instanceof ImageAdapter);
        assertEquals(1, ma.selectedElement);
        assertEquals("a.jpg", name(rv, 0, R.id.textViewImageName2));
        assertEquals("c.jpg", name(rv, 2, R.id.textViewImageName2));
        RecyclerView grid = rv;
        waitFor(() -> ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imageViewImage2)).getDrawable() instanceof BitmapDrawable);

        Spinner sort = ma.findViewById(R.id.sortSpinner);
        sort.setSelection(1);
        idle();
        laidOut(rv);
        assertEquals("c.jpg", name(rv, 0, R.id.textViewImageName2));
        assertEquals(1, ma.prefs.getInt("sort_pos_img", 0));

        ma.onBackPressed();
        idle();
        assertTrue(list().getAdapter() instanceof StartAdapter);

        tile(2); // audio: a list; a file MediaStore lists but that is gone is left out
        rv = laidOut(list());
        assertTrue(rv.getAdapter() instanceof FileAdapter);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(0, ma.prefs.getInt("sort_pos_audio", 0));
        assertTrue(!media.cursors.isEmpty() && media.cursors.stream().allMatch(Cursor::isClosed));//each MediaStore query's cursor
    }

    /** Rows are recycled: a row bound again shows its new entry alone, times on a 24-hour clock. */
    @Test
    public void reboundRowsShowOnlyTheirOwnEntry() throws Exception {
        launch();
        ArrayList<MainActivity.FileInf> files = new ArrayList<>();
        ArrayList<MainActivity.RootInf> roots = new ArrayList<>();
        for (boolean locked : new boolean[]{true, false}) {
            MainActivity.FileInf f = new MainActivity.FileInf();
            f.name = locked ? "locked.txt" : "open.txt";
            f.file = new File(ma.getFilesDir(), f.name);
            f.canRead = !locked;
            f.changeTime = new GregorianCalendar(2024, 0, 2, 15, 30).getTime();
            f.createTime = locked ? f.changeTime : null;
            files.add(f);
            MainActivity.RootInf r = new MainActivity.RootInf();
            r.name = f.name;
            r.canRead = !locked;
            r.size = r.freeSpace = locked ? 1 << 30 : 0;
            roots.add(r);
        }
        RecyclerView rv = list();
        FileAdapter fa = new FileAdapter(files, ma, p -> {}, null);
        FileAdapter.ViewHolder fh = fa.onCreateViewHolder(rv, 0);
        int color = fh.name.getCurrentTextColor();
        fa.onBindViewHolder(fh, 0);
        assertTrue(fh.laDate.getText().toString().endsWith("02.01.2024-15.30"));
        fa.onBindViewHolder(fh, 1);
        assertEquals(color, fh.name.getCurrentTextColor());
        assertEquals("", fh.crDate.getText().toString());

        ImageAdapter ia = new ImageAdapter(files, ma, new RecyclerView(ma), null, null);
        ImageAdapter.ViewHolder ih = ia.onCreateViewHolder(rv, 0);
        color = ih.name.getCurrentTextColor();
        ia.onBindViewHolder(ih, 0);
        assertEquals("02.01.2024-15.30", ih.crDate.getText().toString());
        ia.onBindViewHolder(ih, 1);
        assertEquals(color, ih.name.getCurrentTextColor());
        assertEquals("", ih.crDate.getText().toString());

        RootFileAdapter ra = new RootFileAdapter(roots, ma, p -> {});
        RootFileAdapter.ViewHolder rh = ra.onCreateViewHolder(rv, 0);
        color = rh.name.getCurrentTextColor();
        ra.onBindViewHolder(rh, 0);
        ra.onBindViewHolder(rh, 1);
        assertEquals(color, rh.name.getCurrentTextColor());
        assertEquals("", rh.size.getText().toString() + rh.frsp.getText());
    }

    /** Opens the Files tile, the first storage root and in it the folder dir (made by the test). */
    RecyclerView openFolder(File dir) throws InterruptedException {
        tile(3);
        RecyclerView rv = laidOut(list());
        assertTrue(rv.getAdapter() instanceof RootFileAdapter);
        assertEquals("Internal memory", name(rv, 0, R.id.textViewStorage));
        assertTrue(dir.getParentFile().equals(cont().roots.get(0).file));
        row(rv, 0).performClick();
        idle();
        iconThreadReady(cont());
        int pos = 0;
        while (!cont().files.get(pos).file.equals(dir)) pos++;
        row(rv, pos).performClick();
        idle();
        return laidOut(list());
    }

    @Test
    public void folderListsDirsFirstWithTypeIconsAndThumbnailsThenLevelsUp() throws Exception {
        launch();
        ShadowMimeTypeMap mime = shadowOf(MimeTypeMap.getSingleton());
        mime.addExtensionMimeTypeMapping("png", "image/png");
        mime.addExtensionMimeTypeMapping("mp4", "video/mp4");
        mime.addExtensionMimeTypeMapping("bin", "application/octet-stream");
        File dir = new File(cont().roots.get(0).file, "Docs");
        new File(dir, "zdir").mkdirs();
        new File(dir, "adir").mkdirs();
        for (String n : new String[]{"d.png", "b.bin", "a.mp4", ".hidden", "c.qqq"}) file(dir, n);

        RecyclerView rv = openFolder(dir);
        assertEquals("Docs", ((TextView) ma.findViewById(R.id.textViewPrewFolder)).getText().toString());
        String[] order = {"adir", "zdir", "a.mp4", "b.bin", "c.qqq", "d.png"};
        assertEquals(order.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < order.length; i++) assertEquals(order[i], name(rv, i, R.id.textViewFn));
        assertEquals(R.drawable.folder_48, icon(rv, 0, R.id.imViewFile));
        assertEquals(R.drawable.file_fat_48, icon(rv, 4, R.id.imViewFile));
        // the video and the image get thumbnails from ImgThread
        waitFor(() -> bitmap(rv, 2) && bitmap(rv, 5));

        ma.findViewById(R.id.lvlUpConst).performClick();
        idle();
        assertEquals(dir.getParentFile(), cont().curFile);
        assertTrue(cont().files.stream().anyMatch(f -> f.file.equals(dir)));
        ma.onBackPressed(); // back goes up a level too
        idle();
        assertEquals(dir.getParentFile().getParentFile(), cont().curFile);
    }

    @Test
    public void unreadableRootSaysSo() throws Exception {
        launch();
        tile(3);
        MainActivity.RootInf gone = new MainActivity.RootInf();
        gone.name = "gone";
        gone.file = new File(cont().roots.get(0).file, "gone");
        cont().roots.add(gone);
        row(list(), cont().roots.size() - 1).performClick();
        assertEquals("Access denied", ShadowToast.getTextOfLatestToast());
        assertTrue(list().getAdapter() instanceof RootFileAdapter);
    }

    @Test
    public void sixthFileWithoutSubscriptionWarnsAndUncheckRemoves() throws Exception {
        launch();
        File dir = new File(cont().roots.get(0).file, "Six");
        for (int i = 0; i < 6; i++) file(dir, "f" + i + ".dat");
        RecyclerView rv = openFolder(dir);
        for (int i = 0; i < 5; i++) check(rv, i);
        assertEquals(5, FiTraService.files.size());
        assertFalse(ma.findViewById(R.id.fab).isEnabled()); // no device chosen yet

        check(rv, 5);
        assertEquals(5, FiTraService.files.size());
        assertFalse(((CheckBox) rv.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.chb)).isChecked());
        WarnDialog warn = (WarnDialog) ma.getSupportFragmentManager().findFragmentByTag("warnDialog");
        assertTrue(warn.getDialog().isShowing());
        warn.dismiss();

        check(rv, 1);
        assertEquals(4, FiTraService.files.size());
        assertFalse(FiTraService.files.stream().anyMatch(f -> f.name.equals("f1.dat")));

        sharedclasses.DevId dev = new sharedclasses.DevId();
        MainActivity.clients.add(dev);
        FiTraService.targid = dev;
        check(rv, 5);
        assertEquals(5, FiTraService.files.size());
        assertTrue(ma.findViewById(R.id.fab).isEnabled());
    }

    static void check(RecyclerView rv, int pos) {
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.chb).performClick();
        idle();
    }

    static boolean bitmap(RecyclerView rv, int pos) {
        ImageView iv = rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.imViewFile);
        return iv.getDrawable() instanceof BitmapDrawable;
    }
}
