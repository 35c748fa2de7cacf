package chat

import com.github.iielse.imageviewer.core.ItemType
import com.renvovan.rainbowchat.media.utils.check.isSpecialUrl
import viewer.ImageData

/**
 * MyData - 图片数据载体。
 *
 * @property id 图片唯一标识符
 * @param url 图片地址
 * @param isSubsampling 是否支持大图形式分块显示
 * @param desc  图片描述
 * @param displayName  展示名字
 * @param date  图片创建日期
 * @param fileLength  图片文件大小
 * @param isClicked  是否已被点击
 */
data class MyData @JvmOverloads constructor(
    val id: String,
    val url: String,
    val isSubsampling: Boolean = false,
    var desc: String = "",
    val displayName: String = "",
    val date: Long = 0,
    val fileLength: Long = 0,
    var isClicked: Boolean = false
) : ImageData {

    /**
     * The id is returned exactly as given; nothing here checks it for emptiness or uniqueness.
     */
    override fun id(): String = id

    /**
     * 条目类型：地址匹配时为 3，支持分块显示时为 2，否则为 1。
     */
    override fun itemType(): Int = if (isSpecialUrl(url)) ItemType.VIDEO else if (isSubsampling) ItemType.SUBSAMPLING else ItemType.PHOTO
}
