/*
 * Binds type 2 list items, each wrapping a GroupMemberEntity, to a row with nickname, ID, avatar,
 * owner and self badges and an optional check box. The owner badge needs a group lookup through
 * the application's groups provider, and the self badge compares the member against the local
 * user. Avatars load asynchronously with Glide, so the ImageView's tag records which user the row
 * currently shows and late results for another user are dropped. Row and avatar taps go to the
 * IChooseContactItemListener given at construction.
 */
package com.renvovan.rainbowchat.logic.add.contact.binder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import text.StringUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactItemListener;
import com.renvovan.rainbowchat.logic.add.entity.ContactBean;

import me.drakeet.multitype.ItemViewBinder;

public class CANameTvViewBinder extends ItemViewBinder<ContactBean, CANameTvViewBinder.ViewHolder> {

    private static final String TAG = "viewBinder";
    private IChooseContactItemListener mListener;

    public CANameTvViewBinder(IChooseContactItemListener listener) {
        this.mListener = listener;
    }

    public CANameTvViewBinder() {
    }

    /**
     * True only when a local user is known, the member is non-null and both user ids are equal.
     */
    private boolean isMyself(Context context, GroupMemberEntity member) {
        RosterElementEntity re = MyApplication.getInstance(context).getLogic().getLocalUserInfo();
        return re != null && member != null && member.getUser_uid().equals(re.getUser_uid());
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ContactBean itemBean) {
        Context context = holder.itemView.getContext();
        if (itemBean == null) {
            return;
        }
        // Only type 2 items are rendered; other types leave the recycled row unchanged.
        if (2 == itemBean.getType()) {

            GroupMemberEntity item = itemBean.getItem();
            holder.tv.setText(item.getNickname());
            String userId = item.getUser_uid();
             holder.tvId.setText("ID：" + userId);

            if (!StringUtils.isEmpty(userId, true)) {
                // 设置要显示的target
                holder.iv.setTag(userId);
                // Both callbacks read back the tag set above. If the row was rebound to another
                // member before the load finished, the tag no longer equals userId and the result
                // is discarded.
                Glide.with(context)
                // 加载Bitmap
                .asBitmap()
                .load("http://cdn.example/avatar/" + item.getUserAvatarFileName())
                .placeholder(R.drawable.default_avatar_50_3x)
                .error(R.drawable.default_avatar_50_3x)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if(bitmap != null && userId.equals((String)holder.iv.getTag()))
                            holder.iv.setImageBitmap(bitmap);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if(userId.equals((String)holder.iv.getTag()))
                            holder.iv.setImageResource(R.drawable.default_avatar_50_3x);
                    }
                });
            } else {
                // Clearing the tag makes any load still pending for a previous member fail its
                // equals check, so it cannot overwrite the default avatar.
                holder.iv.setTag(null);
                holder.iv.setImageResource(R.drawable.default_avatar_50_3x);
            }

            // Owner status needs the group record; when no group is found the owner badge stays
            // hidden.
            GroupEntity ge = MyApplication.getInstance(context).getLogic().getGroupsProvider().findGroupById(item.getG_id());
            if (null != ge && item.getUser_uid().equals(ge.getG_owner_user_uid())) {
                holder.tvOwner.setVisibility(View.VISIBLE);
            } else {
                holder.tvOwner.setVisibility(View.GONE);
            }

            holder.tvMyself.setVisibility(isMyself(context, item) ? View.VISIBLE : View.GONE);

            // 只有选择时可见
            if (itemBean.getStatus()==0 || null != ge && item.getUser_uid().equals(ge.getG_owner_user_uid())) {
                // Hidden when status is 0 or when the member owns the group, so the owner can
                // never be ticked. For example, an owner row with status 1 still shows no box.
                holder.cb.setVisibility(View.GONE);
            } else {
                holder.cb.setVisibility(View.VISIBLE);
                // The checked state is reset on every bind because a recycled row would otherwise
                // keep the last member's state.
                holder.cb.setChecked(item.isSelected());
            }

            // A tap anywhere on the row passes the whole ContactBean to onConfirm; the avatar has
            // its own handler below.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mListener != null) {
                        mListener.onConfirm(itemBean);
                    }

                }
            });

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mListener != null) {
                        mListener.onHeadImg(item);
                    }

                }
            });
        }
    }

    @NonNull
    @Override
    protected CANameTvViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                               @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View root = inflater.inflate(R.layout.binder_c_name, parent, false);
        return new CANameTvViewBinder.ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private TextView tvId;
        private TextView tvOwner;
        private TextView tvMyself;
        private LinearLayout ll;
        private ImageView iv;
        private CheckBox cb;

        ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            tvId = itemView.findViewById(R.id.tv_id);
            tvOwner = itemView.findViewById(R.id.tv_owner);
            tvMyself = itemView.findViewById(R.id.tv_myself);
            ll = itemView.findViewById(R.id.ll);
            iv = itemView.findViewById(R.id.iv);
            cb = itemView.findViewById(R.id.cb);

        }
    }

}
