package streetview;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import chat.app.magrotte.R;

import java.util.ArrayList;

import model.ChatMessage;

/**
 * Action mode of the chat screen while messages are selected. Forward hands the selected messages
 * to Fetch_all (from "share_message"), which sends them into the chat picked there. Ending the mode
 * clears the selection.
 */
public class ActionModeCallback implements ActionMode.Callback {
    private static final int FORWARD = 1;
    /** The first selected message while the mode is on; the comments page shows it. */
    public static ChatMessage chatMessage;
    /** The messages being forwarded. */
    private static ArrayList<ChatMessage> items = new ArrayList<>();
    private final chat_2 activity;

    public ActionModeCallback(chat_2 activity) {
        this.activity = activity;
    }

    /**
     * The messages chosen for forwarding, in list order.
     */
    public static ArrayList<ChatMessage> getItems() {
        return items;
    }

    /**
     * The messages selected in the chat list now, in list order.
     */
    private static ArrayList<ChatMessage> selected() {
        ArrayList<ChatMessage> list = new ArrayList<>();
        SparseBooleanArray ids = chat_2.listAdapter.getSelectedIds();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i)) {
                list.add((ChatMessage) chat_2.listAdapter.getItem(ids.keyAt(i)));
            }
        }
        return list;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, FORWARD, Menu.NONE, R.string.screen_forward)
                .setIcon(android.R.drawable.ic_menu_send)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        ArrayList<ChatMessage> list = selected();
        chatMessage = list.isEmpty() ? null : list.get(0);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == FORWARD) {
            items = selected();
            Intent forward = new Intent(activity, Fetch_all.class);
            forward.putExtra("from", "share_message");
            activity.startActivity(forward);
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        chat_2.listAdapter.removeSelection();
        chat_2.mActionMode = null;
        chatMessage = null;
    }
}
