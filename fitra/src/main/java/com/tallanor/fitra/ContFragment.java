/*
 * Browses device storage and the MediaStore image, video and audio collections in one
 * RecyclerView. It swaps adapters as the user moves between a start menu, a list of storage roots,
 * folder contents and media lists. onStart picks the screen from a restored folder path or from
 * the activity's selectedElement, and each create method installs the matching adapter and sets
 * which toolbar containers are visible. The shared files list is filled by getFiles or
 * getFilesFromCursor, which insert each entry in the order held by sort. onStop saves the path and
 * selection into static MainActivity fields for the next onStart and stops the icon thread.
 */
package com.tallanor.fitra;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallanor.fitra.databinding.FragmentContBinding;

import fenlanix.sharedclasses;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ContFragment extends Fragment {

    /**
     * Active sort order, compared with the sharedclasses NAME_A_Z, NAME_Z_A, DATE_NEW and DATE_OLD
     * constants and mirrored as the spinner position. getFiles and getFilesFromCursor read it
     * while inserting, so it must be set before they run.
     */
    int sort;
    private FragmentContBinding binding;
    public Context context;
    /**
     * Set by getRoots: storage is the top of the first external-files volume and sdcard the top of
     * the second; root is "/" when the root entry is shown.
     */
    public File storage;
    public File usb;
    public File sdcard;
    public File root;
    /**
     * Folder whose contents are listed; null means the start, media or roots screen. onStop writes
     * its path to MainActivity.curfile and onViewCreated rebuilds it from there.
     */
    public File curFile;
    /**
     * Icon loader for the current image or folder adapter; a new one is created by createImages
     * and createFileAdapter and quit when those screens are left.
     */
    public ImgThread imgThread;
    /**
     * Read from preferences in onStart; onResume compares them with the activity's copies and
     * reloads lists when they differ.
     */
    private boolean showHidden;
    private boolean showRoot;
    RecyclerView fileview;
    RecyclerView.LayoutManager baseLm;
    MainActivity ma;
    TextView prewFoldText;
    Spinner sortSpinner;
    /**
     * Spinner labels in position order, filled in onViewCreated and handed to the spinner adapter
     * in onStart.
     */
    String[] sortarray = new String[4];
    /**
     * Storage volumes built by getRoots; kept across onStart calls and rebuilt only when empty or
     * when showRoot changes.
     */
    public ArrayList<MainActivity.RootInf> roots = new ArrayList<>();
    /**
     * The list every media and folder adapter here displays; it is cleared and refilled in place,
     * never reassigned, and the adapter is then notified.
     */
    public ArrayList<MainActivity.FileInf> files = new ArrayList<>();
    /**
     * Containers from the activity layout; each create method sets which of them are visible, and
     * lvlUp reads the level-up one to choose its action.
     */
    ConstraintLayout settingsCont;
    ConstraintLayout sortConst;
    ConstraintLayout lvlupConst;
    ConstraintLayout backConst;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Kept for adapters, content queries and getRoots, which all run after the view exists.
        context = getContext();
        // attachToRoot is false because the fragment returns the root view itself and the
        // container adds it.
        binding = FragmentContBinding.inflate(inflater, container, false);

        return binding.getRoot();

    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens DevFragment; onStart hides this button when the activity runs on TV.
        binding.buttonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(ContFragment.this)
                        .navigate(R.id.action_ContFragment_to_DevFragment);
            }
        });

        // Restores the folder that was open when the fragment last stopped, so onStart lists it
        // instead of the start menu.
        if (MainActivity.curfile != null) {
            try {
                curFile = new File(MainActivity.curfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Label order must match the positions used by the spinner listener and by the sort
        // comparisons.
        sortarray[0] = getString(R.string.name_a_z);
        sortarray[1] = getString(R.string.name_z_a);
        sortarray[2] = getString(R.string.date_newer);
        sortarray[3] = getString(R.string.date_older);

    }

    public void onStart(){
        super.onStart();

        // Registers this fragment with the activity and gives it the navigation action that leads
        // to settings.
        ma = (MainActivity) getActivity();
        ma.fragment = this;
        ma.actionId = R.id.action_ContFragment_to_SettingsFragment;

        // On TV the DevFragment button and its divider are removed from the layout.
        if (ma.startOnTV) {
            Button btnFirst = ma.findViewById(R.id.button_first);
            btnFirst.setVisibility(View.GONE);
            View divider = ma.findViewById(R.id.btndivviewf);
            divider.setVisibility(View.GONE);
        }

        showHidden = ma.prefs.getBoolean("showHidden", false);
        showRoot = ma.prefs.getBoolean("showRoot", false);

        // A phone (APH) gets a plain list. Every other device gets a grid with 2 columns in
        // portrait and 3 otherwise.
        if (ma.devType != FiTraService.APH) {
            int sizeX = 3;
            // Orientation comes from the system resources, not from this fragment's context.
            if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) sizeX = 2;
            baseLm = new GridLayoutManager(context, sizeX);
        } else {
            baseLm = new LinearLayoutManager(context);
        }
        fileview = ma.findViewById(R.id.fileView);
        fileview.setLayoutManager(baseLm);
        // Keeps 25 off-screen item views so scrolling back does not rebind them.
        fileview.setItemViewCacheSize(25);
        fileview.setDrawingCacheEnabled(true);
        fileview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);


        // These views belong to the activity, so they are looked up again on each start.
        settingsCont = ma.findViewById(R.id.settingsConstr);
        sortConst = ma.findViewById(R.id.sortConstr);

        lvlupConst = ma.findViewById(R.id.lvlUpConst);
        lvlupConst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelUp();
            }
        });

        backConst = ma.findViewById(R.id.backBtnConst);
        backConst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToStart();
            }
        });


        prewFoldText = ma.findViewById(R.id.textViewPrewFolder);

        sortSpinner = ma.findViewById(R.id.sortSpinner);
        ArrayAdapter<String> sortSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sortarray);
        sortSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortSpinnerAdapter);
        // Re-sorts the list already loaded and saves the choice for the current screen.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // setSelection with the order just loaded also fires this callback; the check
                // makes that call a no-op, so the list is not re-sorted or saved again.
                if (sort != pos) {
                    sort = pos;
                    // Folders share one preference key and each media type has its own; the start
                    // and roots screens (0 and 4) save nothing.
                    if (curFile != null) {
                        ma.prefs.edit().putInt("sort_pos_file", pos).apply();
                    } else {
                        switch (ma.selectedElement) {
                            case 1:
                                ma.prefs.edit().putInt("sort_pos_img", pos).apply();
                                break;
                            case 2:
                                ma.prefs.edit().putInt("sort_pos_video", pos).apply();
                                break;
                            case 3:
                                ma.prefs.edit().putInt("sort_pos_audio", pos).apply();
                                break;
                        }
                    }
                    // The comparators keep folders before files; media entries all have dir false,
                    // so only the name or date decides.
                    switch (pos) {
                        case sharedclasses.NAME_A_Z:
                            Collections.sort(files, new NameAZComparator());
                            break;
                        case sharedclasses.NAME_Z_A:
                            Collections.sort(files, new NameZAComparator());
                            break;
                        case sharedclasses.DATE_NEW:
                            Collections.sort(files, new DateNewComparator());
                            break;
                        case sharedclasses.DATE_OLD:
                            Collections.sort(files, new DateOldComparator());
                            break;
                    }
                    fileview.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Roots survive stop and restart of this instance, so they are gathered only on its first
        // start.
        if(roots.isEmpty()) getRoots();

        if (curFile != null) {     //вывод предыдущей папки
            File[] fileList = curFile.listFiles();
            if (fileList != null) {
                files.clear();
                // sort is read before setSelection and getFiles, so entries are inserted in the
                // saved order and the listener sees no change.
                sort = ma.prefs.getInt("sort_pos_file", 0);
                sortSpinner.setSelection(sort);
                getFiles(fileList);
                // true restores the selection saved in MainActivity.selected into the new adapter.
                createFileAdapter(true);
            }
        } else {     //вывод начальных или корневых элементов
            // Values match what the create methods store: 0 start menu, 1 images, 2 video, 3
            // audio, 4 roots. true restores the saved selection.
            switch (ma.selectedElement) {
                case 0:
                    createStartElements();
                    break;
                case 1:
                    createImages(true, false);
                    break;
                case 2:
                    createImages(true, true);
                    break;
                case 3:
                    createAudio(true);
                    break;
                case 4:
                    createRootElements();
                    break;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // A difference means the setting changed while this fragment was paused; the activity copy
        // is updated and only the current list is reloaded, while the start and roots screens are
        // left as they are.
        if (showHidden != ma.showHidden){
            ma.showHidden = showHidden;

            if (curFile != null){
                File[] fileList = curFile.listFiles();
                if(fileList != null) {
                    files.clear();
                    getFiles(fileList);
                    fileview.getAdapter().notifyDataSetChanged();
                }
            } else {
                switch (ma.selectedElement) {
                    case 1:
                        // Each media list is requeried, then its selection is reset and the view
                        // redrawn.
                        ImageAdapter imga = (ImageAdapter) fileview.getAdapter();
                        getImages();
                        imga.initSelected();
                        imga.notifyDataSetChanged();
                        break;
                    case 2:
                        ImageAdapter ia = (ImageAdapter) fileview.getAdapter();
                        getVideo();
                        ia.initSelected();
                        ia.notifyDataSetChanged();
                        break;
                    case 3:
                        FileAdapter fa = (FileAdapter) fileview.getAdapter();
                        getAudio();
                        fa.initSelected();
                        fa.notifyDataSetChanged();
                        break;
                }
            }
        }
        if (showRoot != ma.showRoot){
            ma.showRoot = showRoot;
            // getRoots only appends, so the list is cleared first to avoid duplicates.
            roots.clear();
            getRoots();
            fileview.getAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Handles a back step. A folder goes up one level, while audio, media and roots go to the
     * start menu, and true is returned. The start menu has none of these adapters, so false leaves
     * the step to the caller.
     */
    public boolean lvlUp() {
        if (fileview.getAdapter() instanceof FileAdapter) {
            ConstraintLayout lvlUpConst = getView().findViewById(R.id.lvlUpConst);
            // Audio also uses FileAdapter but hides the level-up container, so this check sends it
            // to the start menu instead of levelUp.
            if(lvlUpConst.getVisibility() == View.VISIBLE) {
                levelUp();
            } else {
                backToStart();
            }
            return true;
        }
        if (fileview.getAdapter() instanceof RootFileAdapter) {
            backToStart();
            return true;
        }
        if (fileview.getAdapter() instanceof ImageAdapter) {
            backToStart();
            return true;
        }
        return false;
    }

    @Override
    public void onStop(){
        // A folder is shown with FileAdapter, images and video with ImageAdapter and audio with
        // FileAdapter; the start and roots screens store no selection.
        if(curFile!=null) {
            MainActivity.curfile = curFile.getPath();
            MainActivity.selected = ((FileAdapter) fileview.getAdapter()).selected;
        } else {
            MainActivity.curfile = null;
            switch (ma.selectedElement) {
                case 1:
                case 2:
                    MainActivity.selected = ((ImageAdapter) fileview.getAdapter()).selected;
                    break;
                case 3:
                    MainActivity.selected = ((FileAdapter) fileview.getAdapter()).selected;
                    break;
            }
        }
        // Stops icon loading and drops pending requests so no result reaches views of a stopped
        // fragment.
        if(imgThread != null) {
            imgThread.quit();
            imgThread.clearQueue();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the inflated views once the fragment's view is gone.
        binding = null;
    }

    /**
     * Shows the start menu, whose four positions are handled by onStartClick; the settings row
     * with sort and navigation is hidden here.
     */
    public void createStartElements(){
        fileview.setLayoutManager(baseLm);
        StartAdapter.OnClickListener onClickListener = new StartAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                onStartClick(position);
            }
        };
        StartAdapter startAdapter = new StartAdapter(context, onClickListener);
        fileview.setAdapter(startAdapter);
        startAdapter.notifyDataSetChanged();
        ma.selectedElement = 0;
        settingsCont.setVisibility(View.GONE);
    }

    /**
     * Positions 0 to 3 open images, video, audio and roots; false means no earlier selection is
     * restored.
     */
    public void onStartClick(int position) {
        switch (position) {
            case 0:
                createImages(false, false);
                break;
            case 1:
                createImages(false, true);
                break;
            case 2:
                createAudio(false);
                break;
            case 3:
                createRootElements();
                break;
        }
    }

    private void getVideo() {
        // Only the file path column is requested; no filter or order is given because
        // getFilesFromCursor sorts while inserting.
        String[] columns = {
                MediaStore.Video.VideoColumns.DATA};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                null);
        getFilesFromCursor(cursor);
    }

    private void getImages(){
        String[] columns = {
                MediaStore.Images.ImageColumns.DATA};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                null);
        getFilesFromCursor(cursor);
    }
    private void getAudio(){
        String[] columns = {
                MediaStore.Audio.AudioColumns.DATA};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                null,
                null,
                null);
        getFilesFromCursor(cursor);
    }

    /**
     * Rebuilds files from a MediaStore cursor holding a single DATA column. Entries whose file no
     * longer exists, or that are hidden while showHidden is off, are skipped. A null or empty
     * cursor leaves files empty. The cursor is closed.
     */
    private void getFilesFromCursor(Cursor cursor){
        // The list is cleared first, so a null or empty cursor leaves it empty.
        files.clear();
        if(cursor!=null) {
            if (cursor.moveToFirst()) {

                // The Images, Video and Audio DATA constants are all inherited from
                // MediaColumns.DATA, so this index fits each of the three queries.
                int colIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // Count of entries inserted so far; the search below covers only these.
                int maxPos=0;
                do {
                    MainActivity.FileInf inf = new MainActivity.FileInf();
                    File img = new File(cursor.getString(colIndex));
                    // Rows whose file is gone are skipped, and hidden files only pass when
                    // showHidden is set.
                    if (img.exists()
                            && ((!img.isHidden() || showHidden))) {
                        inf.name = img.getName();
                        inf.canRead = img.canRead();
                        inf.dir = false;
                        inf.size = img.length();
                        inf.changeTime = new Date(img.lastModified());

                        // Creation time needs java.nio.file, available from API 26. If reading it
                        // fails, createTime stays unset and the entry is still added.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            inf.path = img.toPath();
                            BasicFileAttributes attrs;
                            try {
                                attrs = Files.readAttributes(inf.path, BasicFileAttributes.class);
                                inf.createTime = new Date(attrs.creationTime().toMillis());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        inf.file = img;

                        // insert sorted; append at the end when no later element is found
                        int findPos=maxPos;
                        // Finds the first entry the new one must precede. With NAME_A_Z, files [b,
                        // d] and new c: c vs b is not less, c vs d is, so findPos is 1 and the
                        // list becomes [b, c, d]. An equal name never matches, so ties go after
                        // existing entries in cursor order.
                        for (int i = 0; i < maxPos; i++){
                            boolean isFind=false;
                            switch (sort){
                                case sharedclasses.NAME_A_Z:
                                    if (inf.name.compareToIgnoreCase(files.get(i).name) < 0) isFind = true;
                                    break;
                                case sharedclasses.NAME_Z_A:
                                    if (inf.name.compareToIgnoreCase(files.get(i).name) > 0) isFind = true;
                                    break;
                                case sharedclasses.DATE_NEW:
                                    if (inf.changeTime.compareTo(files.get(i).changeTime) > 0) isFind = true;
                                    break;
                                case sharedclasses.DATE_OLD:
                                    if (inf.changeTime.compareTo(files.get(i).changeTime) < 0) isFind = true;
                                    break;
                            }
                            if (isFind) {
                                findPos = i;
                                break;
                            }
                        }
                        files.add(findPos,inf);
                        maxPos=files.size();
                    }
                } while (cursor.moveToNext());
            }
            // Closed even when it had no rows.
            cursor.close();
        }
    }

    public void createAudio(boolean save) {
        // The audio order is restored before getAudio so its inserts use it.
        sort = ma.prefs.getInt("sort_pos_audio", 0);
        sortSpinner.setSelection(sort);
        getAudio();
        // Audio uses FileAdapter without an icon thread, so null is passed.
        initFileAdapter(save, null);
        ma.selectedElement = 3;
        settingsCont.setVisibility(View.VISIBLE);
        // Level-up is hidden and back shown, so lvlUp on this screen returns to the start menu.
        lvlupConst.setVisibility(View.GONE);
        backConst.setVisibility(View.VISIBLE);
        sortConst.setVisibility(View.VISIBLE);
    }

    public void createImages(boolean save, boolean isVideo){
        // The Handler is bound to the calling thread's looper, so loaded icons are delivered there
        // and can touch the views.
        Handler responseHandler = new Handler();
        imgThread = new ImgThread<>(context, responseHandler);
        imgThread.setIconDownloadListener(new ImgThread.ImgThreadListener<ImageAdapter.ViewHolder>() {
            @Override
            public void onIconloaded(ImageAdapter.ViewHolder holder, Bitmap icon) {
                // A null result keeps whatever image the holder already shows.
                if(icon!=null) holder.img.setImageBitmap(icon);
            }
        });
        imgThread.start();
        imgThread.getLooper();

            // The branch sets selectedElement and restores that type's order before querying, so
            // inserts use it.
            int img_type = ImageAdapter.IMAGES;
            if (isVideo) {
                ma.selectedElement=2;
                img_type = ImageAdapter.VIDEO;
                sort = ma.prefs.getInt("sort_pos_video", 0);
                sortSpinner.setSelection(sort);
                getVideo();
            } else {
                ma.selectedElement=1;
                img_type = ImageAdapter.IMAGES;
                sort = ma.prefs.getInt("sort_pos_img", 0);
                sortSpinner.setSelection(sort);
                getImages();
            }
        // Leaving the media list stops the icon thread and drops its queue before the start menu
        // is built.
        ImageAdapter.OnBackClickListener cl = new ImageAdapter.OnBackClickListener() {
            @Override
            public void onBackClick(int position) {
                imgThread.quit();
                imgThread.clearQueue();
                createStartElements();
            }
        };
        ImageAdapter imageAdapter = new ImageAdapter(files, context, fileview, cl, imgThread);
        // Restores the selection saved by onStop when this screen is being rebuilt.
        if (save) imageAdapter.selected = MainActivity.selected;
        imageAdapter.type = img_type;
        fileview.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();

        settingsCont.setVisibility(View.VISIBLE);
        lvlupConst.setVisibility(View.GONE);
        backConst.setVisibility(View.VISIBLE);
        sortConst.setVisibility(View.VISIBLE);
    }

    /**
     * Shows storage volumes; sorting is hidden here because roots are listed in volume order.
     */
    public void createRootElements(){
        RootFileAdapter.OnRootClickListener onRootClickListener = new RootFileAdapter.OnRootClickListener() {
            @Override
            public void onRootClick(int position) {
                onRootViewClick(position);
            }
        };
        RootFileAdapter rootFileAdapter = new RootFileAdapter(roots, context, onRootClickListener);
        fileview.setAdapter(rootFileAdapter);
        rootFileAdapter.notifyDataSetChanged();
        ma.selectedElement = 4;
        settingsCont.setVisibility(View.VISIBLE);
        lvlupConst.setVisibility(View.GONE);
        backConst.setVisibility(View.VISIBLE);
        sortConst.setVisibility(View.GONE);
    }

    public void backToStart(){
        // Clears the FiTraService list as well as the local one. imgThread is null if no image or
        // folder screen was opened yet.
        FiTraService.files.clear();
        files.clear();
        if(imgThread != null) {
            imgThread.quit();
            imgThread.clearQueue();
        }
        curFile = null;
        createStartElements();
    }

    public void onRootViewClick(int position) {
        // listFiles returns null for a folder that cannot be listed; the view then stays on roots
        // and shows a toast.
        MainActivity.RootInf inf=roots.get(position);
        File[] fileList=inf.file.listFiles();
        if(fileList!=null) {
            curFile = inf.file;
            files.clear();

            // All folders share one sort preference, read before getFiles so inserts use it.
            sort = ma.prefs.getInt("sort_pos_file", 0);
            sortSpinner.setSelection(sort);

            getFiles(fileList);
            createFileAdapter(false);
        } else {
            Toast.makeText(context, "Access denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the audio list (no icon thread) and the folder list. It sizes the level-up icon to
     * the activity's maxheigt square, the same height given to the adapter rows.
     */
    private void initFileAdapter(boolean save, ImgThread imgThread) {
        FileAdapter.OnFileClickListener onFileClickListener = new FileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(int position) {
                onFileViewClick(position);
            }
        };
        FileAdapter adapter = new FileAdapter(files, context, onFileClickListener, imgThread);
        adapter.mheight = ma.maxheigt;

        ImageView lvlUpImg = lvlupConst.findViewById(R.id.imageViewLvlUp);
        ViewGroup.LayoutParams lp = lvlUpImg.getLayoutParams();
        lp.height = ma.maxheigt;
        lp.width = ma.maxheigt;
        lvlUpImg.setLayoutParams(lp);
        lvlUpImg.setMaxHeight(ma.maxheigt);
        lvlUpImg.setMaxWidth(ma.maxheigt);

        fileview.setAdapter(adapter);
        // The saved selection is applied after the adapter is attached and before the redraw.
        if (save)
            adapter.selected = MainActivity.selected;
        adapter.notifyDataSetChanged();
    }
    public void createFileAdapter(boolean save) {
        // A fresh icon thread for this folder view; results return on the calling thread's looper.
        Handler responseHandler = new Handler();
        imgThread = new ImgThread<>(context, responseHandler);

        imgThread.setIconDownloadListener(new ImgThread.ImgThreadListener<FileAdapter.ViewHolder>() {
            @Override
            public void onIconloaded(FileAdapter.ViewHolder holder, Bitmap icon) {
                if (icon != null) {
                    holder.img.setImageBitmap(icon);
                }
            }
        });
        // Icon height matches the row height given to the adapter.
        imgThread.hfileimg = ma.maxheigt;
        imgThread.start();
        imgThread.getLooper();

        // Inside folders level-up replaces back, which lvlUp relies on.
        backConst.setVisibility(View.GONE);
        lvlupConst.setVisibility(View.VISIBLE);
        sortConst.setVisibility(View.VISIBLE);

        initFileAdapter(save, imgThread);
    }
    /**
     * Opening a folder reuses the current adapter and icon thread. The queue is cleared so icons
     * for old rows are dropped, and the selection is reset. Plain files, including audio rows, and
     * folders that cannot be listed only reach fabEnable.
     */
    public void onFileViewClick(int position) {

        MainActivity.FileInf inf=files.get(position);
        if (inf.dir) {
            File[] fileList = inf.file.listFiles();
            if (fileList != null) {
                curFile = inf.file;
                FiTraService.files.clear();
                files.clear();
                // The current sort is kept; it is not reread from preferences.
                prewFoldText.setText(curFile.getName());

                getFiles(fileList);
                imgThread.clearQueue();

                FileAdapter chAdapter = (FileAdapter) fileview.getAdapter();
                chAdapter.initSelected();
                chAdapter.notifyDataSetChanged();
            }
        }
        ma.fabEnable();
    }

    /**
     * Moves curFile to its parent. At the filesystem top, or when the parent is unreadable or
     * cannot be listed, it returns to the roots screen and stops the icon thread.
     */
    public void levelUp() {

        if (curFile!=null) {
            // getParentFile of "/" is null, which leads to the roots screen below.
            curFile=curFile.getParentFile();
            if ((curFile!=null) && (curFile.canRead()) && (curFile.list() != null)) {//a refused listing counts as unreadable

                File[] fileList = curFile.listFiles();
                if (fileList != null) {
                    files.clear();
                    FiTraService.files.clear();
                    String name = curFile.getName();
                    // The name of "/" is empty.
                    if (name.isEmpty()) prewFoldText.setText("");
                    else prewFoldText.setText(name);

                    getFiles(fileList);

                    // Pending icons belong to the previous folder's rows.
                    imgThread.clearQueue();

                    FileAdapter chAdapter = (FileAdapter) fileview.getAdapter();
                    chAdapter.initSelected();
                    chAdapter.notifyDataSetChanged();
                }
            } else {
                files.clear();
                FiTraService.files.clear();
                curFile = null;
                // This branch runs only from a folder view, which always has an icon thread.
                imgThread.quit();
                imgThread.clearQueue();
                prewFoldText.setText("");

                createRootElements();
            }
        }
    }

    /**
     * Adds the shown entries of fileList to files in the current sort order, with folders at
     * indices 0 to maxDir-1 and files after them. files must be empty on entry because both
     * counters start at 0.
     */
    public void getFiles(File[] fileList) {
        int maxPos=0;
        int maxDir=0;
        for (File f : fileList) {
            if ((!f.isHidden() || showHidden)) {
                MainActivity.FileInf inf = new MainActivity.FileInf();
                BasicFileAttributes attrs;

                inf.file = f;
                inf.size = f.length();
                inf.name = f.getName();
                inf.dir = f.isDirectory();
                inf.canRead = f.canRead();
                inf.changeTime = new Date(f.lastModified());

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    inf.path = f.toPath();
                    try {
                        attrs = Files.readAttributes(inf.path, BasicFileAttributes.class);
                        inf.createTime = new Date(attrs.creationTime().toMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // directories come first; each group is kept sorted, appending when no later element is found
                int findPos;
                // A folder is searched only among folders, so it never lands after a file.
                if(inf.dir) {
                    findPos = maxDir;
                    for (int i = 0; i < maxDir; i++){
                        boolean isFind=false;
                        switch (sort){
                            case sharedclasses.NAME_A_Z:
                                if (inf.name.compareToIgnoreCase(files.get(i).name) < 0) isFind = true;
                                break;
                            case sharedclasses.NAME_Z_A:
                                if (inf.name.compareToIgnoreCase(files.get(i).name) > 0) isFind = true;
                                break;
                            case sharedclasses.DATE_NEW:
                                if (inf.changeTime.compareTo(files.get(i).changeTime) > 0) isFind = true;
                                break;
                            case sharedclasses.DATE_OLD:
                                if (inf.changeTime.compareTo(files.get(i).changeTime) < 0) isFind = true;
                                break;
                        }
                        if (isFind) {
                            findPos = i;
                            break;
                        }
                    }
                    files.add(findPos, inf);
                    // The file region shifts right by one, which the file search accounts for by
                    // starting at maxDir.
                    maxDir++;
                } else {
                    findPos = maxPos;
                    // Example with DATE_NEW: files [dirA, g(3)], new file f(5): i=1, 5 vs 3 is
                    // later, so f goes to 1, giving [dirA, f, g]. No match appends at maxPos.
                    for (int i = maxDir; i < maxPos; i++){
                        boolean isFind=false;
                        switch (sort){
                            case sharedclasses.NAME_A_Z:
                                if (inf.name.compareToIgnoreCase(files.get(i).name) < 0) isFind = true;
                                break;
                            case sharedclasses.NAME_Z_A:
                                if (inf.name.compareToIgnoreCase(files.get(i).name) > 0) isFind = true;
                                break;
                            case sharedclasses.DATE_NEW:
                                if (inf.changeTime.compareTo(files.get(i).changeTime) > 0) isFind = true;
                                break;
                            case sharedclasses.DATE_OLD:
                                if (inf.changeTime.compareTo(files.get(i).changeTime) < 0) isFind = true;
                                break;
                        }
                        if (isFind) {
                            findPos = i;
                            break;
                        }
                    }
                    files.add(findPos,inf);
                }
                // Counts every shown entry, folders included, so it marks the end of the file
                // region.
                maxPos++;
            }
        }
    }

    public void getRoots() {
        // One entry per storage volume, primary first; unavailable volumes come back null.
        File[] dirs = context.getExternalFilesDirs(null);
        if(dirs!=null) {
            for (int i = 0; i < dirs.length; ++i) {
                if (dirs[i] == null) continue;//a volume that is not available now
                // Climbs the four levels of Android/data/<package>/files, e.g.
                // /storage/emulated/0/Android/data/<package>/files gives /storage/emulated/0.
                File dir = dirs[i].getParentFile().getParentFile().getParentFile().getParentFile();
                MainActivity.RootInf r = new MainActivity.RootInf();
                // Index 0 is the primary volume and 1 the first removable one; further volumes are
                // named after their folder.
                switch (i) {
                    case 0:
                        r.name = getString(R.string.internal_memory);
                        storage = dir;
                        break;
                    case 1:
                        r.name = getString(R.string.sd_card);
                        sdcard = dir;
                        break;
                    default:
                        r.name = dir.getName();
                        break;
                }
                r.file = dir;
                r.canRead = dir.canRead();
                r.path = dir.getPath();
                // Both values are in bytes, for the whole volume.
                r.size = dir.getTotalSpace();
                r.freeSpace = dir.getFreeSpace();
                roots.add(r);
            }
        }
        // The filesystem root is added last, after all volumes.
        if (showRoot){
            root = new File("/");
            if (root.exists()){
                MainActivity.RootInf r = new MainActivity.RootInf();
                r.name = getString(R.string.root);
                r.file = root;
                r.canRead = root.canRead();
                r.path = root.getPath();
                r.size = root.getTotalSpace();
                r.freeSpace = root.getFreeSpace();
                roots.add(r);
            }
        }
    }

    private void refreshFileAdapter(FileAdapter adapter, boolean recreateView){
    }

    /**
     * Folders before files; within a group ascending name, ignoring case.
     */
    class NameAZComparator implements Comparator<MainActivity.FileInf> {
        @Override
        public int compare(MainActivity.FileInf f1, MainActivity.FileInf f2) {
            if (f1.dir == f2.dir) {
                return (f1.name.compareToIgnoreCase(f2.name));
            } else {
                if (f1.dir) return -1;
                else return 1;
            }
        }
    }
    /**
     * Folders still first; within a group names run Z to A.
     */
    class NameZAComparator implements Comparator<MainActivity.FileInf> {
        @Override
        public int compare(MainActivity.FileInf f1, MainActivity.FileInf f2) {
            if (f1.dir == f2.dir) {
                return (f2.name.compareToIgnoreCase(f1.name));
            } else {
                if (f1.dir) return -1;
                else return 1;
            }
        }
    }
    /**
     * Folders first; within a group the newest change time comes first.
     */
    class DateNewComparator implements Comparator<MainActivity.FileInf> {
        @Override
        public int compare(MainActivity.FileInf f1, MainActivity.FileInf f2) {
            if (f1.dir == f2.dir) {
                return (f2.changeTime.compareTo(f1.changeTime));
            } else {
                if (f1.dir) return -1;
                else return 1;
            }
        }
    }
    /**
     * Folders first; within a group the oldest change time comes first.
     */
    class DateOldComparator implements Comparator<MainActivity.FileInf> {
        @Override
        public int compare(MainActivity.FileInf f1, MainActivity.FileInf f2) {
            if (f1.dir == f2.dir) {
                return (f1.changeTime.compareTo(f2.changeTime));
            } else {
                if (f1.dir) return -1;
                else return 1;
            }
        }
    }
}
