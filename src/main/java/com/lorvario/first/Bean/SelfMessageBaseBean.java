/*
 * Wraps either an issue or an order so both can share one message list: the constructor fixes
 * messageSource, and the id, status and timestamp accessors forward to whichever object that
 * source names. Sorting compares the forwarded timestamps as strings.
 */
package com.lorvario.first.Bean;

public class SelfMessageBaseBean implements Comparable<SelfMessageBaseBean> {
	
	public static final int MESSAGE_SOURCE_ISSUE=1;
	public static final int MESSAGE_SOURCE_ORDER=2;

	/**
	 * 1：抢单消息提醒；2：订单状态变动
	 */
	private int messageSource;
	
	private QuestionItem issue;
	
	private OrderItemBean order;

	public SelfMessageBaseBean(QuestionItem issue) {
		messageSource=MESSAGE_SOURCE_ISSUE;
		this.issue=issue;
	}

	public SelfMessageBaseBean(OrderItemBean order) {
		messageSource=MESSAGE_SOURCE_ORDER;
		this.order=order;
	}
	
	public int getMessageSource() {
		return messageSource;
	}

	/**
	 * The matching issue or order must be set before the accessors run, since they dereference it
	 * without a null check.
	 */
	public void setMessageSource(int messageSource) {
		this.messageSource = messageSource;
	}

	public QuestionItem getIssue() {
		return issue;
	}

	public void setIssue(QuestionItem issue) {
		this.issue = issue;
	}

	public OrderItemBean getOrder() {
		return order;
	}

	public void setOrder(OrderItemBean order) {
		this.order = order;
	}
	
	/**
	 * Any source other than ISSUE or ORDER gives "", as getTimeStamp does, while getStatus gives
	 * 0.
	 */
	public String getID() {
		if(messageSource==MESSAGE_SOURCE_ISSUE) {
			return issue.issueID;
		} else if(messageSource==MESSAGE_SOURCE_ORDER) {
			return order.getOrderID();
		}
		return "";
	}
	
	public int getStatus() {
		if(messageSource==MESSAGE_SOURCE_ISSUE) {
			return issue.status;
		} else if(messageSource==MESSAGE_SOURCE_ORDER) {
			return order.status;
		}
		return 0;
	}
	
	public String getTimeStamp() {
		if(messageSource==MESSAGE_SOURCE_ISSUE) {
			return issue.anwserLastTime;
		} else if(messageSource==MESSAGE_SOURCE_ORDER) {
			return order.getModifiedAt();
		}
		return "";
	}

	/**
	 * Ordering follows characters, so issue and order stamps sort by time only when they share one
	 * zero-padded layout; a null stamp on this side throws.
	 */
	@Override
	public int compareTo(SelfMessageBaseBean another) {
		return getTimeStamp().compareTo(another.getTimeStamp());
	}
	
}
