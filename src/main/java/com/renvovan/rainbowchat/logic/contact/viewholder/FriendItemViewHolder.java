/*
 * Binds one friend row of the contact list: the ContactItem's roster element supplies the category
 * header, the display name, the online flag and the avatar, and each is written into a view found
 * once in the constructor. onBind runs again whenever the RecyclerView reuses the holder, so every
 * branch sets visibility both ways rather than relying on the layout's defaults. The fragment
 * given to the constructor scopes the Glide requests for avatars loaded by file name or by uid.
 */
package com.renvovan.rainbowchat.logic.contact.viewholder;

import app.AppContext;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AvatarLoader;
import app.avatar.AvatarCache;
import text.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.contact.FriendListAdapter;

import listitem.ContactItem;

import com.bumptech.glide.load.MultiTransformation;

/**
 * 好友元素。
 */
public class FriendItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Held so avatar loads can be tied to the fragment through Glide.with or
     * AvatarLoader.loadAvatarForFragment.
     */
    private Fragment fragment;
    private FriendListAdapter adapter;

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvCatlog;
    /**
     * After each bind, exactly one of the two flag views is visible.
     */
    private TextView tvOnlineFlag = null;
    private TextView tvOfflineFlag = null;
    private View dividerLine;

    public FriendItemViewHolder(Fragment frag, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = frag;
        this.adapter = adapter;

        ivAvatar = itemView.findViewById(R.id.contact_item_avatarView);
        tvNickname = itemView.findViewById(R.id.contact_item_nameView);
        tvCatlog = itemView.findViewById(R.id.contact_item_categoryTextView);
        dividerLine = itemView.findViewById(R.id.dividerLine);

        tvOnlineFlag = itemView.findViewById(R.id.contact_item_friend_statusOnlineFlagView);
        tvOfflineFlag = itemView.findViewById(R.id.contact_item_friend_statusOfflineFlagView);
    }

    /**
     * Each view here is set on both branches of its check, because a recycled holder still shows
     * the previous row. For example, a header row hides dividerLine, and the next non-header row
     * bound here must show it again.
     */
    public void onBind(ContactItem value) {
        // 绘制类别
        if (value.isCategoryHeader()) {
            dividerLine.setVisibility(View.GONE);
            tvCatlog.setVisibility(View.VISIBLE);
            tvCatlog.setText(value.getCategoryName());
        } else {
            tvCatlog.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        }

        // 绘制昵称
        {
            tvNickname.setText(value.getRosterElement().getNickNameWithRemark());
        }
        
        // 这两个特定uid始终显示为在线
        boolean isIot = "401462".equals(value.getRosterElement().getUser_uid()) || "400178".equals(value.getRosterElement().getUser_uid());

        // 绘制在线状态
        {
            // The fixed-uid check comes before isOnline, so those rows show online whatever the
            // roster reports.
            if (isIot) {
                tvOnlineFlag.setVisibility(View.VISIBLE);
                tvOfflineFlag.setVisibility(View.GONE);
            } else if (value.getRosterElement().isOnline()) {
                tvOnlineFlag.setVisibility(View.VISIBLE);
                tvOfflineFlag.setVisibility(View.GONE);
            } else {
                tvOnlineFlag.setVisibility(View.GONE);
                tvOfflineFlag.setVisibility(View.VISIBLE);
            }
        }

        // 绘制头像
        {
            String avatarFileName_medium = value.getRosterElement().getUserAvatarFileName();
            // 有头像文件名时按文件名加载，否则优先使用本地缓存的头像位图
            if (!StringUtils.isEmpty(avatarFileName_medium, true)) {
                // Only a non-empty file name reaches this branch. AvatarCache turns the name into
                // a URL, and the nickname is passed to the loader along with it.
                String url = AvatarCache.getUserAvatarUrl(avatarFileName_medium);
                AvatarLoader.loadAvatarWithoutName(Glide.with(fragment),
                        value.getRosterElement().getUser_uid(), url,
                        ivAvatar, 20, R.drawable.default_avatar_for_contact_40dp_21pxround,
                        true, false, value.getRosterElement().getNickname());
            } else {
                Bitmap bitmap = MyApplication.getCachedBitmap(value.getRosterElement().getUser_uid());
                if (bitmap != null) {
                    // The cached bitmap is shown at once. Glide then loads the same Bitmap with
                    // center crop and 20dp rounded corners, converted to pixels by dip2px, and
                    // replaces the square image when the request completes. This request is tied
                    // to the application context, not the fragment.
                    ivAvatar.setImageBitmap(bitmap);
                    RequestOptions roundOption = new RequestOptions().transform(new MultiTransformation<>(
                            new CenterCrop(),
                            new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 20.0F))));
                    Glide.with(AppContext.getContext())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .load(bitmap)
                            .apply(roundOption)
                            .into(ivAvatar);
                } else {
                    // With neither a file name nor a cached bitmap, the avatar is requested by a
                    // name built from the uid; for example, uid "10001" gives "10001_pic.jpg".
                    AvatarLoader.loadAvatarForFragment(fragment, value.getRosterElement().getUser_uid(),
                            value.getRosterElement().getUser_uid() + "_pic.jpg",
                            ivAvatar, 20, R.drawable.default_avatar_for_contact_40dp_21pxround,
                            true, false, value.getRosterElement().getNickname());
                }
            }
        }
    }
}
