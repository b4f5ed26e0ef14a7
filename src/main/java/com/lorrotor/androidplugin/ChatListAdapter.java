package com.lorrotor.androidplugin;

import Msg.nano.Common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrotor.androidplugin.network.HttpTask;

import java.util.ArrayList;

/**
 * Row adapter for the chat session list. Rows are built from a copied snapshot of the manager's
 * session list, not from the live list.
 */
public class ChatListAdapter extends BaseAdapter {



    private ArrayList<ChatMessageManager.SessionKey> data = new ArrayList<ChatMessageManager.SessionKey>();

    /**
     * Takes the first snapshot. Later changes show only after onChatSessionListChange.
     */
    public ChatListAdapter() {
        data.addAll(ChatMessageManager.getInstance().getChatSessionList());

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type == 2 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageManager.SessionKey key = data.get(position);

        BaseHolder holder;
        if (convertView == null) {
            convertView = Utility.inflateView(parent.getContext(), "chat_list_item");
            // sessions of type 2 are shown with friend details
            if (key.type != 2) {
                holder = new BaseHolder(convertView);
            }else{
                holder = new FriendsHolder(convertView);
            }
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        // Runs on every bind, for new and recycled rows alike, so all row content must be set
        // here.
        holder.setData(key);
        return convertView;
    }

    /**
     * Replaces the snapshot and then redraws. Call this on the UI thread whenever sessions are
     * added or removed.
     */
    public void onChatSessionListChange() {
        data.clear();
        data.addAll(ChatMessageManager.getInstance().getChatSessionList());
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row. The row's click is routed to onClick.
     */
    private class BaseHolder implements View.OnClickListener {
        protected ImageView avatar;
        protected TextView name;
        protected TextView message;
        protected TextView time;
        protected ImageView unread;
        protected ChatMessageManager.SessionKey _key;

        public BaseHolder(View root) {
            avatar = (ImageView) Utility.getViewByName(root, "iv_chat_list_avatar");
            name = (TextView) Utility.getViewByName(root, "tv_chat_list_name");
            message = (TextView) Utility.getViewByName(root, "tv_chat_list_message");
            time = (TextView) Utility.getViewByName(root, "tv_chat_list_time");
            unread = (ImageView) Utility.getViewByName(root, "iv_chat_list_unread");

            root.setOnClickListener(this);
        }

        public void setData(ChatMessageManager.SessionKey key) {
            _key = key;
            ArrayList<ChatMessage> list = ChatMessageManager.getInstance().getChatMessageList(key.type, key.sessionId);
            if (list.size() > 0) {
                // The last entry is taken as the latest message.
                ChatMessage lastMsg = list.get(list.size() - 1);

                message.setText(lastMsg.getText());
                time.setText(Utility.getTimeString(lastMsg.getTime()));
            } else {
                // Cleared so a recycled row does not show another session's text.
                message.setText("");
                time.setText("");
            }

            if (ChatMessageManager.getInstance().hasUnreadMessage(key.type, key.sessionId))
                unread.setVisibility(View.VISIBLE);
            else
                unread.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            UnityChatPlugin.showChatWindow(_key.type, _key.sessionId);
        }
    }

    private class FriendsHolder extends BaseHolder implements HttpTask.DownloadImageCallback {
        private Common.user_summary friend;
        /**
         * True while the delete dialog is open. A click arriving then does not open the chat
         * window.
         */
        private boolean showDelete = false;
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Set before the dialog is shown so that a click registered with this long
                    // press is ignored.
                    showDelete = true;
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(UnityChatPlugin.getLanguage("confirm"))
                            .setMessage(UnityChatPlugin.getLanguage("chat_delete_tips"))
                            .setPositiveButton(UnityChatPlugin.getLanguage("delete"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showDelete = false;
                                    // Removes the session locally first, then tells the Unity
                                    // side.
                                    ChatMessageManager.getInstance().removeChatSession(_key.type, _key.sessionId);
                                    UnityChatPlugin.deleteSession(_key.sessionId);
                                }
                            })
                            .setNegativeButton(UnityChatPlugin.getLanguage("cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showDelete = false;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    showDelete = false;
                                }
                            })
                            .show();
                } catch (Exception e) {
                    showDelete = false;
                }
                // Consumes the long press even if building the dialog threw.
                return true;
            }
        };

        public FriendsHolder(View root) {
            super(root);
            root.setOnLongClickListener(longClickListener);
        }

        @Override
        public void setData(ChatMessageManager.SessionKey key) {
            super.setData(key);
            friend = FriendsManager.getInstance().getFriend(key.sessionId);
            if (friend != null) {
                // The avatar's tag holds the URL last requested for this row. A download starts
                // only when the URL changes. On the first bind the tag is null, so the download
                // always starts.
                String tag = (String) avatar.getTag();
                if (!friend.AvatarUrl.equals(tag)) {
                    avatar.setTag(friend.AvatarUrl);
                    // Shows the placeholder first so a recycled row does not keep the previous
                    // friend's picture while loading.
                    avatar.setImageResource(Utility.getDrawableId(avatar.getContext(), "avatar_default"));
                    HttpTask.getInstance().downloadImage(friend.AvatarUrl, this);
                }

                if (friend.GuildId > 0) {
                    // A positive GuildId adds the guild prefix, e.g. "ABC" and "Bob" give
                    // "[ABC]Bob".
                    name.setText("[" +friend.GuildBaseName +"]"+ friend.Name);
                } else {
                    name.setText(friend.Name);
                }
            } else {
                // Cleared so a recycled row does not show another friend's name and picture.
                name.setText("");
                avatar.setTag(null);
                avatar.setImageResource(Utility.getDrawableId(avatar.getContext(), "avatar_default"));
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until the friend is found.
            if (friend != null) {
                if (!showDelete) {
                    UnityChatPlugin.showFriendChatWindowByNative(friend);
                }
            }
        }

        @Override
        public void onImageDownloaded(String url, Bitmap bitmap) {
            String tag = (String) avatar.getTag();
            // Drops results for a URL this row no longer shows, because the row may have been
            // rebound during the download.
            if (url.equals(tag)) {
                avatar.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onImageDownloadProgress(String url, float progress) {

        }
    }
}
