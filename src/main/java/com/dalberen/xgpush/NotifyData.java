/*
 * A value holder for one notification's type, ticker, title and text, set once through the public
 * constructor with no setters. XGPushReceiver reads it to build a notification and uses the type
 * as the notification id.
 */
package com.dalberen.xgpush;

import java.io.Serializable;

public class NotifyData implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2086369180092542755L;

	private int msgType = 0;
	private String msgTicker = null;
	private String msgTitle = null;
	private String msgContent = null;
	
	/**
	 * Private, so outside code must supply every field.
	 */
	private NotifyData(){
		
	}
	
	public NotifyData(int msgType, String msgTicker, String msgTitle, String msgContent){
		this.msgType = msgType;
		this.msgTicker = msgTicker;
		this.msgTitle = msgTitle;
		this.msgContent = msgContent;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getMsgTicker() {
		return msgTicker;
	}
	
	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}
	
}
