package listitem;

/**
 * 通讯录列表头部行（新朋友、添加好友、群聊等入口）的数据对象；无附加数据的入口直接使用本类。
 */
public class HeaderItem
{
}
