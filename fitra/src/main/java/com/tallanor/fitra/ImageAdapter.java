/*
 * Shows local image or video files as a selectable grid and records the user's choices in the
 * shared FiTraService.files list. The constructor picks the column count from device type and
 * orientation and sizes each cell from it. Selection state lives in a selected array that uses the
 * same indexes as images. Binding sets the text and a placeholder icon; the real thumbnail is
 * requested from the ImgThread when a row is attached to the window and the request is withdrawn
 * when it detaches. Without a subscription, a new selection is refused while exactly five files
 * are listed.
 */
package com.tallanor.fitra;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenlanix.sharedclasses;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * Backing list; initSelected must run again whenever its size changes, or the selected indexes
     * no longer line up with it.
     */
    ArrayList<MainActivity.FileInf> images;
    Context context;
    MainActivity ma;
    /**
     * Cell edge in pixels: screen width divided by the column count, except in landscape, which
     * divides the height by 10.
     */
    int imgSize;
    int type; // 1 - картинки, 3 - фильмы
    public static final  int IMAGES = 1;
    public static final  int VIDEO  = 3;
    /**
     * Boolean objects rather than primitives, so the array must be filled before use or unboxing
     * throws.
     */
    public Boolean[] selected ; // будет определять выбрана ли данная фотка
    private OnBackClickListener clickListener;
    ImgThread imthr;
    WarnDialog warnDialog;
    ContentResolver cr;

    /**
     * Column count is 5 on TV, 3 for device type APH, and otherwise 6 in portrait and 10 in
     * landscape. For example, a 1080-pixel-wide screen in portrait gives 6 columns of 180 pixels.
     */
    public ImageAdapter(ArrayList<MainActivity.FileInf> images, Context context, RecyclerView rView, OnBackClickListener listener, ImgThread imthr) {
        // конструктор
        this.context = context;
        this.imthr = imthr;
        this.images = images;
        this.ma =(MainActivity) context;
        int spanCount = 5; // число колонок сетки
        if (ma.startOnTV) {
            imgSize = ma.screenwidth / 5;
        } else {
            if (ma.devType == FiTraService.APH) {
                spanCount = 3;
                imgSize = ma.screenwidth / 3;
            } else {
                if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    spanCount = 6;
                    imgSize = ma.screenwidth / 6;
                } else {
                    spanCount = 10;
                    imgSize = ma.screenheight / 10;
                }
            }
        }
        rView.setLayoutManager(new GridLayoutManager(this.context, spanCount));
        initSelected();
    }

    public void initSelected() {
        selected = new Boolean[images.size()];
        // Without the fill, every entry would be null and the checks in cbClick and
        // onBindViewHolder would throw.
        Arrays.fill(selected, false);
    }

    // inflates the row layout from xml when needed
    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_layout, parent, false);
        final ViewHolder retview = new ViewHolder(view);

        // Установка слушателя на CheckBox
        retview.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder can be rebound to another
                // item after creation; NO_POSITION means the item currently has no valid place in
                // the adapter.
                int position = retview.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    cbClick(retview, position);
                }
            }
        });

        // Установка слушателя на весь элемент списка
        retview.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retview.getAdapterPosition(); // Получение позиции элемента
            }
        });


        retview.buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the panel's space, so the cell layout does not
                // shift when it is toggled.
                if (retview.constInfo.getVisibility() == View.VISIBLE)
                    retview.constInfo.setVisibility(View.INVISIBLE);
                else retview.constInfo.setVisibility(View.VISIBLE);
            }
        });
        return retview;
    }

    interface OnBackClickListener {
        void onBackClick(int position);
    }
    /**
     * The checkbox has already flipped itself when clicked, so each branch sets its state
     * explicitly to match selected.
     */
    public void cbClick(ViewHolder holder, int pos) {
        if (!selected[pos]) { // если она не была выбрана, то добавляем запись
            // A new selection is recorded only when the shared list exists.
            if (FiTraService.files!=null){
                 // For a non-subscriber who already has exactly five files, the sixth is refused:
                 // the box is unchecked again and a warning dialog is shown.
                 if ((!ma.isSubscr) && (FiTraService.files.size() == 5)) {
                    holder.cb.setChecked(false);
                     warnDialog = new WarnDialog();
                     warnDialog.show(ma.getSupportFragmentManager(), "warnDialog");
                } else {
                    selected[pos] = true;
                    holder.cb.setChecked(true);
                    holder.itemView.setSelected(true);
                    FiTraService.files.add(images.get(pos));
                 }
              }
        } else { // если она была выбрана, то ее нужно убрать из списка выбранных изображений,
            selected[pos] = false;
            if (FiTraService.files != null) {
                // Matching by path removes every entry for this file, not just one object.
                removeFromFiles(images.get(pos).file.getPath());
            }
            holder.cb.setChecked(false);
            holder.itemView.setSelected(false);
        }
        // Runs after every toggle so the activity can react to the changed selection.
        ma.fabEnable();
    }

    public void removeFromFiles(String imgPath) {
        // Iterates backwards so that removing an element does not shift indexes not yet visited.
        for (int i = FiTraService.files.size()-1; i >= 0; i--) {
            if (FiTraService.files.get(i).file.getPath().equals(imgPath)) {
                FiTraService.files.remove(i);
            }
        }
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override    // binds the data from the ArrayList of objects to the views being displayed (the data from card(position).getFile() to the individual widgets in the RecyclerView)
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, int position) {
        // Marks the holder as needing a thumbnail; the attach and detach handlers act only when
        // this flag is set.
        holder.needImg = true;
        MainActivity.FileInf fileInf = images.get(position);
        holder.file = fileInf.file;
        // Holders are recycled, so the check state is set in both branches; otherwise a reused
        // cell would keep the previous item's mark.
        if (selected[position]) {
            holder.cb.setChecked(true);
            holder.itemView.setSelected(true);
        } else {
            holder.cb.setChecked(false);
            holder.itemView.setSelected(false);
        }

        // Pattern gives day.month.year-hour.minute.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm");

        if (fileInf.createTime != null) {
            holder.crDate.setText(sdf.format(fileInf.createTime));
        } else {
            holder.crDate.setText("");
        }
        String size = Formatter.formatShortFileSize(context, fileInf.size);
        holder.size.setText(size);

        holder.name.setText(fileInf.name);
        // Unreadable files are greyed and lose their checkbox, so they cannot be selected;
        // readable ones get back the colors saved in the holder.
        if (!fileInf.canRead) {
            holder.name.setTextColor(Color.GRAY);
            holder.cb.setVisibility(View.GONE);
        } else {
            holder.name.setTextColor(holder.nameColors);
            holder.cb.setVisibility(View.VISIBLE);
        }

        // Placeholder icon until the thumbnail arrives; a type other than IMAGES or VIDEO leaves
        // whatever image the recycled view had.
        switch (type)  {
            case  IMAGES:
                holder.img.setImageResource(R.drawable.file_fat_48);
                break;
             case VIDEO:
                holder.img.setImageResource(R.drawable.file_movie_48);
                break;
        }
        holder.path = fileInf.file.getPath();

    }

    @Override
    public void onViewAttachedToWindow(ImageAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Requesting on attach rather than on bind limits thumbnail work to rows that enter the
        // window; the path used here was stored during bind.
        if ((imthr != null) && (holder.needImg) ){
            if (type == IMAGES) {
                imthr.needIcon(holder, holder.path, sharedclasses.NEED_LARGE_IMG);
            } else if (type == VIDEO) {
                imthr.needIcon(holder, holder.path, sharedclasses.NEED_LARGE_VIDEO);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(ImageAdapter.ViewHolder holder) {  // Removing the pending icon request for this holder
        super.onViewDetachedFromWindow(holder);
        // Pairs with the request made in onViewAttachedToWindow, under the same imthr and needImg
        // conditions.
        if ((imthr != null) && (holder.needImg)) {
            imthr.remMess(holder);
        }
    }

    @Override
    public int getItemCount() {  // general method for getting the number of records in ArrayList
        return images.size();
    }


    /**
     * Holds the views of one grid cell plus the file and path of the item bound to it; imgSize is
     * copied when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView crDate;
        TextView size;
        File file;
        ImageView img;
        CheckBox cb;
        String path;
        Button buttonInfo;
        ConstraintLayout constInfo;
        Boolean needImg;
        int imagesize;
        ColorStateList nameColors;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textViewImageName2);
            // Saved before any recoloring, so readable items can get back the layout's original
            // text colors.
            nameColors = name.getTextColors();
            size = itemView.findViewById(R.id.textViewImageSize2);
            crDate = itemView.findViewById(R.id.textViewImageDate2);
            img = itemView.findViewById(R.id.imageViewImage2);
            cb = itemView.findViewById(R.id.checkBoxImage2);
            imagesize = imgSize;
            buttonInfo = itemView.findViewById(R.id.buttonInfo);
            constInfo = itemView.findViewById(R.id.infoConstr);
         }

    }
}
