/*
 * Manages the placeholder shown in the player screen when no video is playing. The constructor
 * looks up its layout, icon, progress bar and text once from the given root view. Each setter
 * returns this so calls can be chained.
 */
package com.selsatec.android.shortvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 视频播放部分未播放时的提示UI。
 *
 *
 */
public class NoVideoHintView
{
    /** 本类的UI根View */
    private View rootView = null;

    private ViewGroup noVideoLayout = null;
    private ImageView hintIcon = null;
    private ProgressBar progressBar = null;
    private TextView hintText = null;

    public NoVideoHintView(View rootView)
    {
        this.rootView = rootView;
        this.initViews();
    }


    private void initViews()
    {
        // Each id must exist under rootView; a missing one leaves its field null, and the matching
        // setter then throws a NullPointerException.
        this.noVideoLayout = (ViewGroup)this.rootView.findViewById(R.id.common_short_video_player_ac_noVideoLL);
        this.hintIcon = (ImageView)this.rootView.findViewById(R.id.common_short_video_player_ac_viewHintIco);
        this.progressBar = (ProgressBar)this.rootView.findViewById(R.id.common_short_video_player_ac_progressBar);
        this.hintText = (TextView)this.rootView.findViewById(R.id.common_short_video_player_ac_viewHintText);
    }

    public NoVideoHintView setHintImage(int imgId)
    {
        this.hintIcon.setImageResource(imgId);
        return this;
    }

    public NoVideoHintView setProgressValue(int progress)
    {
        this.progressBar.setProgress(progress);
        return this;
    }

    public NoVideoHintView setHintText(String txt)
    {
        this.hintText.setText(txt);
        return this;
    }


    /**
     * Showing the hint also hides the video frame. Hiding it touches only the hint layout, so the
     * video frame stays gone until other code shows it again.
     */
    public NoVideoHintView setNoVideoVisible(boolean visible)
    {
        if(visible)
        {
            this.rootView.findViewById(R.id.common_short_video_player_ac_viewVideoFL).setVisibility(View.GONE);
            this.noVideoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.noVideoLayout.setVisibility(View.GONE);
        }

        return this;
    }


    public NoVideoHintView setNoVideoAndProgressVisible(boolean isNoVideoVisible, boolean isProgressVisible)
    {
        // The hint visibility is applied first, then the progress bar is toggled on its own, so
        // the bar can be shown or hidden whether or not the hint is visible.
        this.setNoVideoVisible(isNoVideoVisible);

        if(isProgressVisible)
        {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            this.progressBar.setVisibility(View.GONE);
        }

        return this;
    }
}
