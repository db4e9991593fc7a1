/*
 * Backs a list view with a list of posts, where each row shows a heading, the message and a
 * relative time, coloured from the shared colour scheme. Row views are inflated once and reused
 * through a holder stored as the view's tag, so child views are only looked up the first time a
 * row view is built. The heading is the post's story text, or the sender's name when the story is
 * empty.
 */
package dev.abhishek.blazeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.abhishek.blazeapp.AskPost;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import twitter4j.util.TimeSpanConverter;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list. Later changes to that list show in
     * getCount and getView when the list redraws.
     */
    List<AskPost> posts = new ArrayList<AskPost>();
    private int ACCOUNT_NO;
    Context context;

    public PostListAdapter(List<AskPost> posts, int ACCOUNT_NO, Context context) {
        this.posts = posts;
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.context = context;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AskPost post = posts.get(position);
        // The fresh holder is kept only when a new view is inflated. For a recycled view it is
        // swapped for the holder stored in the tag.
        ViewHolder holder = new ViewHolder();

        View view = convertView;

        // convertView is null when the list has no recycled row to offer. Only then is the layout
        // inflated and its children found.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.facebook_post_layout, null);

            holder.from = (TextView) view.findViewById(R.id.facebook_layout_header_textView);
            holder.time = (TextView) view.findViewById(R.id.facebook_layout_header_textView3);

            holder.message = (TextView) view.findViewById(R.id.facebook_layout_post_message);
            holder.profilePic = (ImageView) view.findViewById(R.id.facebook_layout_header_user_image);

            holder.statusImage = (ImageView) view.findViewById(R.id.status_imageView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //Setting the text

        if(post.getStory().length()>0) {
            holder.from.setText(post.getStory());
        } else {
            holder.from.setText(post.getFrom().getName());
        }

        // Colours are read from the colour scheme singleton on every bind, so a scheme change
        // applies to rows as they are next drawn.
        holder.from.setTextColor(ColorScheme.getInstance().getColorScheme(context).getHeader());
        holder.message.setText(post.getMessage());
        holder.message.setLinkTextColor(ColorScheme.getInstance().getColorScheme(context).getLinks());
        // The creation time is shown as a span elapsed since then rather than as a date.
        holder.time.setText(new TimeSpanConverter().toTimeSpanString(post.getCreated_time()));
        holder.time.setTextColor(ColorScheme.getInstance().getColorScheme(context).getTime());

        return view;
    }

    private class ViewHolder {
        TextView from;
        TextView time;
        TextView message;
        ImageView profilePic;
        ImageView statusImage;
    }
}
