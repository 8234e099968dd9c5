/*
 * Extends EaseConstant with string constants. They cover item usernames for the new friends,
 * groups, chat room and robot entries, and markers for account conflict and removal. They also
 * name the group and contact change actions and the message attribute key for robot message type.
 */
package com.norsator.phone.utils.easeUIHelper;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
	//new friends
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //group message
    public static final String GROUP_USERNAME = "item_groups";
    //chat room
    public static final String CHAT_ROOM = "item_chatroom";


    //user conflict ,account removed
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    
    //robot
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String CHAT_ROBOT = "item_robots";
}
