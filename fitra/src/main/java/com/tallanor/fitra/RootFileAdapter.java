/*
 * Shows a list of storage roots in a RecyclerView, one row per MainActivity.RootInf entry, and
 * picks a TV or a standard row layout from the activity's startOnTV flag. A click on a row becomes
 * that row's adapter position and goes to the OnRootClickListener given to the constructor.
 * Binding greys out roots that cannot be read and fills the total and free-space labels. The
 * constructor stores the list itself, so the owner has to call the notify methods after changing
 * it.
 */
package com.tallanor.fitra;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RootFileAdapter extends RecyclerView.Adapter<RootFileAdapter.ViewHolder> {
    Context  context;
    ArrayList<MainActivity.RootInf> roots;
    MainActivity ma;
    private final OnRootClickListener clickListener;

    public RootFileAdapter(ArrayList<MainActivity.RootInf> roots, Context context, OnRootClickListener clickListener) {
        this.context=context;
        this.roots=roots;
        this.clickListener = clickListener;
        // The context must be a MainActivity, or this cast throws ClassCastException; the
        // activity's startOnTV flag is read each time a row is created.
        ma=(MainActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(ma.startOnTV){
            v = LayoutInflater.from(context).inflate(R.layout.storage_layout_lb, parent, false);
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.storage_layout, parent, false);
        }
        ViewHolder retview = new ViewHolder(v);
        retview.itemView.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is built,
                // because a recycled holder is rebound to other rows. NO_POSITION appears while a
                // row is being removed or the data waits for a layout pass, and such clicks are
                // dropped.
                int pos=retview.getAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION){
                    clickListener.onRootClick(pos);
                }
            }          
        });

        return retview;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.root=roots.get(position);
        holder.name.setText(holder.root.name);
        if(!holder.root.canRead){
            holder.name.setTextColor(Color.GRAY);
            holder.img.setImageResource(R.drawable.folder_lock_48);
        }else{
            // Restores the colors captured when the holder was built, because a recycled holder
            // may still have the gray set for an unreadable root.
            holder.name.setTextColor(holder.nameColors);
            holder.img.setImageResource(R.drawable.folder_48);
        }
        // If both the size and the free space are zero, capacity is taken as unknown and both size
        // labels are left empty.
        if(holder.root.size!=0||holder.root.freeSpace!=0){
            // formatShortFileSize gives a short readable size, for example about 1.5 MB for
            // 1,500,000 bytes, and the "total" label goes in front.
            String strVal=context.getString(R.string.total)+" "+Formatter.formatShortFileSize(context,holder.root.size);
            holder.size.setText(strVal);
            strVal=context.getString(R.string.free)+" "+Formatter.formatShortFileSize(context,holder.root.freeSpace);
            holder.frsp.setText(strVal);
        }else{
            holder.size.setText("");
            holder.frsp.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return roots.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        TextView frsp;
        ImageView img;
        MainActivity.RootInf root;
        ColorStateList nameColors;

        public ViewHolder(View v) {
            super(v);
            name=v.findViewById(R.id.textViewStorage);
            // Captured before any bind changes the color, so onBindViewHolder can reset a row that
            // was gray before.
            nameColors=name.getTextColors();
            size=v.findViewById(R.id.textViewStSz);
            frsp=v.findViewById(R.id.textViewFrSp);
            img=v.findViewById(R.id.imageViewStor);
            // Rows take focus only outside touch mode, so remote or D-pad navigation can select
            // them while a touch tap still clicks without focusing first.
            v.setFocusable(true);
            v.setFocusableInTouchMode(false);
        }
    }
    /**
     * Callback for row clicks; pos indexes the roots list the adapter was built with.
     */
    interface OnRootClickListener{
        void onRootClick(int pos);
    }
}
