/*
 * Renders a chat conversation in a list, one row per message, using a sent or received layout for
 * image, voice or text messages. The caller's list is sorted at construction and after every
 * merge, and merge either updates messages with the same _id or appends new ones. getView builds
 * each row, sets the sending-progress, failed-status and unread markers, wires clicks to two
 * overridable hooks, hands type-specific content to the handle methods, and hides a timestamp when
 * the message is less than ten seconds from the one before it.
 */
package com.lorvario.first.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.R;
import com.lorvario.first.Utils.SimpleImageUtil;
import com.lorvario.first.Utils.UtilCommon;

import java.util.Collections;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private static final String TAG = "ChatMessageAdapter";

    /**
     * Holds the views of one row. getView fills only the views that the chosen layout has, and the
     * later steps check the optional ones for null before they use them.
     */
    public static class ViewHolder {
        ImageView iv;
        ImageView head_iv;
        ImageView iv_read_status;
        TextView tv_userId;
        TextView size;
        TextView timeLength;
        TextView tv;
        ProgressBar pb;
        ImageView staus_iv;
        ImageView playBtn;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;
        LinearLayout ll_container;
        TextView tv_ack;
        TextView tv_delivered;
        LinearLayout container_status_btn;
    }

    private Context context;
    /**
     * Set by casting the context, so the constructor throws ClassCastException if it is given a
     * Context that is not an Activity.
     */
    private Activity activity;
    /**
     * This is the caller's own list, held by reference. Sorting and merge change it in place, so
     * the caller sees the new order and any appended messages.
     */
    private List<ChatMessageItem> chatMessageItems;
    
    private LayoutInflater inflater;

    public ChatMessageAdapter(Context context, List<ChatMessageItem> objects) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        activity = (Activity) context;
        chatMessageItems = objects;
        sort();
    }
    
    /**
     * Uses ChatMessageItem's natural ordering. The timestamp check in getView compares each
     * message with the one at the previous position, so it depends on this order.
     */
    public void sort() {
        Collections.sort(chatMessageItems);
    }
    
    // Message types: image, voice, anything else = text
    private View createViewByMessage(ChatMessageItem this_message, int position) {
        View view = null;
        // Each message type has a received and a sent layout, picked by isComing. Every case
        // inflates a new view with no parent.
        switch (this_message.getMessageType()) {
            case ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE:
                view = this_message.isComing() ? inflater.inflate(R.layout.row_received_picture, null)
                        : inflater.inflate(R.layout.row_sent_picture, null);
                break;
            case ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO:
                view = this_message.isComing() ? inflater.inflate(R.layout.row_received_voice, null)
                        : inflater.inflate(R.layout.row_sent_voice, null);
                break;
            default:
                view = this_message.isComing() ? inflater.inflate(R.layout.row_received_message, null)
                        : inflater.inflate(R.layout.row_sent_message, null);
                break;
        }
        return view;
    }
    
    /**
     * A null list is ignored. Each element goes through the single-item merge, so the list is
     * re-sorted after every element. The nested synchronized call works because Java monitors are
     * reentrant.
     */
    public synchronized void merge(List<ChatMessageItem> messages) {
        if (messages != null) {
            for(int i=0; i<messages.size(); i++) {
                merge(messages.get(i));
            }
        }
    }
    
    /**
     * Every existing item with a matching _id is updated through copyFrom, so duplicates all get
     * the new data. The message is appended only when none match. Nothing notifies observers here,
     * so the list view changes only after notifyDataSetChanged is called.
     */
    public synchronized void merge(ChatMessageItem message) {
        boolean find = false;
        for(ChatMessageItem m : chatMessageItems) {
            if (m._id == message._id) {
                find = true;
                m.copyFrom(message);
            }
        }
        if (!find) {
            chatMessageItems.add(message);
        }
        sort();
    }
    
    @Override
    public int getCount() {
        return chatMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is not used, so the row's layout always
     * matches the message's type and direction.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ChatMessageItem message = (ChatMessageItem) getItem(position);
        ViewHolder holder = new ViewHolder();

        View itemView = createViewByMessage(message, position);
        if (message.getMessageType() == ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE) {
            try {
                holder.iv = ((ImageView) itemView.findViewById(R.id.iv_sendPicture));
                holder.head_iv = (ImageView) itemView.findViewById(R.id.iv_userhead);
                holder.tv = (TextView) itemView.findViewById(R.id.percentage);
                holder.pb = (ProgressBar) itemView.findViewById(R.id.progressBar);
                holder.staus_iv = (ImageView) itemView.findViewById(R.id.msg_status);
                holder.tv_userId = (TextView) itemView.findViewById(R.id.tv_userid);
                holder.tv.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }

        } else if (message.getMessageType() != ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO) {
            try {
                holder.pb = (ProgressBar) itemView.findViewById(R.id.pb_sending);
                holder.staus_iv = (ImageView) itemView.findViewById(R.id.msg_status);
                holder.head_iv = (ImageView) itemView.findViewById(R.id.iv_userhead);
                holder.tv = (TextView) itemView.findViewById(R.id.tv_chatcontent);
                holder.tv_userId = (TextView) itemView.findViewById(R.id.tv_userid);
            } catch (Exception e) {
            }

        } else if (message.getMessageType() == ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO) {
            try {
                holder.iv = ((ImageView) itemView.findViewById(R.id.iv_voice));
                holder.head_iv = (ImageView) itemView.findViewById(R.id.iv_userhead);
                holder.tv = (TextView) itemView.findViewById(R.id.tv_length);
                holder.pb = (ProgressBar) itemView.findViewById(R.id.pb_sending);
                holder.staus_iv = (ImageView) itemView.findViewById(R.id.msg_status);
                holder.tv_userId = (TextView) itemView.findViewById(R.id.tv_userid);
                holder.iv_read_status = (ImageView) itemView.findViewById(R.id.iv_unread_voice);
            } catch (Exception e) {
            }

        }
        // The avatar is shrunk to 1 pixel wide and hidden on every row.
        ViewGroup.LayoutParams param = holder.head_iv.getLayoutParams();
        param.width = 1;
        holder.head_iv.setLayoutParams(param);
        holder.head_iv.setVisibility(View.INVISIBLE);

        // Only the voice branch looks up this view. It is shown while the message has not been
        // read.
        if (holder.iv_read_status != null) {
            holder.iv_read_status.setVisibility(message.isReaded ? View.INVISIBLE : View.VISIBLE);
        }

        // The spinner is handled only for outgoing messages and is visible only while the send
        // status is SENDING.
        if (holder.pb != null && !message.isComing) {
            holder.pb.setVisibility(message.sendStatus == ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_SENDING ? View.VISIBLE : View.INVISIBLE);
        }

        // The status icon appears only for FAILED sends. Its listener is attached even while the
        // icon is hidden, and a click passes this row's message to onClickReSend.
        if (holder.staus_iv != null) {
            holder.staus_iv.setVisibility(message.sendStatus == ChatMessageItem.CHAT_MESSAGE_SEND_STATUS_FAILED ? View.VISIBLE : View.INVISIBLE);
            holder.staus_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatMessageAdapter.this.onClickReSend(view, message);
                }
            });
        }
        // Only image and voice rows set iv, so text rows get no content click.
        if (holder.iv != null) {
            holder.iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ChatMessageAdapter.this.onClickContent(v, message);
                }
            });
        }
        
        switch (message.getMessageType()) {
            case ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE:
                handleImageMessage(message, holder, position);
                break;
            case ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO:
                handleAudioMessage(message, holder, position);
                break;
            default:
                handleTextMessage(message, holder, position);
                break;
        }

        TextView timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        timestamp.setText(UtilCommon.getNearDateString(message.dateTime));

        // The first row always shows its time. Otherwise the time is hidden when the gap to the
        // previous message is under 10000 ms. For example, 7000 ms after the previous message it
        // is GONE, and 12000 ms after it is VISIBLE.
        if (position == 0
) {
            timestamp.setVisibility(View.VISIBLE);
        } else if (position > 0
                && Math.abs(message.dateTime.getTime()
                        - ((ChatMessageItem) getItem(position - 1)).dateTime.getTime()) < 10000) {
            timestamp.setVisibility(View.GONE);
        } else {
            timestamp.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    /**
     * Empty here. Overriding it is the way to act when the failed-status icon is tapped.
     */
    public void onClickReSend(View v, ChatMessageItem message) {}
    
    /**
     * Empty here. Overriding it is the way to act when an image or voice bubble is tapped.
     */
    public void onClickContent(View v, ChatMessageItem message) {}
    

    /**
     * START sets the animated icon; the cast requires that resource to inflate as an
     * AnimationDrawable. PLAYING leaves the inflated layout's own image in place. Any other state
     * sets the static voice icon for the message's direction.
     */
    private void handleAudioMessage(ChatMessageItem message, ViewHolder holder, final int position) {
        // START starts the animation once and is then switched to PLAYING
        if (message.playingStatus == ChatMessageItem.CHAT_MEDIA_PLAY_STATUS_START) {
            if (message.isComing) {
                holder.iv.setImageResource(R.anim.voice_from_icon);
            } else {
                holder.iv.setImageResource(R.anim.voice_to_icon);
            }
            
            AnimationDrawable voice_anim = (AnimationDrawable) holder.iv.getDrawable();
            voice_anim.start();
            
            message.playingStatus = ChatMessageItem.CHAT_MEDIA_PLAY_STATUS_PLAYING;
        } else if (message.playingStatus != ChatMessageItem.CHAT_MEDIA_PLAY_STATUS_PLAYING) {
            if (message.isComing) {
                holder.iv.setImageResource(R.drawable.chat_left_voice_3);
            } else {
                holder.iv.setImageResource(R.drawable.chat_right_voice_3);
            }
        }
        
        // Converts milliseconds to whole seconds, rounding up. For example, 2300 ms becomes
        // ceil(2.3) = 3 and is shown as 3".
        int audio_length = Math.round((float)Math.ceil(message.audioDuration / 1000.0));
        holder.tv.setText(audio_length + "\"");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int ww = wm.getDefaultDisplay().getWidth();
        // The bubble width grows linearly from 200 px at 0 s to two thirds of the screen at 50 s,
        // and stays at that cap beyond 50 s. For example, on a 1080 px screen 3 s gives (720 -
        // 200) * 3 / 50 + 200 = 231 px.
        holder.iv.getLayoutParams().width = audio_length > 50 ? ww * 2 / 3
                : (ww * 2 / 3 - 200) * audio_length / 50 + 200;
    }

    /**
     * The bitmap is set only when loading returns one. Received images hide the progress bar. Any
     * exception is printed and the row is still returned.
     */
    private void handleImageMessage(final ChatMessageItem message, ViewHolder holder, final int position) {
        try {
            Bitmap bmp = SimpleImageUtil.tryGetBitmap(message.getMediaFile(), -1, 65536);
            if (bmp != null) {
                holder.iv.setImageBitmap(bmp);
            }
            
            if (message.isComing) {
                holder.pb.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the message text in a Spannable and sets it with the SPANNABLE buffer type, so the
     * TextView keeps span-capable text.
     */
    private void handleTextMessage(ChatMessageItem message, ViewHolder holder, final int position) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(message.getMessage());
        holder.tv.setText(span, TextView.BufferType.SPANNABLE);
    }

    private void handleVoiceMessage(ChatMessageItem message, ViewHolder holder, final int position, View convertView) {
        
    }
    
    
}
