package com.tallanor.fitra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import fenlanix.sharedclasses;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as a user does: StartActivity, the licence dialog accepted, MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FitraTestBase.Thumbnails.class)
public abstract class FitraTestBase {
    /** Robolectric's legacy graphics decode no image files: thumbnails are plain bitmaps of the asked size. */
    @Implements(ThumbnailUtils.class)
    public static class Thumbnails {
        @Implementation
        protected static Bitmap createImageThumbnail(File file, Size size, CancellationSignal signal) {
            return Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        }

        @Implementation
        protected static Bitmap createVideoThumbnail(File file, Size size, CancellationSignal signal) {
            return createImageThumbnail(file, size, signal);
        }
    }

    /** MediaStore as the media scanner filled it: the DATA paths per collection URI. */
    public static class Media extends ContentProvider {
        final Map<Uri, List<String>> paths = new HashMap<>();
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String path : paths.getOrDefault(uri, new ArrayList<>())) c.addRow(new Object[]{path});
            cursors.add(c);
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    ActivityController<MainActivity> main;
    MainActivity ma;
    FiTraService service;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the licence dialog and returns the intent StartActivity started, if any. */
    static Intent startApp(int button) {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        licenseDialog dialog = (licenseDialog) start.get().getSupportFragmentManager().findFragmentByTag("license");
        if (dialog != null) {
            dialog.getDialog().findViewById(button).performClick();
            idle();
        }
        return shadowOf(start.get()).getNextStartedActivity();
    }

    MainActivity launch() {
        Intent next = startApp(R.id.btnStartRun);
        assertNotNull(next);
        // the system's part: MainActivity starts and binds the real service
        service = Robolectric.buildService(FiTraService.class).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FiTraService.class), service.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        ma = main.get();
        return ma;
    }

    /** Lays the list out so its rows exist, and returns it. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        idle();
        return rv;
    }

    /** Idles the main looper until cond holds (background threads post their results there). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The listener thread waits in accept() on its own socket: a peer's connection now reaches it. */
    static boolean accepting(Thread listener) {
        return listener != null && Arrays.stream(listener.getStackTrace()).anyMatch(
                f -> f.getClassName().equals(ServerSocket.class.getName()) && f.getMethodName().equals("accept"));
    }

    /** Brings the network up or down as the system does: through the service's registered callbacks. */
    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (up) cb.onAvailable(ShadowNetwork.newInstance(1));
            else cb.onLost(ShadowNetwork.newInstance(1));
        }
        idle();
    }

    SendDialog dialog() {
        return (SendDialog) ma.getSupportFragmentManager().findFragmentByTag("send");
    }

    void press(int id) {
        dialog().getDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Waits until ContFragment's icon thread loops: ImgThread sets its handler in onLooperPrepared,
     * which can still be running when getLooper() returns (a user's next tap comes much later).
     */
    static void iconThreadReady(ContFragment cont) throws InterruptedException {
        waitFor(() -> cont.imgThread == null || cont.imgThread.getState() == Thread.State.WAITING
                || cont.imgThread.getState() == Thread.State.TIMED_WAITING
                || cont.imgThread.getState() == Thread.State.TERMINATED);
    }

    /** The row at pos, once the list shows it (a refresh still to come leaves no rows until laid out again). */
    static View row(RecyclerView rv, int pos) throws InterruptedException {
        waitFor(() -> laidOut(rv).findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @After
    public void resetStatics() {
        if (main != null) {
            main.destroy(); // unregisters its local receivers, which outlive the test
        }
        FiTraService.files.clear();
        FiTraService.targid = new sharedclasses.DevId();
        MainActivity.clients.clear();
        MainActivity.curfile = null;
        MainActivity.selected = null;
        BillingClient.purchases.clear();
        BillingClient.products.clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
