/*
 * Shows Book objects in a RecyclerView, with each row's icon chosen by micon, and opens chat_2
 * when a row is tapped. onBindViewHolder reads the title, count and type from the book at the
 * row's position. The click handler marks that book with flag 1. It inserts the book into the
 * local database when its server id is not yet in t_grotte, updates it otherwise, and then starts
 * chat_2 with its fields. Only the constructor taking a Book list sets books, and both binding and
 * counting read books.
 */
package chat.app.magrotte;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import streetview.chat_2;

public class RecyclerforWeb extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> mItemList;
    private List<String> mcount;
    private List<String> mcur;
    private List<String> icon2;
    private List<Book>books;
    static Context context;
    private List<Drawable>micon;
    public static JCGSQLiteHelper db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
    /**
     * Keeps the parallel lists and logs their sizes, so each list must be non-null. books stays
     * null, so getItemCount returns 0 and no row is bound.
     */
    public RecyclerforWeb(List<String> itemList, List<String> count, List<String> cur, List<Drawable> icon,List<String> icon2) {

        this.mItemList = itemList;
        this.mcount=count;

        this.mcur=cur;
        this.micon=icon;
        this.icon2=icon2;
        Log.e("valeur of","isssssssss "+itemList.size()+" "+count.size()+" "+cur.size()+" "+icon.size());
    }

    public RecyclerforWeb(List<Book> itemList)
    {
        books = itemList; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item, viewGroup, false);
        // The static context is the application context, hence FLAG_ACTIVITY_NEW_TASK when chat_2
        // is started.
        context = AppData.getAppContext();
        v.setOnClickListener(new MyOnClickListener());
        return RecyclerItemViewHolder.newInstance(v);
    }

    class MyOnClickListener implements View.OnClickListener{

        public void onClick(View v) {
            // The tapped row's position in MainActivity.positionList indexes books directly.
            int itemPosition = MainActivity.positionList.getChildPosition(v);
            Book book = books.get(itemPosition);
            book.setFlag(1);
            // Inserts the book when no t_grotte row has its serverid yet and updates the stored
            // row otherwise. A book first seen here is saved on its first tap and updated on later
            // taps.
            if(!JCGSQLiteHelper.getHelper(context).CheckIsDataAlreadyInDBorNot("t_grotte","serverid",book.getServerId()))
                JCGSQLiteHelper.getHelper(context).createBook(book);
            else
                JCGSQLiteHelper.getHelper(context).updateBook(book);
            Intent intent = new Intent(context, chat_2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", book.getServerId());
            intent.putExtra("type", book.getType());
            intent.putExtra("n", book.getNews());
            intent.putExtra("h", book.getHistory());
            intent.putExtra("nom",book.getTitle());
            intent.putExtra("isphone", book.getisphone());
            context.startActivity(intent);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        final RecyclerItemViewHolder holder = (RecyclerItemViewHolder)viewHolder;
        String item = books.get(position).getTitle();
        // The count becomes text by concatenation, e.g. 7 becomes "7". The type fills the third
        // text view.
        String count ="" + books.get(position).getCount();
        String type=books.get(position).getType();


        String id=books.get(position).getServerId();
        // micon runs on the main thread during bind and may decode a file. R.drawable.ic_person is
        // used by setItem only when the Drawable is null.
        holder.setItem(item,count,type,micon(books.get(position)),R.drawable.ic_person);

    }


    /**
     * Uses the saved thumbnail "thum_<serverId>.jpg" when it is at least 1 KB. Otherwise picks a
     * default image by type. A null type falls through to Var.personIcon, and an empty type gets Var.emptyTypeIcon.
     */
    Drawable micon(Book selectedBook){
        String type = selectedBook.getType();
        RoundImage icon = Var.personIcon;

            // Called before the file is checked. The thumbnail path below is built from the same
            // server id.
            Var.getSavePimg(selectedBook.getServerId(), "photos");
            File file = new File(AppData.getAppContext().getFilesDir(), "thum_"+selectedBook.getServerId()+".jpg");
            // Integer division by 1024 gives whole kilobytes. A 1023-byte or missing file counts
            // as 0 and falls to the type icons, while 2048 bytes gives 2.
            int file_size = Integer.parseInt(String.valueOf(file.length()/1024));
            if(file_size>0) {
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves width and height, a quarter of the pixels, e.g. a
                    // 400x400 image decodes to 200x200.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);

                    // icon changes only after RoundImage is built, so a NullPointerException
                    // caught below leaves Var.personIcon.
                    icon = new RoundImage(bitmap);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {

                // Types are compared ignoring case, so Chat and CHAT both match chat.
                if ("info".equalsIgnoreCase(type)) {
                    icon = Var.infoIcon;

                } else if ("chat".equalsIgnoreCase(type)) {
                    // getisphone() == 1 selects Var.personIcon instead of Var.groupIcon.
                    if (selectedBook.getisphone() == 1)
                        icon = Var.personIcon;
                    else
                        icon = Var.groupIcon;
                } else if ("deals".equalsIgnoreCase(type)) {
                    icon = Var.dealsIcon;


                }else if ("debate".equalsIgnoreCase(type)) {
                    icon = Var.debateIcon;


                } else if ("".equals(type)) {
                    icon = Var.emptyTypeIcon;
                } else {
                    icon = Var.personIcon;
                }




            }



        return icon;

    }

    @Override
    public int getItemCount() {
        // Counts books, which the list constructor leaves null.
        return books == null ? 0 : books.size();

    }

}
