/*
 * Carries the unread friend-request count for the header row; the value is fixed once constructed.
 */
package listitem;

/**
 * 通讯录列表头部的“新朋友”行：携带未读的好友请求数。
 */
public class FriendRequestHeader extends HeaderItem
{
	/** 未读好友请求数 */
	private final int unreadCount;

	public FriendRequestHeader(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	public int getUnreadCount()
	{
		return unreadCount;
	}
}
