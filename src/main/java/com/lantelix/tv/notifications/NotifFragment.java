/*
 * Hosts the notifications screen: a list backed by Notification_Adapter and a button that opens
 * the chat inbox. The list starts empty, and the no-data layout is made visible as soon as the
 * view is created. Tapping a row does nothing. The inbox button replaces this fragment with
 * MyChatsListFragment and puts the change on the back stack.
 */
package com.lantelix.tv.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.tv.R;
import com.lantelix.tv.homePages.FragmentOnBack.RootFragment;
import com.lantelix.tv.myMessages.MyChatsListFragment;

import java.util.ArrayList;

public class NotifFragment extends RootFragment implements View.OnClickListener {
    public NotifFragment() {
    }

    View rootView;
    Context context;
    ArrayList<NotificationItem> notifications;
    RecyclerView recyclerView;
    Notification_Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_notif, container, false);

        context = getContext();
        // The adapter keeps this same list object, so it shows whatever is added here after the
        // adapter is notified.
        notifications = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recylerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that changes to the items do not change its own size.
        recyclerView.setHasFixedSize(true);
        adapter = new Notification_Adapter(context, notifications, new Notification_Adapter.OnNotificationClickListener() {
            @Override
            public void onItemClick(View view, int position, NotificationItem item) {

            }
        });
        recyclerView.setAdapter(adapter);
        // Shown whatever the list holds.
        rootView.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.inbox_btn).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void openInbox() {

        // Static fields live on the class, so these values stay set for every later
        // MyChatsListFragment instance until something overwrites them.
        MyChatsListFragment.eventLabel = "NotifFragment";
        MyChatsListFragment.pendingQuery="notify";
        MyChatsListFragment nextFrag = new MyChatsListFragment();
        FragmentTransaction fragmentTransaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit.
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
        // Lets Back undo the replace and return to this screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.MainMenuFragment, nextFrag)
                .commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.inbox_btn:
                openInbox();
                break;
        }
    }

}
