/*
 * A video view that plays through ExoMediaSourcePlayer from a MediaSource it holds. setUrl builds
 * that source right away using the cache flag, and setMediaSource replaces it directly. When
 * playback is prepared, the held source is handed to the player, and with no source the prepare
 * step is skipped.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.Map;

import xyz.doikki.videoplayer.exo.ExoMediaSourceHelper;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.PlayerFactory;

/**
 * 以ExoPlayer播放的视频控件：由地址构造 MediaSource 交给 {@link ExoMediaSourcePlayer}，
 * 可选择边播边缓存（短视频消息反复观看时不再重复下载）。
 */
public class ExoVideoView extends BaseVideoView<ExoMediaSourcePlayer> {

    /**
     * Null until setUrl or setMediaSource is called. Both prepare methods check for null.
     */
    private MediaSource mMediaSource;
    private boolean mIsCacheEnabled;
    /**
     * Kept from the constructor and used by setUrl to turn a URL and headers into a MediaSource.
     */
    private final ExoMediaSourceHelper mHelper;

    public ExoVideoView(@NonNull Context context) {
        this(context, null);
    }

    public ExoVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the base class create ExoMediaSourcePlayer instances, so mMediaPlayer has the type
        // that setMediaSource needs.
        setPlayerFactory(new PlayerFactory<ExoMediaSourcePlayer>() {
            @Override
            public ExoMediaSourcePlayer createPlayer(Context ctx) {
                return new ExoMediaSourcePlayer(ctx);
            }
        });
        mHelper = ExoMediaSourceHelper.getInstance(getContext());
    }

    @Override
    protected boolean prepareDataSource() {
        if (mMediaSource != null) {
            // mMediaPlayer is created by the base class's factory. Returning false tells the base
            // class no data source was set.
            mMediaPlayer.setMediaSource(mMediaSource);
            return true;
        }
        return false;
    }

    @Override
    protected void startPrepare(boolean reset) {
        // Without a source there is nothing to prepare, so the base prepare is not started at all.
        if (mMediaSource == null)
            return;
        super.startPrepare(reset);
    }

    /** 是否边播边缓存（须在 setUrl 之前设置） */
    public void setCacheEnabled(boolean isEnableCache) {
        mIsCacheEnabled = isEnableCache;
    }

    @Override
    public void setUrl(String url, Map<String, String> headers) {
        // The cache flag is read now, so calling setCacheEnabled after this call has no effect on
        // this source.
        mMediaSource = mHelper.getMediaSource(url, headers, mIsCacheEnabled);
    }

    /** 直接设置要播放的媒体数据源 */
    public void setMediaSource(MediaSource mediaSource) {
        // Skips the helper and the cache flag, and takes the source as given.
        mMediaSource = mediaSource;
    }
}
