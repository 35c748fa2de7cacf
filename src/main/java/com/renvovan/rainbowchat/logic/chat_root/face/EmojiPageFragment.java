/*
 * Builds the chat face panel, which has two parts: pages of built-in faces in a ViewPager, and a
 * strip of categories whose items are fetched from the server. The built-in faces go into a static
 * list padded to whole pages, then are split into GridViews with one indicator dot per page. In
 * the category strip, the first tab shows the built-in pager and the last tab shows the user's
 * collected faces; every tab in between loads that category's items through RainbowHttpApi and
 * caches them in emojiChildMap. Collected faces start with a placeholder item at index 0 that
 * opens the image picker. A picked face, or one from a category, is posted on EventBus, and a
 * "col_face:" string event saves a new collected face.
 */
package com.renvovan.rainbowchat.logic.chat_root.face;

import app.AppContext;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selsatec.android.UriUtils;
import com.selsatec.android.MediaPicker;
import com.selsatec.android.widget.AFragment;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.ColFaceEmojiAdapter;
import com.renvovan.rainbowchat.adapter.EmojiClsAdapter;
import com.renvovan.rainbowchat.bean.EmojiClsBean;
import com.renvovan.rainbowchat.bean.FaceEmojiBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_root.ManagerFaceImgActivity;
import com.renvovan.rainbowchat.logic.chat_root.model.FaceEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;
import app.util.EmojiClsCache;
import app.util.PreferenceStore;

import app.alarm.FaceLoader;
import app.widget.CosUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each page is a 5×7 grid of 35 cells, but only 34 hold faces, so the cell at index 34 is free for
 * the grid click handler to treat as backspace.
 */
public class EmojiPageFragment extends AFragment {
	/**
	 * 每页表情的个数
	 */
	public static final int ITEM_PAGE_COUNT = 34;
	/**
	 * 每页表情的行数
	 */
	public static final int EMOJI_ROWS = 5;
	/**
	 * 每页表情的列数
	 */
	public static final int EMOJI_COLUMNS = 7;
	/**
	 * Static, so every instance shares it with getDisplayCount; initData replaces it with the
	 * loaded faces and pads it to a multiple of ITEM_PAGE_COUNT.
	 */
	private static List<FaceEntity> datas = new ArrayList<>();
	private ViewPager mPagerFace;
	private LinearLayout pagePointLayout;
	/**
	 * allPageViews and pointViews are filled in the same loop, so page i and dot i share an index.
	 */
	private GridView[] allPageViews;
	private RadioButton[] pointViews;
	/**
	 * Set through setOnOperationListener and may be null, which the grid click handler checks
	 * before each call.
	 */
	private FaceBoardView.FaceOnOperationListener listener;
	private Activity aty;
	private RecyclerView rvEmojiClsData;
	private ColFaceEmojiAdapter colFaceEmojiAdapter;
	private EmojiClsAdapter emojiClsAdapter;
	private List<FaceEmojiBean> faceEmojiBeanList = new ArrayList<>();
	private LinearLayout llFaceEmoji, llColFaceEmoji;
	private RecyclerView rvCollData;
	/**
	 * Keyed by category id, or by "col_face_id" for the collected list whose index 0 is the add
	 * placeholder; only non-empty responses are stored, so an empty category is fetched again on
	 * each click.
	 */
	private Map<String, List<FaceEmojiBean>> emojiChildMap = new HashMap<>();

	/**
	 * Includes the blank padding entries, because it returns the padded list's size.
	 */
	public static int getDisplayCount() {
		return datas.size();
	}

	/**
	 * Appends blank FaceEntity items until the size is a whole number of pages, for example 50
	 * faces leaves 50 - 34 = 16 on the last page, so 34 - 16 = 18 blanks are added for a total of
	 * 68; a size already divisible by 34, including 0, is left alone.
	 */
	private static void addEmptyDatas() {
		if(datas != null && datas.size() % ITEM_PAGE_COUNT != 0) {
			int emptyNums = ITEM_PAGE_COUNT - (datas.size() - (datas.size()/ITEM_PAGE_COUNT)*ITEM_PAGE_COUNT);

			for(int i=0; i<emptyNums;i++) {
				datas.add(new FaceEntity("","",null));
			}
		}
	}

	private boolean isGroup;
	/**
	 * Fetches one category's items and shows them. Multi-select is turned off first, so the add
	 * placeholder logic does not apply to these items and clicks on them post beans flagged as
	 * emoji.
	 */
	private void getEmojiClsChildList(String id){
		if(TextUtils.isEmpty(id)){
			return;
		}
		if(colFaceEmojiAdapter != null){
			colFaceEmojiAdapter.setMultiSelect(false);
		}
		new ProgressAsyncTask<String, Object, DataFromServer>(getActivity(), "") {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecuteImpl(Object o) {
				String res = (String) o;
				if (!TextUtils.isEmpty(res)) {
					AppLog.logVerbose("getEmojiClsChildList", "--id:" + id + "--->" + res);
					try {
						// The response is expected to be a JSON array of objects with "id" and
						// "key"; any cast or parse error is caught and printed, and the adapter is
						// left as it was.
						JSONArray jsonArray = (JSONArray) JSON.parse((String) o);
						if(jsonArray != null && jsonArray.size() > 0){
							List<FaceEmojiBean> beanList = new ArrayList<>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject item = (JSONObject) jsonArray.get(i);
								String itemId = item.getString("id");
								String itemKey = item.getString("key");
								beanList.add(new FaceEmojiBean(itemId,itemKey));
							}
							// Cached under the category id, so the tab click handler can show
							// these items again without another request.
							emojiChildMap.put(id,beanList);
							colFaceEmojiAdapter.setList(beanList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected DataFromServer doInBackground(String... arg0) {
				return RainbowHttpApi.queryItemDetail(id);
			}
		}.execute();
	}

	/**
	 * Saves a collected face by key for the login user; the response string is taken as the new
	 * face id.
	 */
	public void addFace(final String key) {
		if (!TextUtils.isEmpty(key)) {
			new ProgressAsyncTask<String, Object, DataFromServer>(getActivity(), "") {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecuteImpl(Object o) {
					String res = (String) o;
					if (!TextUtils.isEmpty(res)) {
						AppLog.logVerbose("getFaceList", "----->" + res);
						FaceEmojiBean newBean = new FaceEmojiBean(res,key);
						List<FaceEmojiBean> cacheFaceList = emojiChildMap.get("col_face_id");
						if(cacheFaceList != null && cacheFaceList.size() > 0){
							// Index 1 keeps the add placeholder at index 0 in front; an empty or
							// absent cache is skipped and is filled later by getFaceImgList.
							cacheFaceList.add(1,newBean);
						}
						// Only updates the visible list when the collected tab is showing, which
						// is the only case where multi-select is on and the list starts with the
						// placeholder.
						if(colFaceEmojiAdapter.getMultiSelect() && colFaceEmojiAdapter.getData().size() > 0){
							colFaceEmojiAdapter.addData(1,newBean);
						}
					}
				}

				@Override
				protected DataFromServer doInBackground(String... arg0) {
					return RainbowHttpApi.saveEmote(getLoginUser().getUser_uid(),key);
				}
			}.execute();
		}
	}

	/**
	 * Asks the server to delete a collected face by id; a reply containing "true" is only logged,
	 * and neither emojiChildMap nor the adapter is changed here.
	 */
	public void delFace(final String faceId) {
		if (!TextUtils.isEmpty(faceId)) {
			new ProgressAsyncTask<String, Object, DataFromServer>(getActivity(), "") {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecuteImpl(Object o) {
					String res = (String) o;
					if (!TextUtils.isEmpty(res) && res.contains("true")) {
						AppLog.logVerbose("getFaceList", "----->" + res);
					}
				}

				@Override
				protected DataFromServer doInBackground(String... arg0) {
					return RainbowHttpApi.deleteEmote(faceId);
				}
			}.execute();
		}
	}

	/**
	 * Loads the user's collected faces into the cache and the adapter. Multi-select is turned on
	 * first, so position 0 acts as the add button.
	 */
	public void getFaceImgList(){
		if(colFaceEmojiAdapter != null){
			colFaceEmojiAdapter.setMultiSelect(true);
		}
		new ProgressAsyncTask<String, Object, DataFromServer>(getActivity(), "") {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecuteImpl(Object o) {
				String res = (String) o;
				if (!TextUtils.isEmpty(res)) {
					AppLog.logVerbose("getFaceList", "----->" + res);
					try {
						// The "optFace-manager" preference is cleared before parsing, so this
						// happens whenever a non-empty reply arrives, even if the parse later
						// fails.
						PreferenceStore.removePref(AppContext.getContext(),"optFace-manager");
						JSONArray jsonArray = (JSONArray) JSON.parse((String) o);
						if(jsonArray != null && jsonArray.size() > 0){
							List<FaceEmojiBean> list = new ArrayList<>();
							// The ("0","0") placeholder at index 0 is the add button that the
							// click handler opens the image picker for.
							list.add(new FaceEmojiBean("0","0"));
							for (int i = 0; i < jsonArray.size(); i++) {
								// Each entry is itself a two-element array of [id, key], unlike
								// the objects returned for categories; exceptions here are
								// swallowed without logging.
								JSONArray item = (JSONArray) jsonArray.get(i);
								String faceId = (String)(item.get(0));
								String faceKey = (String)(item.get(1));
								list.add(new FaceEmojiBean(faceId,faceKey));
							}
							emojiChildMap.put("col_face_id",list);
							colFaceEmojiAdapter.setList(list);
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected DataFromServer doInBackground(String... arg0) {
				// With no login user or uid no request is made, and the null result reaches
				// onPostExecuteImpl as an empty response, so nothing changes.
				if(getLoginUser() != null && getLoginUser().getUser_uid() != null) {
					return RainbowHttpApi.queryUserEmotes(getLoginUser().getUser_uid());
				}else {
					return null;
				}
			}
		}.execute();
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup paramViewGroup,
								Bundle paramBundle) {
		this.aty = getActivity();
		// Registered here and unregistered in onDestroy, so this fragment gets onEvent only while
		// it exists.
		EventBus.getDefault().register(this);
		return inflater.inflate(R.layout.chatting_face_emojipage_fragment, null);
	}

	@Override
	protected void initData() {
		super.initData();

		// 加载表情数据
		ChatAppManager appManager = AppContext.getChatAppManager();
		if (appManager != null) {
			FaceLoader faceLoader = appManager.getFaceProvider();
			if (faceLoader != null) {
				// The fragment keeps the list returned by the loader and pads that same list in
				// place.
				datas = faceLoader.getFaces();
			}
		}
		if(datas == null)
			datas = new ArrayList<>();
		// The pages built in initWidget need this padding, so the size is a whole number of pages.
		addEmptyDatas();
		// 初始化 表情的图片
		getFaceImgList();
	}

	@Override
	protected void initWidget(View paramView) {
		super.initWidget(paramView);
		mPagerFace = paramView.findViewById(R.id.frag_pager_face);
		pagePointLayout = paramView.findViewById(R.id.frag_point);
		llFaceEmoji = paramView.findViewById(R.id.ll_face_emoji);
		llColFaceEmoji = paramView.findViewById(R.id.ll_col_face_emoji);
		rvCollData = paramView.findViewById(R.id.rv_coll_data);
		rvEmojiClsData = paramView.findViewById(R.id.rv_emoji);
		colFaceEmojiAdapter = new ColFaceEmojiAdapter();
		// Seeds the collected list with the add placeholder, so position 0 exists before any reply
		// arrives.
		colFaceEmojiAdapter.addData(new FaceEmojiBean("0","0"));
		rvCollData.setAdapter(colFaceEmojiAdapter);
		GridLayoutManager manager = new GridLayoutManager(getActivity(),5);
		rvCollData.setLayoutManager(manager);
		emojiClsAdapter = new EmojiClsAdapter();
		// A blank bean at index 0 stands for the built-in face tab; another blank is appended
		// after the cached categories for the collected tab, so tab positions are 0, then
		// categories, then the last index.
		emojiClsAdapter.addData(0,new EmojiClsBean());
		rvEmojiClsData.setAdapter(emojiClsAdapter);
		paramView.findViewById(R.id.iv_face_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(getActivity(), ManagerFaceImgActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		colFaceEmojiAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
				// In multi-select mode position 0 is the placeholder, so it opens the image picker
				// with request code 1101, and the host delivers the result to setOnImgResult.
				if(position == 0 && colFaceEmojiAdapter.getMultiSelect()){
					if(getActivity() != null){
                        MediaPicker.pickImage(getActivity(),1101);
					}
				}else {
					FaceEmojiBean emojiBean = colFaceEmojiAdapter.getItem(position);
					// The emoji flag is the opposite of multi-select, so category items are marked
					// true and collected faces false; the current isGroup value is also stamped on
					// before posting.
					emojiBean.setEmoji(!colFaceEmojiAdapter.getMultiSelect());
					emojiBean.setGroup(isGroup);
					EventBus.getDefault().post(emojiBean);
				}
			}
		});
		DisplayMetrics dm = paramView.getContext().getResources().getDisplayMetrics();
		int screenHeightPixels = dm.heightPixels;
		int screenWidth = dm.widthPixels;

		// Cell height is the column width, capped at 120 px; for example a 1080 px wide screen
		// gives min(120, 154) = 120, so the pager is 120 × 5 + 15 = 615 px tall, where the 15
		// covers the top padding set below.
		int faceH = Math.min(120, screenWidth/EMOJI_COLUMNS);

		int PAGE_COUNT = faceH * EMOJI_ROWS + 15;
		AppLog.logVerbose("EmojiPageFragment", "表情页面尺寸(像素), 手机屏幕=" +screenHeightPixels+"*"+screenWidth+ ", 表情页面高度="+ PAGE_COUNT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PAGE_COUNT);
		mPagerFace.setLayoutParams(params);

		/* 表情viewpager整个面板左右上的内边距（单位：像素） */
		mPagerFace.setPadding(0, 15, 0, 0);

		// 计算分页后共有几页，并对不能被页数整除时做处理
		int pageCount = (datas.size() / EmojiPageFragment.ITEM_PAGE_COUNT)
				+ ((datas.size() % EmojiPageFragment.ITEM_PAGE_COUNT == 0) ? 0
				: 1);
		// 准备表情页面
		allPageViews = new GridView[pageCount];
		pointViews = new RadioButton[pageCount];
		// 分页显示数据
		for (int i = 0; i < pageCount; i++) {
			// Because datas is padded, every page gets a full slice of 34 items; the clamp only
			// matters for an unpadded size.
			int startPosi = i* EmojiPageFragment.ITEM_PAGE_COUNT;
			int endPosi = startPosi+ EmojiPageFragment.ITEM_PAGE_COUNT;
			endPosi = endPosi > datas.size() ? datas.size() : endPosi;

			final List<FaceEntity> itemDatas = datas.subList(startPosi, endPosi);

			final GridView gridView = new GridView(aty);
			// The page index is stored as the tag, so the shared click logic can turn a cell
			// position into an index in datas.
			gridView.setTag(i);
			EmojiGridAdapter gridViewAdapter = new EmojiGridAdapter(gridView.getContext(), itemDatas,startPosi);
			gridView.setNumColumns(EmojiPageFragment.EMOJI_COLUMNS);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(2, 0, 2, 0);
			gridView.setBackgroundResource(android.R.color.transparent);
			gridView.setSelector(android.R.color.transparent);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setGravity(Gravity.CENTER);
			gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			gridView.setAdapter(gridViewAdapter); // 适配器
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> paramAdapterView,
										View paramView, int position, long paramLong) {
					// For example, page 1, cell 5 gives 1 × 34 + 5 = 39.
					int totalPosi = ((Integer) paramAdapterView.getTag())* EmojiPageFragment.ITEM_PAGE_COUNT+position;

					// A cell one past the last face (index 34) or past the list end sends a
					// backspace instead of a face.
					if(position == EmojiPageFragment.ITEM_PAGE_COUNT || totalPosi >= getDisplayCount()) {
						if(listener != null)
							listener.selectedBackSpaceInIEmoji();
					} else {
						FaceEntity emoji = itemDatas.get(position);
						// Blank padding entries have an empty desc, so tapping them does nothing.
						if(!TextUtils.isEmpty(emoji.getDesc()) && listener != null) {
							listener.selectedIEmoji(emoji);
						}
					}
				}
			});
			allPageViews[i] = gridView;
			// 生成指示点子View对象
			final RadioButton point = new RadioButton(aty);
			point.setBackgroundResource(R.drawable.selector_chat_face_pager_indicator);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(WidgetUtils.dip2px(aty, 5.0f), WidgetUtils.dip2px(aty, 5.0f));
			// Every dot after the first gets a 6 dp gap to its left; dots are 5 dp square.
			if(i!=0)
				lp.leftMargin = WidgetUtils.dip2px(aty, 6f);
			pagePointLayout.addView(point, lp);
			if(0 == i)
				point.setChecked(true);
			pointViews[i]=point;
		}

		FacePagerAdapter adpterPagers = new FacePagerAdapter(allPageViews);
		mPagerFace.setAdapter(adpterPagers);
		mPagerFace.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Checks the dot that matches the newly selected page; pointViews has one entry
				// per page, so the index is always in range.
				pointViews[position].setChecked(true);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Categories come from EmojiClsCache and sit between the two blank tab beans.
		List<EmojiClsBean> childDatas = EmojiClsCache.getEmojiClasses();
		if(childDatas != null && childDatas.size() > 0){
			emojiClsAdapter.addData(childDatas);
		}
		emojiClsAdapter.addData(new EmojiClsBean());
		emojiClsAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
				emojiClsAdapter.setSelectedPosition(position);
				// The shared collected/category list is emptied before every tab switch, so old
				// items are never shown under a new tab.
				colFaceEmojiAdapter.getData().clear();
				colFaceEmojiAdapter.notifyDataSetChanged();
				// The last index is the collected-faces tab: it shows the add header, turns
				// multi-select on, and uses the cached list if there is one, or fetches it
				// otherwise.
				if(position == emojiClsAdapter.getItemCount()-1){
					llFaceEmoji.setVisibility(View.GONE);
					llColFaceEmoji.setVisibility(View.VISIBLE);
					llColFaceEmoji.getChildAt(0).setVisibility(View.VISIBLE);
					if(getActivity() != null){
						ViewGroup.LayoutParams layoutParams = rvCollData.getLayoutParams();
						layoutParams.height = WidgetUtils.dip2px(getActivity(),218);
						rvCollData.setLayoutParams(layoutParams);
					}
					if(colFaceEmojiAdapter != null){
						colFaceEmojiAdapter.setMultiSelect(true);
						// The placeholder is visible until either the cached list or the fetched
						// list replaces the adapter's data.
						colFaceEmojiAdapter.addData(new FaceEmojiBean("0","0"));
					}
					List<FaceEmojiBean> cacheFaceImgList = emojiChildMap.get("col_face_id");
					if(cacheFaceImgList != null && cacheFaceImgList.size() > 0){
						colFaceEmojiAdapter.setList(cacheFaceImgList);
					}else {
						getFaceImgList();
					}
				}else if(position == 0) {
					llFaceEmoji.setVisibility(View.VISIBLE);
					llColFaceEmoji.setVisibility(View.GONE);
				}else {
					if(colFaceEmojiAdapter != null){
						colFaceEmojiAdapter.setMultiSelect(false);
					}
					llFaceEmoji.setVisibility(View.GONE);
					llColFaceEmoji.setVisibility(View.VISIBLE);
					llColFaceEmoji.getChildAt(0).setVisibility(View.GONE);
					if(getActivity() != null){
						ViewGroup.LayoutParams layoutParams = rvCollData.getLayoutParams();
						layoutParams.height = WidgetUtils.dip2px(getActivity(),218);
						rvCollData.setLayoutParams(layoutParams);
					}
					// A middle tab is a category: the header is hidden, and items come from the
					// cache under its id or from getEmojiClsChildList.
					EmojiClsBean emojiClsBean = emojiClsAdapter.getItem(position);

					List<FaceEmojiBean> cacheList = emojiChildMap.get(emojiClsBean.id);
					if(cacheList != null && cacheList.size() > 0){
						colFaceEmojiAdapter.setList(cacheList);
					}else {
						getEmojiClsChildList(emojiClsBean.id);
					}
				}
			}
		});
	}

	/**
	 * Returns null instead of throwing when the manager or current user can't be read; addFace
	 * calls getUser_uid on the result directly.
	 */
	protected RosterElementEntity2 getLoginUser(){
		try{
			return AppContext.getChatAppManager().getCurrentRosterElement();
		}catch (Exception e){
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String msg) {
		if(!TextUtils.isEmpty(msg)){
			if(msg.startsWith("col_face:")){
				// "col_face:" is 9 characters long, so "col_face:abc" yields the key "abc".
				String cacheKey = msg.substring(9);
				AppLog.logVerbose("intoFace","导入表情的key----->"+cacheKey);
				addFace(cacheKey);
			}
		}
	}

	public void setGroup(boolean group) {
		isGroup = group;
	}

    /**
     * Records the group flag, then uploads the picked image through CosUploader with the file name
     * as its id. Only failure is handled here, with a toast; progress and success do nothing.
     */
    public void setOnImgResult(Intent data, boolean group) {
		isGroup = group;
		if(data != null && getActivity() != null){
			Uri selectedImage = data.getData();

			if(selectedImage != null){
				File file = UriUtils.getFile(getActivity(), selectedImage);
				String orderId = file.getName();
				CosUploader.upload(getActivity(), orderId, file, new CosUploader.UploadCallback() {
					@Override
					public void uploadProgress(long complete, long target, int percent) {

					}

					@Override
					public void uploadSuc() {

					}

					@Override
					public void uploadFail() {
						WidgetUtils.showToast(getActivity(),"导入图片失败,请重试");
					}
				});
			}
		}
	}

	/**
	 * Pages are GridViews built ahead of time, so instantiateItem attaches the view for a position
	 * and returns it as its own key, and destroyItem detaches the same view.
	 */
	public static class FacePagerAdapter extends PagerAdapter
	{
		private final GridView[] gridViewList;

		public FacePagerAdapter(final GridView[] gridViewList) {
			this.gridViewList = gridViewList;
		}

		@Override
		public void destroyItem(View paramView, int position, Object paramObject) {
			((ViewPager)paramView).removeView(this.gridViewList[position]);
		}

		@Override
		public int getCount() {
			return gridViewList.length;
		}

		@Override
		public int getItemPosition(Object paramObject) {
			return super.getItemPosition(paramObject);
		}

		@Override
		public Object instantiateItem(View paramView, int position) {
			((ViewPager)paramView).addView(this.gridViewList[position]);
			return this.gridViewList[position];
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			return paramView == paramObject;
		}
	}

	/**
	 * May be given null; the grid click handler then ignores face and backspace taps.
	 */
	public void setOnOperationListener(FaceBoardView.FaceOnOperationListener onOperationListener)
	{
		this.listener = onOperationListener;
	}


}
