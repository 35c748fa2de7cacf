package listitem;

/**
 * 通讯录列表底部行（好友总数）的数据对象；显示内容由适配器在绑定时给出。
 */
public class FooterItem
{
}
