/*
 * Feeds a ListView of chat messages, one row per ChatMessageModel in the caller's list. Each row
 * layout holds two name-and-text pairs, and getView shows one pair per message depending on its
 * isSender value: the provider pair labelled with the app user's name, or the sender pair labelled
 * with the message's sender name. Rows are reused through MyViewHolder kept in the view tag, so
 * every bind first clears both pairs and makes them visible before hiding one.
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
import com.cylevel.francesmember.model.responseParam.ChatMessageModel;

import java.util.ArrayList;

public class SendMessageAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list itself, so later edits to
     * that list appear after notifyDataSetChanged.
     */
    ArrayList<ChatMessageModel> messages = new ArrayList<>();
    LayoutInflater inflater;
    Context ctx;
    String appUsername;

    public SendMessageAdapter(Context context, ArrayList<ChatMessageModel> objLstChatMessage) {
        this.ctx = context;
        messages = objLstChatMessage;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once at construction; a later change of username is not picked up by this adapter.
        appUsername = AppPreferences.INSTANCE.getUsername();

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_chatitem, null);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // Clearing text and restoring visibility is needed because a recycled row may still show
        // the other pair from its previous message.
        mViewHolder.sender_name.setText("");
        mViewHolder.sender_chatmessage.setText("");

        mViewHolder.provider_name.setText("");
        mViewHolder.provider_chatmessage.setText("");

        //set default to visible
        mViewHolder.sender_chatmessage.setVisibility(View.VISIBLE);
        mViewHolder.sender_name.setVisibility(View.VISIBLE);

        mViewHolder.provider_name.setVisibility(View.VISIBLE);
        mViewHolder.provider_chatmessage.setVisibility(View.VISIBLE);

        // isSender must be numeric text; null or non-numeric input throws NumberFormatException
        // out of getView. "1" shows the provider pair, any other number the sender pair.
        int isSender = Integer.parseInt(messages.get(position).isSender());
        if (isSender == 1) {
            mViewHolder.sender_chatmessage.setVisibility(View.GONE);
            mViewHolder.sender_name.setVisibility(View.GONE);

            mViewHolder.provider_name.setText(appUsername);
            mViewHolder.provider_chatmessage.setText(messages.get(position).getMessage());
        } else {
            mViewHolder.provider_name.setVisibility(View.GONE);
            mViewHolder.provider_chatmessage.setVisibility(View.GONE);

            mViewHolder.sender_name.setText(messages.get(position).getSenderName());
            // The sender-side message is shown with a leading space.
            mViewHolder.sender_chatmessage.setText(" " + messages.get(position).getMessage());
        }

        return convertView;
    }

    /**
     * Caches the four text views once per inflated row so later binds skip findViewById.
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
