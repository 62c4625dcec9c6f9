/*
 * Binds users the same way as the project list and loads each avatar through Resources.loadAsync,
 * passing this adapter as the callback and the row position as the caller. A null result shows the
 * placeholder. When the avatar arrives, onLoadedResource refreshes the list, so getView asks for
 * it again. Resources consults isAvailableToReceive, which checks the position against the rows
 * mListView shows, and getActivity. The ListView given must therefore be the one that displays
 * this adapter.
 */
package com.elmevik.flyzuki.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.ui.utils.Resources;

import java.util.List;

/**
 * List of users showing the avatar, display name and user name; the filter looks in the display
 * name and the user name.
 */
public class UserListAdapter extends FilterableListAdapter<UserDTO> implements Resources.ResourceCallback {
    private FragmentActivity mContext;
    /**
     * Used only for its visible position range.
     */
    private ListView mListView;

    private UserListAdapter(FragmentActivity context, List<UserDTO> users, ListView listView) {
        super(context, R.layout.layout_user_item, users);
        mContext = context;
        mListView = listView;
    }

    public static UserListAdapter newInstance(FragmentActivity context, List<UserDTO> users, ListView listView) {
        return new UserListAdapter(context, users, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_user_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.avatarIV = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.displayNameTV = (TextView) rowView.findViewById(R.id.display_name);
            viewHolder.nameTV = (TextView) rowView.findViewById(R.id.name);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        UserDTO user = getItem(position);

        if (user != null) {
            viewHolder.displayNameTV.setText(user.getDisplayName());
            viewHolder.nameTV.setText(user.getName());

            // A user without an avatar (e.g. "Unassigned") and one still loading show the
            // placeholder; onLoadedResource redraws the row once the avatar arrives.
            Drawable avatar = Resources.getInstance().loadAsync(this, user.getAvatarUrls().getBig(), position);
            if (avatar != null) {
                viewHolder.avatarIV.setImageDrawable(avatar);
            } else {
                // The placeholder also replaces any avatar left on a recycled row.
                viewHolder.avatarIV.setImageResource(R.drawable.img_user_zero_state);
            }
        }

        return rowView;
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // The arguments go unused: the whole list is redrawn, and getView calls loadAsync again
        // for each visible row.
        notifyDataSetChanged();
    }

    /**
     * A result is wanted only while its row, given as an Integer position, is visible.
     */
    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        // Any caller other than the Integer positions that getView passes is refused.
        if (!(lastCaller instanceof Integer)) {
            return false;
        }
        int position = (Integer) lastCaller;
        // Both ends are inclusive: with rows 4 to 10 visible, position 10 is wanted and position
        // 12 is not.
        return mListView.getFirstVisiblePosition() <= position && mListView.getLastVisiblePosition() >= position;
    }

    @Override
    public FragmentActivity getActivity() {
        return mContext;
    }

    @Override
    protected String[] getFilteredTexts(UserDTO item) {
        // Display name first, then user name.
        return new String[]{item.getDisplayName(), item.getName()};
    }

    static class ViewHolder {
        public ImageView avatarIV;
        public TextView displayNameTV;
        public TextView nameTV;
    }
}
