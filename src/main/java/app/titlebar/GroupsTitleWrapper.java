package app.titlebar;

/**
 * 群聊列表界面的标题栏包装（群聊列表界面的标题栏目前直接由GroupsActivity设置）。
 */
public class GroupsTitleWrapper
{
}
