/*
 * Callbacks for a chunked upload; BigFileUploader calls them on the main thread with the chunk
 * position, choosing one by its status code.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

public interface UploadListener {

    void onError(String fileName, String fileMd5, String filePath, int errCode, int currentChunk, int chunkCount);

    void onPause(String fileName, String fileMd5, String filePath, int currentChunk, int chunkCount);

    void onUploading(String fileName, String fileMd5, String filePath, int progress, int currentChunk, int chunkCount);

    void onUploadSuccess(String fileName, String fileMd5, String filePath, int currentChunk, int chunkCount);

}
