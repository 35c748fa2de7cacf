/*
 * Wires the network-failure banner in a root view to a NetFailClickListener and keeps the hosting
 * fragment for that listener.
 */
package app.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvovan.rainbowchat.R;

public class NetFailHolder {
    /**
     * Package-visible so NetFailClickListener can start the Settings activity from this fragment.
     */
    Fragment fragment = null;
    private View rootView = null;
    private ViewGroup netFailLayout = null;
    private TextView textView = null;

    public NetFailHolder(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;

        // bindViews must come first because the listener is attached to netFailLayout.
        this.bindViews();

        this.bindClickListener();

        this.refresh();
    }

    private void bindClickListener() {
        this.netFailLayout.setOnClickListener(new NetFailClickListener(this));
    }

    private void bindViews() {
        this.netFailLayout = rootView.findViewById(R.id.main_alarms_list_netFaildRL);
        this.textView = rootView.findViewById(R.id.textView2);
    }

    public void refresh() {
    }
}
