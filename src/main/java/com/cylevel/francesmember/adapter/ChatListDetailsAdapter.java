/*
 * Binds one conversation's messages to a two-sided chat row and picks the side for each message
 * from its IsSender text. Each bind shows the pair of views for one side and hides the other pair,
 * because a recycled row keeps the visibility left by the message it showed before. The member's
 * name is read from the app preferences once, at construction; the office side's names come from
 * each message.
 */
package com.cylevel.francesmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;
import com.cylevel.francesmember.model.responseParam.ListMessage;

import java.util.ArrayList;

/**
 * One conversation thread. Uses the chat row of SendMessageAdapter: the member's own messages
 * (IsSender "1") on the provider side under the app username, the office's messages on the sender
 * side under their Name.
 */
public class ChatListDetailsAdapter extends BaseAdapter {
    ArrayList<ListMessage> listMessages;
    LayoutInflater inflater;
    Context ctx;
    /**
     * Read once in the constructor, so a username changed later shows only in a new adapter.
     */
    String appUsername;

    public ChatListDetailsAdapter(Context context, ArrayList<ListMessage> listMessages) {
        this.ctx = context;
        // The caller's list is kept, not copied, so changes the caller makes to it show after
        // notifyDataSetChanged.
        this.listMessages = listMessages;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appUsername = AppPreferences.INSTANCE.getUsername();
    }

    @Override
    public int getCount() {
        return listMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return listMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;
        // A new row stores its holder in the tag, and a recycled row reuses it, so findViewById
        // runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_chatitem, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        ListMessage listMessage = listMessages.get(position);
        // IsSender is text, so it is compared as a string.
        if ("1".equals(listMessage.isSender())) {
            // Both pairs are set on every bind. Otherwise a row recycled from an office message
            // would still show that message's sender views next to these.
            mViewHolder.sender_name.setVisibility(View.GONE);
            mViewHolder.sender_chatmessage.setVisibility(View.GONE);
            mViewHolder.provider_name.setVisibility(View.VISIBLE);
            mViewHolder.provider_chatmessage.setVisibility(View.VISIBLE);

            mViewHolder.provider_name.setText(appUsername);
            mViewHolder.provider_chatmessage.setText(listMessage.getMessage());
        } else {
            // Any IsSender other than "1", such as "0", empty or null, lands here.
            mViewHolder.provider_name.setVisibility(View.GONE);
            mViewHolder.provider_chatmessage.setVisibility(View.GONE);
            mViewHolder.sender_name.setVisibility(View.VISIBLE);
            mViewHolder.sender_chatmessage.setVisibility(View.VISIBLE);

            mViewHolder.sender_name.setText(listMessage.getName());
            mViewHolder.sender_chatmessage.setText(listMessage.getMessage());
        }

        return convertView;
    }

    /**
     * Holds the four text views found once per inflated row; every row contains both sides.
     */
    public class MyViewHolder {
        TextView sender_name, sender_chatmessage, provider_name, provider_chatmessage;

        MyViewHolder(View convertView) {
            sender_name = (TextView) convertView.findViewById(R.id.senderAvatarTextView);
            sender_chatmessage = (TextView) convertView.findViewById(R.id.senderMessageTextView);
            provider_name = (TextView) convertView.findViewById(R.id.providerAvatarTextView);
            provider_chatmessage = (TextView) convertView.findViewById(R.id.providerMessageTextView);
        }
    }
}
