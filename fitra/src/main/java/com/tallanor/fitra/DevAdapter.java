/*
 * Shows the discovered network devices from a shared DevId list as RecyclerView rows, each with
 * model, IP, MAC and a type icon. The Context must be a MainActivity, whose startOnTV flag picks
 * the TV layout and makes rows focusable for remote navigation. A row tap reports its adapter
 * position to the OnClickListener and marks the row selected, while binding re-marks the row whose
 * MAC matches FiTraService.targid, so the selection survives recycling.
 */
package com.tallanor.fitra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenlanix.sharedclasses;

import java.util.ArrayList;

public class DevAdapter extends RecyclerView.Adapter<DevAdapter.ViewHolder>
{

    private final Context cont;
    private final ArrayList<sharedclasses.DevId> devList;
    private final OnClickListener clickListener;
    MainActivity ma;

    public DevAdapter (Context cont,ArrayList<sharedclasses.DevId> devlist,OnClickListener clickListener)
    {
        this.cont = cont;
        this.devList = devlist;
        this.clickListener = clickListener;
        // The cast throws ClassCastException for any other kind of Context.
        ma = (MainActivity)cont;
    }

    @Override
    public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent,int viewType)
    {
        View view;
        if(ma.startOnTV)
            view = LayoutInflater.from(cont).inflate(R.layout.dev_layout_lb,parent,false);
        else
            view = LayoutInflater.from(cont).inflate(R.layout.dev_layout,parent,false);
        ViewHolder retview = new ViewHolder(view);
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The position is read at click time rather than captured at creation because a
                // holder is reused for different rows; NO_POSITION means the row is being removed
                // or is not laid out yet.
                int clicked = retview.getAdapterPosition();
                if(clicked != RecyclerView.NO_POSITION)
                {
                    clickListener.onDevClick(clicked);
                    retview.itemView.setSelected(true);
                }
            }
        };
        retview.itemView.setOnClickListener(listener);
        if(ma.startOnTV)
        {
            retview.itemView.setFocusable(true);
            retview.itemView.setFocusableInTouchMode(true);
        }
        retview.itemView.setBackgroundResource(R.drawable.selectable);
        return retview;
    }

    @Override
    public void onBindViewHolder (@NonNull ViewHolder holder,int position)
    {
        sharedclasses.DevId id = devList.get(position);
        int devimg = CustomUtils.getImgRes(id);
        // Only positive resource ids are applied; with zero or less the ImageView keeps whatever
        // drawable it already had.
        if(devimg > 0)
            holder.img.setImageResource(devimg);

        holder.name.setText(id.devModel);
        holder.ipstr.setText("ip " + id.ipStr);
        holder.macstr.setText("mac " + id.macStr);
        // Selection is set both ways here, so a recycled row that was selected for another device
        // is cleared.
        holder.itemView.setSelected(id.mac == FiTraService.targid.mac);
    }

    @Override
    public int getItemCount ()
    {
        return devList.size();
    }

    interface OnClickListener
    {
        void onDevClick (int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView ipstr,macstr,name;
        ImageView img;
        public ViewHolder (View view)
        {
            super(view);
            img = view.findViewById(R.id.devTypeImg);
            name = view.findViewById(R.id.name_text);
            ipstr = view.findViewById(R.id.ip_text);
            macstr = view.findViewById(R.id.mac_text);

        }
    }
}
