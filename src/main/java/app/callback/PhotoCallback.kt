package app.callback

/**
 * PhotoCallback — 照片绑定与解绑回调。
 */
interface PhotoCallback {

    /**
     * 照片绑定完成。
     *
     * @param photoId 照片唯一标识符
     */
    fun onPhotoBound(photoId: String)

    /**
     * 照片解绑。
     *
     * @param photoId 照片唯一标识符
     */
    fun onPhotoUnbound(photoId: String)
}
