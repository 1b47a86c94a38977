/*
 * Binds a list of Book objects to grid cells built in code: onCreateViewHolder makes a fixed-width
 * column with a 56dp picture over a one-line title, and onBindViewHolder fills it from the book at
 * that position. The picture comes from a saved thumbnail file when that file has content, and
 * otherwise from typeDrawable's resource for the book's type. Both are cut to a circle by
 * CircleTransform through Picasso. The click listener set at bind time starts chat_2 with the
 * book's fields as extras. The list is kept by reference, not copied, so changes to it show only
 * after the adapter is notified.
 */
package chat.app.magrotte;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import customview.CircleTransform;

import dorlarix.AndroidUtilities;

import java.io.File;
import java.util.List;

import splinter.Book;

import streetview.chat_2;

/**
 * Suggestion grid of the feed (Infos, sugestion_grid): one cell per book, showing its round
 * picture and its title. A tap opens that book's chat. The cells are built in code.
 * Without a context, views and intents use the grid's own context.
 */
public class PVA extends RecyclerView.Adapter<PVA.ViewHolder> {
    /**
     * Kept as given; a null list counts as empty in getItemCount, so binding is never asked for a
     * position in it.
     */
    List<Book> books;
    Context context;

    public PVA(List<Book> books, Context context) {
        this.books = books;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = context != null ? context : parent.getContext();
        LinearLayout cell = new LinearLayout(ctx);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        // 80dp wide with 4dp padding on each side leaves 72dp for the title: at density 2 the cell
        // is 160px, and the text is ellipsized past 144px.
        cell.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(80), ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView picture = new ImageView(ctx);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fixed square box; CircleTransform always yields a square bitmap, so CENTER_CROP scales
        // it to fit without cutting anything off.
        cell.addView(picture, new LinearLayout.LayoutParams(AndroidUtilities.dp(56), AndroidUtilities.dp(56)));

        TextView title = new TextView(ctx);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The holder keeps both child views so binding needs no view lookups.
        return new ViewHolder(cell, picture, title);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Book book = books.get(position);
        holder.title.setText(book.getTitle());

        // The thumbnail saved as thum_<serverid>.jpg in the files directory, as the chat lists
        // use; otherwise the picture of the book's type.
        File file = new File(AppData.getAppContext().getFilesDir(), "thum_" + book.getServerId() + ".jpg");
        // File.length returns 0 for a missing file as well as for an empty one, so both cases fall
        // back to the type picture.
        if (file.length() > 0) {
            Picasso.get().load(file).transform(new CircleTransform()).into(holder.picture);
        } else {
            Picasso.get().load(typeDrawable(book.getType())).transform(new CircleTransform()).into(holder.picture);
        }

        // Set again on each bind, so a recycled cell opens the book it now shows, not the one it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = context != null ? context : v.getContext();
                Intent intent = new Intent(ctx, chat_2.class);
                // NEW_TASK lets startActivity work when ctx is not an Activity, as with an
                // application context; REORDER_TO_FRONT brings a chat_2 already in the task
                // forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The receiving screen finds these values only under these exact key strings, so
                // renaming one here breaks that read.
                intent.putExtra("id", book.getServerId());
                intent.putExtra("type", book.getType());
                intent.putExtra("n", book.getNews());
                intent.putExtra("h", book.getHistory());
                intent.putExtra("nom", book.getTitle());
                intent.putExtra("isphone", book.getisphone());
                intent.putExtra("city", book.getcity());
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * The picture chat_2 shows for a book type: info, chat, deals and debate have their own,
     * anything else gets the info picture.
     */
    private static int typeDrawable(String type) {
        // Calling equalsIgnoreCase on the literal makes the match case-blind and null-tolerant:
        // "Chat" gives usergroup, and a null type falls through to info.
        if ("info".equalsIgnoreCase(type)) {
            return R.drawable.news;
        } else if ("chat".equalsIgnoreCase(type)) {
            return R.drawable.usergroup;
        } else if ("deals".equalsIgnoreCase(type)) {
            return R.drawable.goldbars;
        } else if ("debate".equalsIgnoreCase(type)) {
            return R.drawable.conference;
        }
        return R.drawable.info;
    }

    @Override
    public int getItemCount() {
        return (null == books ? 0 : books.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView title;

        ViewHolder(View itemView, ImageView picture, TextView title) {
            super(itemView);
            this.picture = picture;
            this.title = title;
        }
    }
}
