package app.io

import java.io.Closeable

/**
 * I/O 资源关闭工具。
 */
fun Closeable?.closeSuppressed(e: Throwable?) {
    // 1. 如果资源为 null，直接返回
    if (this == null) return

    if (e == null) {
        // 2. 如果调用方也没有异常，正常关闭
        this.close()
    } else {
        // 3. 如果调用方有异常，尝试关闭资源。
        //    如果关闭时又抛出异常，将这个新异常作为“被抑制的异常”添加到原始异常 e 上。
        try {
            this.close()
        } catch (closeException: Throwable) {
            // Attaching the close failure instead of throwing it keeps e as the primary error.
            e.addSuppressed(closeException)
        }
    }
}
