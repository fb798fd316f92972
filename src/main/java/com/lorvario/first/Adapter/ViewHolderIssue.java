/*
 * Fills a question-list row from a QuestionItem in one of two styles. initViewHolder only looks up
 * views and blanks nothing, so a setter must run before the row is shown. setViewHolderDataChat
 * gives a chat-style row with the answer button, link, message layout and status badge all hidden.
 * setViewHolderData also shows the unread count. If isMyList is true it shows the owner's status
 * badge, and otherwise a take button for new issues.
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;

public class ViewHolderIssue {
	TextView title;
	TextView lastModified;
	TextView distance;
	TextView source;
	Button btnAnswer;
	TextView lastMessage;
	TextView unread;
	View layoutLink;
	View layoutMsg;
	ImageView userHead;
	TextView  status; //for owner
	
	
	public void initViewHolder(View view) {
		title = (TextView)view.findViewById(R.id.textViewTitle);
        lastModified = (TextView)view.findViewById(R.id.textViewLastModified);
        distance = (TextView)view.findViewById(R.id.textViewDistance);
        source = (TextView)view.findViewById(R.id.textViewSource);
        btnAnswer = (Button)view.findViewById(R.id.btnAnswer);
        lastMessage = (TextView)view.findViewById(R.id.textViewLastMessage);
        unread = (TextView)view.findViewById(R.id.textViewUnread);
        layoutLink = view.findViewById(R.id.layoutLink);
        layoutMsg = view.findViewById(R.id.layoutLastMessage);
       	userHead = (ImageView) view.findViewById(R.id.imageViewUser);
       	status = (TextView) view.findViewById(R.id.textViewIssueStatus);
	}

	public void setViewHolderDataChat(QuestionItem item) {		
		title.setText(item.userNick);
		// The answer-time value is formatted through UtilCommon.getNearDateString before display.
		lastModified.setText(UtilCommon.getNearDateString(item.anwserLastTime));
		source.setText(item.source);
		distance.setText(item.distance);
		btnAnswer.setVisibility(View.GONE);
		lastMessage.setText(item.lastMessage);
		layoutLink.setVisibility(View.GONE);
		layoutMsg.setVisibility(View.GONE);
		status.setVisibility(View.GONE);
		// The default head drawable replaces a missing image, so a reused row never keeps another
		// user's avatar.
		if(item.headImage != null)
			userHead.setImageBitmap(item.headImage);
		else
			userHead.setImageResource(R.drawable.fi_def_user_head);
    }
	
	public void setViewHolderData(QuestionItem item, boolean isMyList) {		
		title.setText(item.userNick);
		lastModified.setText(UtilCommon.getNearDateString(item.anwserLastTime));
		source.setText(item.source);
		distance.setText(item.distance);
		lastMessage.setText(item.lastMessage);
		// The button carries no text; its appearance comes only from the background set further
		// down.
		btnAnswer.setText("");
		layoutLink.setVisibility(View.GONE);
		// The count shows only when it is positive. The text is still set when it is zero, so 0
		// gives a hidden "0".
		unread.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);
		unread.setText(""+item.unread);
		if(isMyList) {
			btnAnswer.setVisibility(View.GONE);
			
			// Ongoing and closed show their own badge drawables; new and any unknown code make the
			// badge INVISIBLE, so it still takes space.
			switch(item.status) {
			case QuestionItem.ISSUE_STATUS_ONGO:
				status.setBackgroundResource(R.drawable.fi_answering);
				status.setVisibility(View.VISIBLE);
				break;
			case QuestionItem.ISSUE_STATUS_CLOSED:
				status.setBackgroundResource(R.drawable.fi_closed);
				status.setVisibility(View.VISIBLE);
				break;
			
			case QuestionItem.ISSUE_STATUS_NEW:
			default:
				status.setVisibility(View.INVISIBLE);		
				break;
			}
				
		} else {
			// In another user's list the badge is GONE and takes no space. The take button appears
			// only for new issues and is hidden for ongoing or closed ones.
			status.setVisibility(View.GONE);
			if(item.status == QuestionItem.ISSUE_STATUS_NEW) {
				btnAnswer.setVisibility(View.VISIBLE);
				btnAnswer.setBackgroundResource(R.drawable.selector_btn_take);
			} else {
				btnAnswer.setVisibility(View.GONE);
			}
		}
		// Same avatar fallback as in the chat binding.
		if(item.headImage != null) {
			userHead.setImageBitmap(item.headImage);
		}
		else
			userHead.setImageResource(R.drawable.fi_def_user_head);
    }	
}
