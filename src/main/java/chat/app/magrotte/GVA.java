package chat.app.magrotte;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import customview.CircleTransform;

import dorlarix.AndroidUtilities;

import java.io.File;
import java.util.ArrayList;

import model.User;

import splinter.Var;

/**
 * Members grid of a group (streetview.Grid): one cell per user with the member's round picture
 * and name. The picture is the file named by getUseimage() in the files directory, where Grid
 * saves it as <number>.jpg; a member without that file gets the default person picture. The
 * cells are built in code. It is created off the main thread, so the constructor touches no view.
 */
public class GVA extends BaseAdapter {
    Context context;
    ArrayList<User> users;
    /**
     * Where the grid is shown from, as RVA's from; Grid passes 0 and nothing reads it.
     */
    int from;

    public GVA(Context context, ArrayList<User> users, int from) {
        this.context = context;
        this.users = users;
        this.from = from;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new ViewHolder();
            holder.picture = new ImageView(context);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.picture, new LinearLayout.LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48)));

            holder.name = new TextView(context);
            holder.name.setSingleLine(true);
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
            holder.name.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(holder.name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = users.get(position);
        holder.name.setText(Var.you(user.getUsername()));
        File file = new File(context.getFilesDir(), user.getUseimage());
        if (file.length() > 0) {
            Picasso.get().load(file).transform(new CircleTransform()).into(holder.picture);
        } else {
            Picasso.get().load(R.drawable.ic_person_rond).into(holder.picture);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView picture;
        TextView name;
    }
}
