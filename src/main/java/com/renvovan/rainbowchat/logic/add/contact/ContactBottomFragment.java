/*
 * Shows group members in a bottom-docked, non-cancelable dialog and hands the one picked to an
 * IChooseContactListener. The member text given to newInstance is parsed into letter groups and
 * flattened into one list of letter headers and member rows. That list is led by an everyone row
 * when the caller owns the group, and a side strip of letters scrolls it to each header's
 * position. Tapping search with a query hides both and shows a second list filled from a
 * ContactHttpTask response. ButterKnife must bind the views in onCreateDialog before initView
 * builds the adapters and loads data, and each pick calls the listener and then dismisses the
 * dialog.
 */
package com.renvovan.rainbowchat.logic.add.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import app.remote.FriendInfoTask;
import com.renvovan.rainbowchat.network.http.task.ContactHttpTask;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.add.contact.binder.CAHeadTvViewBinder;
import com.renvovan.rainbowchat.logic.add.contact.binder.CANameTvViewBinder;
import com.renvovan.rainbowchat.logic.add.contact.binder.CATvViewBinder;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactHeadListener;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactItemListener;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactListener;
import com.renvovan.rainbowchat.logic.add.dialog.BaseDialogFragment;
import com.renvovan.rainbowchat.logic.add.entity.ContactBean;
import com.renvovan.rainbowchat.logic.add.entity.ContactResp;
import com.renvovan.rainbowchat.logic.add.entity.StringItem;
import com.renvovan.rainbowchat.logic.add.util.DiffCallback;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class ContactBottomFragment extends BaseDialogFragment implements View.OnClickListener {
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.ll_close)
    LinearLayout llClose;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.rv_search)
    RecyclerView rvSearch;
    @BindView(R.id.rv_slide)
    RecyclerView rvSlide;
    private MultiTypeAdapter adapter;
    /**
     * Passed to the main adapter's constructor in initRv and refilled after each diff in
     * dealListData, so it holds the rows the main list last showed.
     */
    protected Items oldItems = new Items();
    private ContactResp resp;
    private BaseQuickAdapter<StringItem, BaseViewHolder> adapterSlide;
    /**
     * Letter items for the side strip, one per kept header; each id equals the adapter position of
     * that header in the main list, which dealScroll relies on.
     */
    private List<StringItem> mList = new ArrayList<>();
    /**
     * Rows of the main list in display order: the optional everyone row, then for each letter a
     * type-1 header followed by its type-2 member rows.
     */
    private List<ContactBean> mBeanList = new ArrayList<>();
    /**
     * Search result rows, type 2 only, rebuilt from scratch on each response.
     */
    private List<ContactBean> mSearchBeanList = new ArrayList<>();
    private MultiTypeAdapter searchAdapter;
    protected Items oldSearchItems = new Items();
    private int mVisibleItemCount = 0;         //表示当前遍历的可见的item的总数
    private int mFirstVisibleItemPosition = 0; //表示可见的item的第一个下标
    private int mNeedScrollPosition;
    /**
     * Letter tapped first, kept so the delayed message 1 can scroll to it.
     */
    private StringItem mFirstItem;
    private boolean isHidden;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayoutManager mLinearLayoutManagerSearch;
    private boolean mOwn;
    private String mTextStr;
    private String mGid;
    private String mEtStr;
    private IChooseContactListener mListener;
    private int lastPosition;
    private int lastOffset;
    /**
     * Runs scrolls posted from the side strip on a later pass of the creating thread's looper:
     * what 0 jumps the main list to mNeedScrollPosition, what 1 to the header of mFirstItem.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    moveToPosition(mLinearLayoutManager, mNeedScrollPosition);
                    break;
                case 1:
                    dealScroll(mFirstItem);
                    break;
            }
        }
    };

    private final int CONTEXT_MENU_ID_COPY = 1;

    private Point floatMenuShowPoint = new Point();

    public ContactBottomFragment() {
    }

    /**
     * isOwn adds the everyone row and shifts member ids by one; textStr is the member list text
     * parsed in initView; gid is sent with each search request.
     */
    public static ContactBottomFragment newInstance(boolean isOwn, String textStr, String gid) {
        ContactBottomFragment fragment = new ContactBottomFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOwn", isOwn);
        bundle.putString("textStr", textStr);
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must come from newInstance, because the arguments bundle is read without a
        // null check.
        Bundle bundle = getArguments();
        mTextStr = bundle.getString("textStr");
        mOwn = bundle.getBoolean("isOwn");
        mGid = bundle.getString("gid");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 得到一个bulder。
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        // 得到要显示的视图 把视图转换为一个具体的view
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact_bottom, null);
        // Views must be bound before initView, which sets listeners and adapters on them.
        ButterKnife.bind(this, view);
        initView();
        // 加载视图
        build.setView(view);
        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // taps leave it open; only ll_close or a pick with a listener set dismisses it.
        build.setCancelable(false);
        setCancelable(false);

        setDialogWidth(1f);
        setDialogHeight(.75f);
        // 获取一个dialog
        Dialog dialog = build.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Docks the dialog at the bottom edge and stretches it across the full width.
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        dialog.show();
        return dialog;
    }


    protected void initView() {
        // Starts on the main list with the letter strip visible.
        onSearch(false);
        initListener();
        // The three lists are set up before dealListData, which needs adapter, adapterSlide and
        // mLinearLayoutManager.
        initRv();
        initSearchRv();
        initSlideRv();
        Log.d("GroupChat", "initView = " + mTextStr);
        ArrayList<ContactResp> list = ContactListParser.parse(mTextStr);
        Log.d("GroupChat", "initView = " + mTextStr);
        // Both lists are cleared so a rerun does not append to old rows.
        mList.clear();
        mBeanList.clear();
        if (mOwn) { //组群所有者才显示所有人头部
            // Added first so it takes position 0; dealListData then starts its counter at 0
            // instead of -1, giving the first header id 1.
            mBeanList.add(initFriendHeadData());
        }
        dealListData(list);
    }

    private void initListener() {
        ivClear.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        llClose.setOnClickListener(this);
    }

    private void initRv() {
        mLinearLayoutManager = new LinearLayoutManager(MyApplication.getAppContext(), RecyclerView.VERTICAL, false);
        // Rows fill from the bottom when they do not cover the view.
        mLinearLayoutManager.setStackFromEnd(true);
        DefaultItemAnimator animator = (DefaultItemAnimator) rv.getItemAnimator();
        // Turns off change cross-fades so rows updated by the diff redraw in place.
        animator.setSupportsChangeAnimations(false);
        rv.setLayoutManager(mLinearLayoutManager);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        adapter = new MultiTypeAdapter(oldItems);
        // One ContactBean class maps to three binders; the linker below picks one per row from its
        // type.
        adapter.register(ContactBean.class)
            .to(new CATvViewBinder(),
                new CANameTvViewBinder(new IChooseContactItemListener() {
                    @Override
                    public void onConfirm(ContactBean bean) {
                        // A member row pick hands its GroupMemberEntity to the listener; with no
                        // listener set nothing happens and the dialog stays open.
                        Log.d("GroupChat", "onConfirm = " + JSON.toJSONString(bean.getItem()));
                        if (mListener != null) {
                            mListener.onConfirm(bean.getItem());
                            Log.d("GroupChat", "onConfirm1");
                            dismiss();
                        }
                    }

                    @Override
                    public void onHeadImg(GroupMemberEntity item) {
                        // Tapping a member's avatar starts FriendInfoTask for that member's uid
                        // without closing the dialog.
                        new FriendInfoTask(getActivity()).execute(Boolean.FALSE, null, item.getUser_uid());
                    }
                }),
                new CAHeadTvViewBinder(new IChooseContactHeadListener() {
                    @Override
                    public void onClick(StringItem item) {
                        // The everyone row sends a fresh entity that carries only this nickname
                        // and no uid.
                        GroupMemberEntity entity = new GroupMemberEntity();
                        entity.setNickname("所有人");
                        if (mListener != null) {
                            mListener.onConfirm(entity);
                            dismiss();
                        }
                    }
                })
            ).withClassLinker((position, Stringitem) -> {
            // Type 1 is a letter header, 3 the everyone row, and anything else, here type 2, a
            // member row; the parameter is a ContactBean despite its name.
            if (1 == Stringitem.getType()) {
                return CATvViewBinder.class;
            } else if (3 == Stringitem.getType()) {
                return CAHeadTvViewBinder.class;
            } else {
                return CANameTvViewBinder.class;
            }
        });
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recorded on each state change, e.g. first visible 3 and last visible 9 give
                // mVisibleItemCount 6.
                mFirstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                mVisibleItemCount = mLinearLayoutManager.findLastVisibleItemPosition() - mFirstVisibleItemPosition;
                // 记录第一个可见项的位置和偏移，供重新加载数据后恢复
                View view = mLinearLayoutManager.getChildAt(0);
                lastOffset = view.getTop();
                lastPosition = mLinearLayoutManager.getPosition(view);
            }
        });
    }

    /**
     * Same binders and linker as the main list, so picks from search results behave the same, but
     * with no scroll listener and no saved position.
     */
    private void initSearchRv() {
        mLinearLayoutManagerSearch = new LinearLayoutManager(MyApplication.getAppContext(), RecyclerView.VERTICAL, false);
        mLinearLayoutManagerSearch.setStackFromEnd(true);
        DefaultItemAnimator animator = (DefaultItemAnimator) rvSearch.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rvSearch.setLayoutManager(mLinearLayoutManagerSearch);
        mLinearLayoutManagerSearch.setSmoothScrollbarEnabled(true);
        mLinearLayoutManagerSearch.setAutoMeasureEnabled(true);
        rvSearch.setHasFixedSize(true);
        rvSearch.setNestedScrollingEnabled(false);
        searchAdapter = new MultiTypeAdapter(oldSearchItems);
        searchAdapter.register(ContactBean.class)
            .to(new CATvViewBinder(),
                new CANameTvViewBinder(new IChooseContactItemListener() {
                    @Override
                    public void onConfirm(ContactBean bean) {
                        Log.d("GroupChat", "onConfirm = " + JSON.toJSONString(bean.getItem()));
                        if (mListener != null) {
                            mListener.onConfirm(bean.getItem());
                            Log.d("GroupChat", "onConfirm1");
                            dismiss();
                        }
                    }

                    @Override
                    public void onHeadImg(GroupMemberEntity item) {
                        new FriendInfoTask(getActivity()).execute(Boolean.FALSE, null, item.getUser_uid());
                    }
                }),
                new CAHeadTvViewBinder(new IChooseContactHeadListener() {
                    @Override
                    public void onClick(StringItem item) {
                        GroupMemberEntity entity = new GroupMemberEntity();
                        entity.setNickname("所有人");
                        if (mListener != null) {
                            mListener.onConfirm(entity);
                            dismiss();
                        }
                    }
                })
            ).withClassLinker((position, Stringitem) -> {
            if (1 == Stringitem.getType()) {
                return CATvViewBinder.class;
            } else if (3 == Stringitem.getType()) {
                return CAHeadTvViewBinder.class;
            } else {
                return CANameTvViewBinder.class;
            }
        });
        rvSearch.setAdapter(searchAdapter);
    }

    private void initSlideRv() {
        rvSlide.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext(), RecyclerView.VERTICAL, false));
        // Backed by mList, and refreshed from it by setNewData in dealListData.
        adapterSlide = new BaseQuickAdapter<StringItem, BaseViewHolder>(R.layout.item_contact_letter, mList) {
            @Override
            protected void convert(BaseViewHolder helper, StringItem item) {
                helper.setText(R.id.tv, item.getName());
                LinearLayout ll = helper.getView(R.id.ll);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap posts message 1 instead of scrolling at once and presets
                        // mVisibleItemCount to 7; later taps scroll directly.
                        if (!mFirstScroll) {
                            mVisibleItemCount = 7;
                            mFirstScroll = true;
                            mFirstItem = item;
                            mHandler.sendEmptyMessage(1);
                        } else {
                            dealScroll(item);
                        }
                    }
                });
            }
        };
        rvSlide.setAdapter(adapterSlide);
    }

    private void dealScroll(StringItem item) {
        // Works because each letter id equals its header's position in mBeanList.
        moveToPosition(mLinearLayoutManager, item.getId());
    }

    /**
     * False until the first letter tap in the side strip.
     */
    private boolean mFirstScroll = false;

    public static void moveToPosition(LinearLayoutManager manager, int n) {
        // Offset 0 puts row n flush with the top edge, e.g. n 4 brings the row at position 4 to
        // the top.
        manager.scrollToPositionWithOffset(n, 0);
    }

    /**
     * Flattens the letter groups into one list: a type-1 header per letter, then a type-2 row per
     * member, skipping the local user. Ids come from one counter that is shared across headers and
     * members and match adapter positions. Example: A=[self], B=[u1,u2] with no head row gives an
     * A header that is later dropped, then B id 0, u1 id 1, u2 id 2.
     */
    private void dealListData(ArrayList<ContactResp> list) {
        RosterElementEntity entity = MyApplication.getInstance(getActivity()).getIMClientManager().getLocalUserInfo();
        String selfUuid = "";
        if (entity != null && !TextUtils.isEmpty(entity.getUser_uid())) {
            selfUuid = entity.getUser_uid();
        }
        if (list != null && list.size() > 0) {
            // With the everyone row at position 0 the counter starts one higher, keeping ids equal
            // to positions.
            int id = mOwn ? 0 : -1;
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getLetter();
                List<GroupMemberEntity> beanList = list.get(i).getList();
                id += 1;
                ContactBean contactBean = new ContactBean(1, id, name);
                StringItem item = new StringItem(id, name);
                // The letter item's resourceId holds the size of its group, the local user
                // included.
                item.setResourceId(beanList.size());
                mList.add(item);
                mBeanList.add(contactBean);
                // A letter with an empty group keeps its header.
                if (beanList.size() > 0) {
                    boolean isInit = false;
                    for (int j = 0; j < beanList.size(); j++) {
                        GroupMemberEntity bean = beanList.get(j);
                        // The local user gets no row and does not advance the counter.
                        if (!bean.getUser_uid().equals(selfUuid)) {
                            id += 1;
                            ContactBean bean2 = new ContactBean(2, id, bean, 0);
                            mBeanList.add(bean2);
                        } else {
                            isInit = true;
                        }
                    }
                    // 该字母下只有自己时，移除这个字母头
                    if (beanList.size() == 1 && isInit) {
                        // The header is still the last entry since its only member was skipped;
                        // the counter steps back so the next header reuses this id. If the local
                        // user shares a group with others, the header stays and only that row is
                        // skipped.
                        mList.remove(mList.size() - 1);
                        mBeanList.remove(mBeanList.size() - 1);
                        id -= 1;
                    }
                }
            }
        }

        // A copy of mBeanList is diffed against the rows last shown, then oldItems is refilled to
        // match.
        Items newItems = new Items(mBeanList);
        DiffCallback.create(oldItems, newItems, adapter);
        oldItems.clear();
        oldItems.addAll(newItems);

        adapterSlide.setNewData(mList);

        // Restores the first visible row and its offset saved by the scroll listener; on first
        // load both are 0.
        mLinearLayoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);

    }

    /**
     * Empties the search list: the adapter is pointed at the cleared list, then oldSearchItems is
     * diffed against an empty copy and emptied too.
     */
    private void clearSearchData() {
        mSearchBeanList.clear();
        searchAdapter.setItems(mSearchBeanList);
        Items newItems = new Items(mSearchBeanList);
        DiffCallback.create(oldSearchItems, newItems, searchAdapter);
        oldSearchItems.clear();
        oldSearchItems.addAll(newItems);
    }

    /**
     * Flattens every letter group into type-2 member rows only, with no headers, numbered from 0
     * and without the local user; unlike dealListData it accepts a null group list.
     */
    private void dealSearchData(ArrayList<ContactResp> list) {
        mSearchBeanList.clear();
        RosterElementEntity entity = MyApplication.getInstance(getActivity()).getIMClientManager().getLocalUserInfo();
        String selfUuid = "";
        if (entity != null && !TextUtils.isEmpty(entity.getUser_uid())) {
            selfUuid = entity.getUser_uid();
        }
        if (list != null && list.size() > 0) {
            int id = -1;
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getLetter();
                List<GroupMemberEntity> beanList = list.get(i).getList();
                if (beanList != null && beanList.size() > 0) {
                    for (int j = 0; j < beanList.size(); j++) {
                        GroupMemberEntity bean = beanList.get(j);
                        if (!bean.getUser_uid().equals(selfUuid)) {
                            id += 1;
                            ContactBean bean2 = new ContactBean(2, id, bean, 0);
                            mSearchBeanList.add(bean2);
                        }
                    }
                }
            }
        }
        Log.d("doContactHttp", "mSearchBeanList = " + JSON.toJSONString(mSearchBeanList));
        Items newItems = new Items(mSearchBeanList);
        // The list is replaced and fully redrawn rather than diffed.
        searchAdapter.setItems(newItems);
        searchAdapter.notifyDataSetChanged();
        // A new non-empty result scrolls back to the first row; an empty one leaves the position
        // alone.
        if (mSearchBeanList.size() > 0) {
            mLinearLayoutManagerSearch.scrollToPosition(0);
        }
    }

    private void doHeadClickItem(StringItem item) {
        int id = item.getId();
    }

    /**
     * Builds the type-3 everyone row: its StringItem carries the label and the icon drawable, and
     * no GroupMemberEntity is set.
     */
    private ContactBean initFriendHeadData() {
        StringItem mStringItem = new StringItem();
        mStringItem.setId(1);
        mStringItem.setName("所有人");
        mStringItem.setResourceId(R.drawable.ic_group_all);

        ContactBean mContactBean = new ContactBean();
        mContactBean.setStringItem(mStringItem);
        mContactBean.setType(3);
        return mContactBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing the query resets the field and hint and switches back to the main list.
                et.setText("");
                et.setHint("请输入ID或手机号或昵称");
                onSearch(false);
                break;
            case R.id.tv_search:
                // Whitespace-only input counts as empty and returns to the main list without a
                // request.
                mEtStr = et.getText().toString().trim();
                if (!TextUtils.isEmpty(mEtStr)) {
                    onSearch(true);
                    doContactHttp();
                    break;
                }
                onSearch(false);
                break;
            case R.id.ll_close:
                dismiss();
                break;
        }
    }

    private void doContactHttp() {
        // Skipped when the fragment is not attached, since the task needs an Activity.
        if (getActivity() != null) {
            ContactHttpTask contactTask = new ContactHttpTask(getActivity(), new ResultCallback() {
                @Override
                public void onError(String errorMessage) {
                    // Errors only show a toast; the search list keeps its previous rows.
                    Toast.makeText(MyApplication.getAppContext(), errorMessage, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String responseData) {
                    // The response is parsed by the same parser as the initial text, into letter
                    // groups.
                    ArrayList<ContactResp> list = ContactListParser.parse(responseData);
                    Log.d("doContactHttp", "onConfirm1");
                    dealSearchData(list);
                }
            });
            // Sends the group id and the trimmed query.
            contactTask.execute(mGid, mEtStr);
        }
    }

    public void onSearch(boolean isSearch) {
        // Search mode hides the main list and letter strip and shows the results; the other mode
        // reverses it.
        if (isSearch) {
            rv.setVisibility(View.GONE);
            rvSlide.setVisibility(View.GONE);
            rvSearch.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            rvSlide.setVisibility(View.VISIBLE);
            rvSearch.setVisibility(View.GONE);
        }
    }

    public void setListener(IChooseContactListener listener) {
        // Must be set before a pick, or the pick is ignored and the dialog stays open.
        mListener = listener;
    }
}
