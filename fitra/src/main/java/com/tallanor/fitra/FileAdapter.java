/*
 * Lists folder entries (MainActivity.FileInf) as RecyclerView rows and keeps a per-position
 * selection array in step with the shared FiTraService.files send list. Binding picks an icon from
 * the file's MIME type and, for images and video, flags the holder so that attaching it to the
 * window asks ImgThread for a preview and detaching passes it to remMess. Row taps go to
 * OnFileClickListener; checkbox taps go through cbClick, which caps the queue at five files when
 * MainActivity.isSubscr is false and calls fabEnable after each change. The Context must be a
 * MainActivity.
 */
package com.tallanor.fitra;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenlanix.sharedclasses;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder>
{

    Context context;
    ArrayList<MainActivity.FileInf> files;
    private final OnFileClickListener clickListener;
    /**
     * One flag per entry of files, indexed by adapter position; binding and cbClick index it
     * directly, so initSelected must run again whenever the files list changes size.
     */
    public Boolean[] selected;
    /**
     * Shared across onCreateViewHolder calls; it only ever holds the most recently created
     * holder's params.
     */
    ViewGroup.LayoutParams layoutParams;
    ContentResolver cr;
    public int mheight;
    public int mwidth;
    MainActivity ma;
    WarnDialog warnDialog;
    ImgThread imthr;
    public FileAdapter (ArrayList<MainActivity.FileInf> files,Context context,OnFileClickListener clickListener,ImgThread it)
    {
        this.context = context;
        this.files = files;
        initSelected();
        this.clickListener = clickListener;
        cr = this.context.getContentResolver();
        ma = (MainActivity)this.context;
        imthr = it;
    }

    /**
     * Filling is required because a new Boolean array holds nulls, and unboxing them in cbClick or
     * onBindViewHolder would throw NullPointerException.
     */
    public void initSelected ()
    {
        selected = new Boolean[files.size()];
        Arrays.fill(selected,false);
    }

    @Override
    public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent,int viewType)
    {

        View view;
        view = LayoutInflater.from(context).inflate(R.layout.file_layout,parent,false);
        ViewHolder retview = new ViewHolder(view);
        // Returning false leaves the long press unconsumed.
        retview.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick (View view)
            {
                return false;
            }
        });

        retview.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                int clicked = retview.getAdapterPosition();
                if(clicked != RecyclerView.NO_POSITION)
                {
                    // On a TV the checkbox cannot be touched directly, so clicking a file row runs
                    // the checkbox click, and with it cbClick, before the listener is told;
                    // directory rows only notify the listener.
                    if(!retview.dir)
                    {
                        if(ma.startOnTV)
                            retview.cb.performClick();
                    }
                    clickListener.onFileClick(clicked);
                }
            }
        });
        retview.cb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                int clicked = retview.getAdapterPosition();
                if(clicked != RecyclerView.NO_POSITION)
                    cbClick(retview,clicked);
            }
        });
        layoutParams = retview.img.getLayoutParams();
        // The image view is forced to a square of MainActivity.maxheigt pixels for both size and
        // maximum bounds, so previews of any aspect ratio occupy the same slot.
        layoutParams.height = MainActivity.maxheigt;
        layoutParams.width = MainActivity.maxheigt;

        retview.img.setLayoutParams(layoutParams);
        retview.img.setMaxHeight(MainActivity.maxheigt);
        retview.img.setMaxWidth(MainActivity.maxheigt);

        return retview;

    }

    /**
     * Toggles the entry at clicked: checking adds its FileInf to FiTraService.files, unchecking
     * removes it by path. With isSubscr false and five files already queued, a sixth check is
     * reverted and WarnDialog is shown instead. When FiTraService.files is null, checking records
     * nothing.
     */
    public void cbClick (ViewHolder holder,int clicked)
    {
        if(!selected[clicked])
        {
            if(FiTraService.files != null)
            {
                if(!ma.isSubscr && FiTraService.files.size() == 5)
                {
                    holder.cb.setChecked(false);
                    warnDialog = new WarnDialog();
                    warnDialog.show(ma.getSupportFragmentManager(),"warnDialog");
                }
                else
                {
                    selected[clicked] = true;
                    holder.cb.setChecked(true);
                    holder.itemView.setSelected(true);
                    FiTraService.files.add(files.get(clicked));
                }
            }
        }
        else
        {
            selected[clicked] = false;
            if(FiTraService.files != null)
                removeFromFiles(files.get(clicked).file.getPath());
            holder.cb.setChecked(false);
            holder.itemView.setSelected(false);
        }
        ma.fabEnable();
    }

    /**
     * Walks backward so removing index i does not shift entries not yet visited; every entry with
     * that path is removed, duplicates included.
     */
    public void removeFromFiles (String path)
    {
        for(int i = FiTraService.files.size() - 1; i >= 0; i--)
        {
            if(FiTraService.files.get(i).file.getPath().equals(path))
                FiTraService.files.remove(i);
        }
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder holder,int position)
    {
        // Reset first so a recycled holder that last showed an image or video does not request a
        // preview for this row.
        holder.needImg = false;
        MainActivity.FileInf current = files.get(position);
        holder.file = current.file;
        holder.dir = current.dir;
        if(current.dir)
        {
            holder.itemView.setBackgroundResource(R.drawable.focusable);
        }
        else
            holder.itemView.setBackgroundResource(R.drawable.selectable);
        // Both branches set the state because a recycled holder still carries the previous row's
        // check mark and selected look.
        if(selected[position])
        {
            holder.cb.setChecked(true);
            holder.itemView.setSelected(true);
        }
        else
        {
            holder.cb.setChecked(false);
            holder.itemView.setSelected(false);
        }
        holder.name.setText(current.name);
        holder.name.setTextColor(holder.nameColors);//a recycled row may have shown an unreadable entry
        // The pattern renders day.month.year-hour.minute.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm");
        String strdate = context.getString(R.string.changed);
        strdate += " " + sdf.format(current.changeTime);
        holder.laDate.setText(strdate);
        // Creation time is optional; clearing the text keeps a recycled row from showing another
        // entry's date.
        if(current.createTime != null)
        {
            strdate = context.getString(R.string.created);
            strdate += " " + sdf.format(current.createTime);
            holder.crDate.setText(strdate);
        }
        else
            holder.crDate.setText("");
        String sz = Formatter.formatShortFileSize(context,current.size);
        holder.size.setText(sz);
        // Directories never get a checkbox, so they can be opened but not queued; unreadable files
        // are greyed and lose their checkbox as well.
        if(current.dir)
        {
            holder.cb.setVisibility(View.GONE);
            if(!current.canRead)
            {
                holder.name.setTextColor(Color.GRAY);
                holder.img.setImageResource(R.drawable.folder_lock_48);
            }
            else
                holder.img.setImageResource(R.drawable.folder_48);
        }
        else
        {
            if(!current.canRead)
            {
                holder.name.setTextColor(Color.GRAY);
                holder.cb.setVisibility(View.GONE);
            }
            else
                holder.cb.setVisibility(View.VISIBLE);
            String mime;
            mime = getMimeType(current.file.getPath());
            // getMimeType yields null for a missing or unknown extension, and such files get the
            // generic icon.
            if(mime == null)
                holder.img.setImageResource(R.drawable.file_fat_48);
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // The top-level type is the text before the slash, e.g. "video/mp4" gives "video".
                String type = mime.substring(0,mime.indexOf("/"));
                if(type.equals("image"))
                {
                    holder.img.setImageResource(R.drawable.file_fat_48);
                    holder.path = current.file.getPath();
                    // imgType tells ImgThread how to load the preview: NEED_IMG_TUMB or
                    // NEED_VIDEO_TUMB on API 29+, NEED_IMG or NEED_VIDEO below.
                    holder.imgType = sharedclasses.NEED_IMG_TUMB;
                    holder.needImg = true;
                }
                else if(type.equals("video"))
                {
                    holder.img.setImageResource(R.drawable.file_movie_48);
                    holder.path = current.file.getPath();
                    holder.imgType = sharedclasses.NEED_VIDEO_TUMB;
                    holder.needImg = true;
                }
                else
                {
                    // ContentResolver.getTypeInfo exists from API 29 on, hence this branch only on
                    // Q and newer; the system icon is preferred and getImgByType is the fallback
                    // when it has none.
                    ContentResolver.MimeTypeInfo ti = cr.getTypeInfo(mime);
                    Icon icon = ti.getIcon();
                    if(icon != null)
                        holder.img.setImageIcon(icon);
                    else
                        holder.img.setImageResource(getImgByType(mime));
                }
            }
            else
            {
                String type = mime.substring(0,mime.indexOf("/"));
                if(type.equals("image"))
                {
                    holder.img.setImageResource(R.drawable.file_fat_48);
                    holder.path = current.file.getPath();
                    holder.needImg = true;
                    holder.imgType = sharedclasses.NEED_IMG;
                }
                else if(type.equals("video"))
                {
                    holder.img.setImageResource(R.drawable.file_movie_48);
                    holder.path = current.file.getPath();
                    holder.needImg = true;
                    holder.imgType = sharedclasses.NEED_VIDEO;
                }
                else
                    holder.img.setImageResource(getImgByType(mime));
            }
        }
    }

    @Override
    public void onViewAttachedToWindow (@NonNull ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        // Preview requests follow visibility: only holders flagged during binding are handed to
        // ImgThread, and only once they are on screen.
        if(imthr != null && holder.needImg)
            imthr.needIcon(holder,holder.path,holder.imgType);
    }

    @Override
    public void onViewDetachedFromWindow (@NonNull ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Mirrors the attach step so every holder given to needIcon is passed to remMess when it
        // leaves the window.
        if(imthr != null && holder.needImg)
            imthr.remMess(holder);
    }

    @Override
    public int getItemCount ()
    {
        return files.size();
    }

    interface OnFileClickListener
    {
        void onFileClick (int position);
    }

    /**
     * getFileExtensionFromUrl returns an empty string when the path has no extension, and the
     * singleton map then returns null, as it does for any extension it does not know.
     */
    public String getMimeType (String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Maps a MIME type to a bundled icon by its top-level type, e.g. "audio/mpeg" picks
     * file_music_48. Unmatched types keep file_fat_48, and a null type or one without a slash
     * throws inside the try, which is caught so the default is returned.
     */
    public int getImgByType (String type)
    {
        int res = R.drawable.file_fat_48;
        try
        {
            String ctype = type.substring(0,type.indexOf("/"));
            switch(ctype)
            {
                case "text":
                    res = R.drawable.file_fat_gray_48;
                    break;
                case "audio":
                    res = R.drawable.file_music_48;
                    break;
                case "video":
                    res = R.drawable.file_movie_48;
                    break;
                case "application":
                    res = R.drawable.file_bin_48;
                    break;
            }
        } catch(Exception ignored)
        {

        }

        return res;
    }

    private void requestTumbinail (ViewHolder vh,String path)
    {
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView name,size,crDate,laDate;

        /**
         * dir is read by the row click listener to decide whether a TV click also toggles the
         * checkbox.
         */
        Boolean dir;
        File file;
        ImageView img;
        CheckBox cb;
        Boolean needImg;
        String path;
        int imgType;
        /**
         * The name view's original colors are captured once so binding can undo the gray applied
         * to unreadable entries.
         */
        ColorStateList nameColors;
        public ViewHolder (@NonNull View view)
        {
            super(view);
            name = view.findViewById(R.id.textViewFn);
            nameColors = name.getTextColors();
            size = view.findViewById(R.id.textViewSz);
            crDate = view.findViewById(R.id.textViewCr);
            laDate = view.findViewById(R.id.textViewCh);
            img = view.findViewById(R.id.imViewFile);
            cb = view.findViewById(R.id.chb);
            needImg = false;
        }
    }
}
