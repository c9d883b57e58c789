package com.cylevel.francesmember.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.model.responseParam.MessageList;
import com.cylevel.francesmember.screen.ChatMessageDetails;

import java.util.ArrayList;

/**
 * The member's trip conversations. A row tap opens the conversation's thread; ChatActivity sets no
 * item listener of its own, so the row handles the tap here.
 */
public class ChatListAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater inflater;
    ArrayList<MessageList> messageLists;

    public ChatListAdapter(Context context, ArrayList<MessageList> messageLists) {
        this.ctx = context;
        // Keeps the caller's list, not a copy.
        this.messageLists = messageLists;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messageLists.size();
    }

    @Override
    public Object getItem(int position) {
        return messageLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_list_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final MessageList messageList = messageLists.get(position);
        mViewHolder.name_txt.setText(messageList.getName());
        mViewHolder.message_txt.setText(messageList.getTripMessage());

        // UnReadMsgCount arrives as text; the count shows unless it is missing or "0".
        String unreadCount = messageList.getUnReadMsgCount();
        if (unreadCount != null && !unreadCount.isEmpty() && !unreadCount.equals("0")) {
            mViewHolder.unread_txt.setText(unreadCount);
            mViewHolder.unread_txt.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.unread_txt.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same extras ChatActivity sends for a pushed conversation, with push "0".
                // ChatMessageDetails' back starts a new ChatActivity, so this list closes, as it
                // does on the push path.
                Intent mIntent = new Intent(ctx, ChatMessageDetails.class)
                        .putExtra("messageId", messageList.getConversationID())
                        .putExtra("mTripID", messageList.getTripId())
                        .putExtra("push", "0");
                ctx.startActivity(mIntent);
                ((Activity) ctx).finish();
            }
        });

        return convertView;
    }

    public class ViewHolder {
        TextView name_txt, message_txt, unread_txt;

        public ViewHolder(View convertView) {
            name_txt = (TextView) convertView.findViewById(R.id.chatNameTextView);
            message_txt = (TextView) convertView.findViewById(R.id.chatMessageTextView);
            unread_txt = (TextView) convertView.findViewById(R.id.chatUnreadCountTextView);
        }
    }
}
