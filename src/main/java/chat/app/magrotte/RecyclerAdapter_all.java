/*
 * Shows contacts or chats in a RecyclerView and, when a row is tapped, opens chat_2 for that row's
 * book. The intent extras depend on how the list was reached, read from Fetch_all.from:
 * share_group, share_message, file and sos each build their own intent. After any tap, the hosting
 * Activity is finished. Row positions map to database ids through Fetch_all.bookIds, and books are
 * read and written through JCGSQLiteHelper. The adapter also keeps a set of selected positions and
 * a static selected_position that marks one highlighted row.
 */
package chat.app.magrotte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.ChatMessage;

import splinter.Book;
import splinter.JCGSQLiteHelper;

import streetview.ActionModeCallback;
import streetview.Fetch_all;
import streetview.chat_2;

public class RecyclerAdapter_all extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> mItemList;
    private List<String> mcount;
    private List<String> mcur;
    private List<Book>books;
    private List<Drawable>micon;
    /**
     * Holds only selected positions. selectView stores true or deletes the key and never stores
     * false, so size() is the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    public static JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
    static Context context;
    View  view;
    public int clic=0;
    boolean vrai=true;
    /**
     * Static, so every instance shares the highlighted row. It starts at 0, so the first row is
     * drawn selected before any tap.
     */
    public  static int selected_position = 0;
    public static SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Filled from ActionModeCallback.getItems() when the list was reached to share messages.
     */
    public static ArrayList<ChatMessage> Messages;
    public void toggleSelection(int position) {
        // Flips one row, e.g. an unselected position 2 becomes selected, and a second call removes
        // it again.
        selectView(position, !mSelectedItemsIds.get(position));
    }
    public void removeSelection() {
        // A fresh array drops every selection, and notifyDataSetChanged then rebinds all rows.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
    /**
     * Sets only books, so mItemList stays null and getItemCount returns 0. The context goes into
     * the static field. A row tap later casts it to Activity and finishes it, so it must be an
     * Activity.
     */
    public RecyclerAdapter_all(ArrayList<Book> books,Context cont) {
        context=cont;
        this.books= books;
    }
    class ViewHolder
    {

        private LinearLayout cover;
    }
    public RecyclerAdapter_all(List<String> itemList, List<String> count, List<String> cur, List<Drawable> icon,Context cont) {

        this.mItemList = itemList;
        this.mcount=count;

        this.mcur=cur;
        this.micon=icon;
        // cont is cast to Activity and finished in the row click handler, so it must be an
        // Activity.
        context=cont;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The last inflated view is kept in view, and MyOnClickListener searches it for the cover
        // layout.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item, viewGroup, false);
        view.setOnClickListener(new RecyclerAdapter_all.MyOnClickListener());


        return RecyclerItemViewHolder.newInstance(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,  final int position) {
        RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
        String item = mItemList.get(position);
        String count = mcount.get(position);



        String cur=mcur.get(position);
        holder.setItem(item,count,cur,micon.get(position),R.drawable.ic_person);
        // Only the row equal to selected_position is drawn selected.
        viewHolder.itemView.setSelected(selected_position == position);
        // This listener replaces the one set in onCreateViewHolder, because itemView is the same
        // view passed to newInstance. position is captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                notifyItemChanged(position);
                // The tapped row becomes selected_position and is rebound, so setSelected shows
                // it.
                selected_position = position;
                notifyItemChanged(selected_position);
                // Fetch_all.bookIds maps the row position to the database id.
                int bookId = Fetch_all.bookIds.get(position);
                final Book book = JCGSQLiteHelper.getHelper(context).readBook(bookId);
                // String.matches must match the whole string, and these patterns have no special
                // characters, so each test is an exact comparison. If none matches, no intent
                // starts, yet the Activity is still finished afterwards.
                if(Fetch_all.from.matches("share_group")){

                    // The save runs on a background thread, and the intent below is started
                    // without waiting for it.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            book.setFlag(1);
                            JCGSQLiteHelper.getHelper(context).updateBook(book);
                            return null;
                        }
                    }.execute();
                    Intent intent = new Intent(context, chat_2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("id", book.getServerId());
                    intent.putExtra("type", book.getType());
                    intent.putExtra("n", book.getNews());
                    intent.putExtra("h", book.getHistory());
                    intent.putExtra("nom",book.getTitle());
                    intent.putExtra("signed", "fetch_all");
                    intent.putExtra("from", Fetch_all.from);
                    intent.putExtra("goupid", Fetch_all.message);
                    context.startActivity(intent);

                }
                else if(Fetch_all.from.matches("share_message")){
                   // The messages to share are copied into the static Messages before chat_2
                   // starts, and each one's type is logged.
                   Messages= ActionModeCallback.getItems();
                    for(int i=0;i<Messages.size();i++)
                    Log.e("your id","chatid "+i+" "+Messages.get(i).getMessageType());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Here the book is saved without setting its flag, unlike in the
                            // share_group branch.
                            JCGSQLiteHelper.getHelper(AppData.getAppContext()).updateBook(book);

                            return null;
                        }
                    }.execute();




                    Intent intent = new Intent(AppData.getAppContext(), chat_2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("id", book.getServerId());
                    intent.putExtra("type", book.getType());
                    intent.putExtra("n", book.getNews());
                    intent.putExtra("h", book.getHistory());
                    intent.putExtra("nom",book.getTitle());
                    intent.putExtra("signed", "fetch_all");
                    intent.putExtra("from", "share_message");
                    context.startActivity(intent);

                }
                else if(Fetch_all.from.matches("file")){

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JCGSQLiteHelper.getHelper(AppData.getAppContext()).updateBook(book);

                            return null;
                        }
                    }.execute();
                    Intent intent = new Intent(AppData.getAppContext(), chat_2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("id", book.getServerId());
                    intent.putExtra("type", book.getType());
                    intent.putExtra("n", book.getNews());
                    intent.putExtra("h", book.getHistory());
                    intent.putExtra("nom",book.getTitle());
                    intent.putExtra("signed", "fetch_all");
                    intent.putExtra("from", "uri");
                    // The shared file travels as the string form of Fetch_all.fileUri, with from
                    // set to uri.
                    intent.putExtra("uri",Fetch_all.fileUri.toString());
                    context.startActivity(intent);
                }
                else if(Fetch_all.from.matches("sos")){

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JCGSQLiteHelper.getHelper(AppData.getAppContext()).updateBook(book);

                            return null;
                        }
                    }.execute();




                    Intent intent = new Intent(AppData.getAppContext(), chat_2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("id", book.getServerId());
                    intent.putExtra("type", book.getType());
                    intent.putExtra("n", book.getNews());
                    intent.putExtra("h", book.getHistory());
                    intent.putExtra("nom",book.getTitle());
                    intent.putExtra("signed", "fetch_all");
                    intent.putExtra("from", "sos");
                    context.startActivity(intent);
                }
               ((Activity) context).finish();


            }
        });


    }

    class MyOnClickListener implements View.OnClickListener{

        public void onClick(View v) {

            // When clic is 1, share_menu is inflated into Fetch_all.mMenu on each click.
            if(clic==1) {
                Fetch_all.inflater.inflate(R.menu.share_menu, Fetch_all.mMenu);
            }
            // The position is looked up in Fetch_all.v and mapped through Fetch_all.bookIds to a
            // database id.
            int itemPosition = Fetch_all.v.getChildPosition(v);
            int bookId = Fetch_all.bookIds.get(itemPosition);
            Book book = JCGSQLiteHelper.getHelper(context).readBook(bookId);
            // Flag 1 is saved before the intent is built.
            book.setFlag(1);
            JCGSQLiteHelper.getHelper(context).updateBook(book);
            Intent intent = new Intent(context, chat_2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            intent.putExtra("id", book.getServerId());
            intent.putExtra("type", book.getType());
            intent.putExtra("n", book.getNews());
            intent.putExtra("h", book.getHistory());
            intent.putExtra("nom",book.getTitle());
            intent.putExtra("isphone", book.getisphone());


            RecyclerAdapter_all.ViewHolder holder = new RecyclerAdapter_all.ViewHolder();


            // view is the last view inflated by onCreateViewHolder, which need not be v.
            holder.cover = view.findViewById(R.id.cover);

            // The title is empty for clic 0 and otherwise shows the number, e.g. clic 3 shows 3.
            if(clic==0){

                Fetch_all.actionBar.setTitle("");}
            else
                Fetch_all.actionBar.setTitle(clic+"");



        }
    }


    @Override
    public int getItemCount() {
        // Counts mItemList. mcount, mcur and micon are read at the same position, so they must be
        // no shorter.
        return mItemList == null ? 0 : mItemList.size();

    }

}
