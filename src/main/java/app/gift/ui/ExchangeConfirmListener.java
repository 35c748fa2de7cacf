/*
 * Runs the gift-to-score exchange once the user confirms the dialog, by starting a
 * ScoreExchangeTask whose two result hooks are overridden to update the panel through the
 * ExchangeClickListener's wrapper. On success it plays the score sound, shows the server's final
 * score, clears the local package, reloads it into the panel and shows a success toast. When the
 * server reports that nothing could be exchanged, it still shows the returned score and then warns
 * with a toast.
 */
package app.gift.ui;

import android.content.DialogInterface;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import app.util.SoundPlayer;

/**
 * “确定兑换”按钮的点击事件监听器。
 */
class ExchangeConfirmListener implements DialogInterface.OnClickListener {  // 确定兑换
    final ExchangeClickListener clickListener;

    ExchangeConfirmListener(ExchangeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int which ) {

        // A new task is created on every confirm tap; the dialog and which arguments are not
        // consulted.
        new GiftDataManager.ScoreExchangeTask(this.clickListener.wrapper.activity2) {  // 兑换积分
            private void updateScore(int point)
            {
                // 刷新UI上积分信息
                ExchangeConfirmListener.this.clickListener.wrapper.onScoreLoaded(point);
            }

            @Override
            protected void onExchangeFailed(int finalScorePoint) {
                // 以服务端返回的积分值刷新积分
                updateScore(finalScorePoint);

                // 显示兑换失败信息
                WidgetUtils.showToast(ExchangeConfirmListener.this.clickListener.wrapper.activity2, ExchangeConfirmListener.this.clickListener.wrapper.activity2.getString(R.string.chatting_gift_score_exchang_faild)
                        , WidgetUtils.ToastType.WARN);
            }

            // clearAll() is applied to the shared package meta from GiftDataManager and its result
            // is passed to loadGiftInPackage, so the package view and its count badge are
            // refreshed from the emptied object in the background.
            @Override
            protected void onExchangeSucceeded(int finalScorePoint) {
                // 播放得分音
                SoundPlayer.playScoreSound(ExchangeConfirmListener.this.clickListener.wrapper.activity2);

                // 以服务端返回的积分值刷新积分
                updateScore(finalScorePoint);

                // 刷新本地礼品包数据（即清空礼品包）
                ExchangeConfirmListener.this.clickListener.wrapper.loadGiftInPackage(GiftDataManager.getInstance().getGiftInPackageMeta(false, ExchangeConfirmListener.this.clickListener.wrapper.activity2)
                        .clearAll());

                // 显示兑换成功信息
                WidgetUtils.showToast(ExchangeConfirmListener.this.clickListener.wrapper.activity2, ExchangeConfirmListener.this.clickListener.wrapper.activity2.getString(R.string.chatting_gift_score_exchang_sucess)
                        , WidgetUtils.ToastType.OK);
            }

        }.execute();
    }
}
