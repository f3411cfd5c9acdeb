/*
 * Hosts the device list screen: on each onStart it registers itself with MainActivity, builds a
 * DevAdapter over the shared MainActivity.clients list and publishes it in MainActivity.dadapter,
 * which onStop clears again. Tapping a row goes through onDevViewClick, which moves the visible
 * selection, stores the chosen device in FiTraService.targid and then calls
 * MainActivity.fabEnable. The second button navigates to the content screen through the navigation
 * graph.
 */
package com.tallanor.fitra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallanor.fitra.databinding.FragmentDevBinding;

public class DevFragment extends Fragment
{

    /**
     * Valid only between onCreateView and onDestroyView; it is null outside that span.
     */
    private FragmentDevBinding binding;
    public Context context;
    public DevAdapter adapter;
    MainActivity ma;
    public RecyclerView devview;

    @Override
    public View onCreateView (
            LayoutInflater inflater,ViewGroup container,
            Bundle savedInstanceState
                             )
    {

        context = getContext();
        binding = FragmentDevBinding.inflate(inflater,container,false);
        return binding.getRoot();

    }

    public void onViewCreated (@NonNull View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        binding.buttonSecond.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                NavHostFragment.findNavController(DevFragment.this)
                        .navigate(R.id.action_DevFragment_to_ContFragment);
            }
        });
    }

    public void onStart ()
    {
        super.onStart();
        ma = (MainActivity)getActivity();
        ma.fragment = this;
        // Set on every start so MainActivity holds the action leading to the settings screen for
        // as long as this fragment is the visible one.
        ma.actionId = R.id.action_DevFragment_to_SettingsFragment;
        if(ma.startOnTV)
        {
            Button b = ma.findViewById(R.id.button_second);
            b.setVisibility(View.GONE);
            ma.findViewById(R.id.btndivviewd).setVisibility(View.GONE);
        }
        RecyclerView.LayoutManager lm = new LinearLayoutManager(context);
        // devView is looked up through the activity, so the fragment's view must already be
        // attached; a fresh adapter is made on every start and always wraps the current
        // MainActivity.clients list.
        devview = getActivity().findViewById(R.id.devView);
        devview.setLayoutManager(lm);
        DevAdapter.OnClickListener listener = new DevAdapter.OnClickListener()
        {
            @Override
            public void onDevClick (int position)
            {
                onDevViewClick(position);
            }
        };
        adapter = new DevAdapter(context,MainActivity.clients,listener);
        devview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Other code can reach the live adapter through this static while the fragment is started;
        // after onStop it is null.
        MainActivity.dadapter = adapter;
    }

    @Override
    public void onDestroyView ()
    {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onStop ()
    {
        super.onStop();
        MainActivity.dadapter = null;
    }

    public void onDevViewClick (int position)
    {
        // indexOf compares with equals; when the target is not in the list currdev is -1 and no
        // row is cleared, and tapping the row that is already selected skips the clear so it stays
        // highlighted.
        int currdev = MainActivity.clients.indexOf(FiTraService.targid);
        if(currdev > -1 && currdev != position)
        {
            // the previously selected row may be scrolled off screen and have no holder
            RecyclerView.ViewHolder holder = devview.findViewHolderForAdapterPosition(currdev);
            if(holder != null)
                holder.itemView.setSelected(false);
        }
        FiTraService.targid = MainActivity.clients.get(position);
        ma.fabEnable();
    }
}
