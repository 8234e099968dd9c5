/*
 * Holds SharedPreferences key names, each equal to its field name. There are keys for the user's
 * id, name, chat id, chat password, picture and email, and for the chat user's id, picture and
 * nickname.
 */
package com.norsator.phone.utils.easeUIHelper;

/**
* Sharedpreference 静态常量
*/
public class SharePrefConstant {

	/** USER 字段 开始 **/
	public static final String UserId = "UserId";
	public static final String UserName = "UserName";
	public static final String UserChatId = "UserChatId";
	public static final String UserChatPwd = "UserChatPwd";
	public static final String UserPic = "UserPic";
	public static final String UserEmail = "UserEmail";
	/** USER 字段 结束 **/	

	/**聊天用户 开始*/
	public static final String ChatUserId = "ChatUserId";
	public static final String ChatUserPic = "ChatUserPic";
	public static final String ChatUserNick = "ChatUserNick";
	/**聊天用户 结束*/
}
