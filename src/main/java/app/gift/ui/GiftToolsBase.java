/*
 * Base for the gift panel controllers. It starts the background load tasks from GiftDataManager
 * and forwards each result to an abstract hook that a subclass implements to update its views.
 * refreshAll starts the catalogue, package and score loads in that order, and nothing here waits
 * for one load to finish before starting the next. It also supplies the listener that ties a tab
 * button to the view it shows.
 */
package app.gift.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

import java.util.Observable;
import java.util.Observer;

/**
 * 礼品工具面板的基础封装类：负责礼品、礼品包和积分数据的载入。
 */
public abstract class GiftToolsBase {

    private Activity activity = null;

    public GiftToolsBase( Activity activity ) {
        this.activity = activity;
    }

    protected abstract View findPanelView(int viewResourceId);
    protected abstract void dismissPanel();

    /**
     * 用来创建RadioButton与对应View的挂钩监听器（选中时显示对应的View，否则隐藏之）。
     */
    protected CompoundButton.OnCheckedChangeListener createCheckedListener(final View view) {
        // Checking shows the view and unchecking hides it with GONE, so it takes no layout space;
        // onCheckedChangedView then lets the subclass react to the same change.
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b ) {
                if(b)
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.GONE);

                GiftToolsBase.this.onCheckedChangedView(view, b);
            }
        };
    }

    protected abstract void onCheckedChangedView(View view, boolean b);

    public void refreshAll(GiftsMeta gmd, GiftInPackageMeta gipmd) {
        this.loadGifts(gmd);
        this.loadGiftInPackage(gipmd);
        this.loadScore();
    }

    public void loadGiftInPackage(GiftInPackageMeta gipmd) {
        // A null meta starts no task, so onGiftInPackageLoaded is not called.
        if(gipmd != null) {
            new GiftDataManager.GiftInPackageLoadTask(this.activity).execute(gipmd, new Observer() {
                @Override
                public void update( Observable observable, Object o ) {
                    // The observer receives the same meta object the task was given, or null if
                    // the task rejected its parameters.
                    GiftInPackageMeta meta = (GiftInPackageMeta)o;
                    onGiftInPackageLoaded(meta);
                }
            });
        }
    }
    protected abstract void onGiftInPackageLoaded(GiftInPackageMeta data);

    public void loadGifts(GiftsMeta data) {
        if(data != null) {
            new GiftDataManager.GiftsMetaLoadTask(this.activity).execute(data, new Observer() {
                @Override
                public void update( Observable observable, Object o ) {
                    GiftsMeta meta = (GiftsMeta)o;
                    onGiftsMetaLoaded(meta);
                }
            });
        }
    }
    protected abstract void onGiftsMetaLoaded(GiftsMeta data);

    public void loadScore() {
        // Needs no input object; unlike the other two loaders, the Observer goes through the
        // constructor rather than through execute parameters.
        new GiftDataManager.ScoreLoadTask(this.activity, new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Integer finalScore = (Integer)o;
                onScoreLoaded(finalScore);
            }
        }).execute();
    }
    protected abstract void onScoreLoaded(int finalScore);
}
