package com.elmevik.flyzuki.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.ui.utils.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * List of users showing the avatar, display name and user name. It shares the caller's list, so
 * changes to that list show after a notify; the filter keeps the users whose display name or
 * user name contains the text, and an empty text shows them all.
 */
public class UserListAdapter extends ArrayAdapter<UserDTO> implements Resources.ResourceCallback {
    private List<UserDTO> mUsers;
    /**
     * The rows shown while a filter text is set; null shows every user.
     */
    private List<UserDTO> mFilteredUsers;
    private FragmentActivity mContext;
    private ListView mListView;
    private Filter mFilter;

    private UserListAdapter(FragmentActivity context, List<UserDTO> users, ListView listView) {
        super(context, R.layout.layout_user_item, users);
        mUsers = users;
        mContext = context;
        mListView = listView;
    }

    public static UserListAdapter newInstance(FragmentActivity context, List<UserDTO> users, ListView listView) {
        return new UserListAdapter(context, users, listView);
    }

    private List<UserDTO> getShownUsers() {
        return mFilteredUsers != null ? mFilteredUsers : mUsers;
    }

    @Override
    public int getCount() {
        return getShownUsers().size();
    }

    @Override
    public UserDTO getItem(int position) {
        return getShownUsers().get(position);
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
                viewHolder.avatarIV.setImageResource(R.drawable.img_user_zero_state);
            }
        }

        return rowView;
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        notifyDataSetChanged();
    }

    /**
     * A result is wanted only while its row, given as an Integer position, is visible.
     */
    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        if (!(lastCaller instanceof Integer)) {
            return false;
        }
        int position = (Integer) lastCaller;
        return mListView.getFirstVisiblePosition() <= position && mListView.getLastVisiblePosition() >= position;
    }

    @Override
    public FragmentActivity getActivity() {
        return mContext;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint != null && constraint.length() > 0) {
                        String text = constraint.toString().toLowerCase();
                        List<UserDTO> filtered = new ArrayList<UserDTO>();
                        for (UserDTO user : new ArrayList<UserDTO>(mUsers)) {
                            if (contains(user.getDisplayName(), text) || contains(user.getName(), text)) {
                                filtered.add(user);
                            }
                        }
                        results.values = filtered;
                        results.count = filtered.size();
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mFilteredUsers = (List<UserDTO>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    static class ViewHolder {
        public ImageView avatarIV;
        public TextView displayNameTV;
        public TextView nameTV;
    }
}
