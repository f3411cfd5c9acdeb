/*
 * Shows four fixed start-screen categories in a RecyclerView: images, videos, audio and files,
 * each as a label with its icon. The list and getImage use the same indices 0 to 3, so the
 * position a tap passes to OnClickListener identifies the category directly.
 */
package com.tallanor.fitra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StartAdapter extends RecyclerView.Adapter<StartAdapter.ViewHolder> {
    Context  cont;
    ArrayList<String> list;
    MainActivity ma;
    private final OnClickListener clickListener;

    public StartAdapter(Context cont, OnClickListener clickListener) {
        this.cont=cont;
        // Entries are added at explicit indices 0 to 3, which match the cases in getImage.
        list=new ArrayList<>(4);
        list.add(0,this.cont.getString(R.string.images));
        list.add(1,this.cont.getString(R.string.videos));
        list.add(2,this.cont.getString(R.string.audios));
        list.add(3,this.cont.getString(R.string.files));
        this.clickListener = clickListener;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        ma=(MainActivity) cont;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v ;
         v = LayoutInflater.from(cont).inflate(R.layout.start_layout, parent, false);

        final ViewHolder retview = new ViewHolder(v);
        retview.itemView.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                // The position is read when the click happens because holders are reused; clicks
                // during removal (NO_POSITION) are ignored.
                int pos=retview.getAdapterPosition();
                if(pos!=RecyclerView.NO_POSITION){
                    clickListener.onClick(pos);
                }
            }
        });



        return retview;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cleared on every bind; this adapter never puts text in the description.
        holder.descr.setText("");
        holder.cont.setText(list.get(position));
        holder.img.setImageResource(getImage(position));


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView cont;
        TextView descr;
        ImageView img;

        public ViewHolder(View v) {
            super(v);
            cont =v.findViewById(R.id.textViewCont);
            descr=v.findViewById(R.id.textViewDescr);
            img=v.findViewById(R.id.imageViewCont);
            // Remote or keyboard focus can reach rows, while taps in touch mode click directly.
            v.setFocusable(true);
            v.setFocusableInTouchMode(false);
        }
    }
    interface OnClickListener{
        void onClick(int pos);
    }
    /**
     * Maps a category index to its drawable. Any index outside 0 to 3 returns 0, which is not a
     * valid resource ID.
     */
    public int getImage(int i) {
        int resId=0;
        switch(i){
            case 0:
                resId=R.drawable.images;
                break;
            case 1:
                resId=R.drawable.videos;
                break;
            case 2:
                resId=R.drawable.audios;
                break;
            case 3:
                resId=R.drawable.files;
                break;
        }
        return resId;
    }
}
