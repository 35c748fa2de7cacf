/*
 * Loads user and group avatars into ImageViews with Glide, with disk caching, optional rounded
 * corners and optional placeholder or error drawables. The public entry points differ in how they
 * get the RequestManager (from a Context or Fragment, or passed in) and the URL (an avatar cache
 * key, a name under the /head/ path, or a group avatar URL). Most of them end in loadImageInto.
 * When a load fails, the listener posts a fallback to the static handler. The fallback reloads
 * through AppHelper.loadAvatarCached, then blanks the stored avatar file name on the matching
 * group or roster entry, picked by the imgType query parameter of the failed URL.
 */
package app.alarm;

import app.AppContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.sns_group.GroupsFragment;

import app.util.AppHelper;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.avatar.AvatarCache;

import settings.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class AvatarLoader
{
    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class.
     * Failure callbacks post through it, so the fallback reload and file-name clearing run on that
     * thread rather than on the thread Glide reports the failure from.
     */
    @SuppressLint("HandlerLeak")
    static private final Handler mainHandler = new Handler();

    /**
     * Splits the URL's query on & and =, URL-decodes each value as UTF-8, and returns true only
     * when imgType equals group. For example ...?imgType=group&x=1 gives true. A URL with no query
     * gives false. Any exception is caught and also gives false, such as a malformed URL or a
     * parameter with no = where kv[1] is out of range.
     */
    private static boolean isGroupImageUrl(String request){
        try {
            URL aURL = new URL(request);
            String params = aURL.getQuery();
            Map<String, String> httpParam = new HashMap<String, String>();
            if (params != null) {
                String[] cur = params.split("&");
                for (String s : cur) {
                    String[] kv = s.split("=");
                    // A key that appears twice keeps its last value.
                    httpParam.put(kv[0], URLDecoder.decode(kv[1],"UTF-8"));
                }
                Object t = httpParam.get("imgType");
                if (t != null
                        && t instanceof String
                        && ("group".equals((String) t))) {
                    return true;
                } else {
                   return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes an empty name key, so a failed load never triggers the cached fallback: reloadAvatar
     * needs a non-empty image name.
     */
    public static void loadAvatarForContext(Context _context, String _key, String _name, ImageView _viewImg, int _radis, int _defaultPic, boolean _CACHE, boolean _needZoomOut){
        loadAvatarWithRequest(Glide.with(_context), _key, _name, _viewImg, _radis, _defaultPic, _CACHE, _needZoomOut,"");
    }

    public static void loadAvatarWithRequest(com.bumptech.glide.RequestManager request, String _key, String _name, ImageView _viewImg, int _radis, int _defaultPic, boolean _CACHE, boolean _needZoomOut, String _name_key){
        // Starts from the cached URL for the key. A non-empty name replaces it with a 256x256 WebP
        // URL, e.g. name a.jpg gives
        // <localeTag>/head/a.jpg?imageView2/1/w/256/h/256&imageMogr2/format/webp.
        String finalUrl = AvatarCache.getUserAvatarUrl(_key);
        if(!TextUtils.isEmpty(_name)){
            finalUrl = UrlConfig.getLocaleTag()
                    + "/head/"
                    + _name
                    + "?imageView2/1/w/256/h/256&imageMogr2/format/webp";


            com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> myOptions = new com.bumptech.glide.request.RequestOptions();
            // The radius is in dp and is converted to pixels. A radius of 0 or less leaves the
            // image uncropped and square-cornered.
            if(_radis > 0)
                myOptions = myOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), _radis))));

            request.load(finalUrl)
                            .apply(myOptions)
                            .into(_viewImg);

            // Issues the same URL again with the full options and the failure listener. Glide
            // cancels the earlier request when a new one targets the same ImageView.
            loadImageInto(request,
                    finalUrl, _name,
                    _viewImg,
                    _radis,
                    _defaultPic,
                    -1,
                    _CACHE,
                    _needZoomOut,
                    _name_key, _key);
        } else {
            loadImageInto(request, finalUrl, _name, _viewImg, _radis, _defaultPic, -1, _CACHE, _needZoomOut,_name_key,_key);
        }
    }

    /**
     * With an empty name nothing is requested, and the view keeps whatever it shows.
     */
    public static void loadAvatarIfNamed(Context context, String _key, String _name, ImageView _viewImg, int _radis, int _defaultPic, boolean _CACHE, boolean _needZoomOut, String _name_key){
        if(!TextUtils.isEmpty(_name)){
            loadAvatarWithRequest(Glide.with(context), _key, _name, _viewImg, _radis, _defaultPic, _CACHE, _needZoomOut, _name_key);
        }
    }

    /**
     * An empty name goes straight to the cached loader with the name key. Otherwise Glide is bound
     * to the fragment's lifecycle.
     */
    public static void loadAvatarForFragment(Fragment fragment, String _key, String _name, ImageView _viewImg, int _radis, int _defaultPic, boolean _CACHE, boolean _needZoomOut, String _name_key){
        if(TextUtils.isEmpty(_name)){
            AppHelper.loadAvatarCached(_key, _name_key, _viewImg, _radis, _defaultPic);
        } else {
            loadAvatarWithRequest(Glide.with(fragment), _key, _name, _viewImg, _radis, _defaultPic, _CACHE, _needZoomOut, _name_key);
        }
    }

    /**
     * Loads the given URI directly with a null image key. It still passes the name key and id, so
     * a failed load can fall back to the cached avatar.
     */
    public static void loadAvatarWithoutName(com.bumptech.glide.RequestManager request, String _key, String _uri, ImageView _viewImg, int _radis, int _defaultPic, boolean _CACHE, boolean _needZoomOut, String _name_key){
        com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> myOptions = new com.bumptech.glide.request.RequestOptions();
        if(_radis > 0)
            myOptions = myOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), _radis))));
        loadImageInto(request, _uri, null, _viewImg, _radis, _defaultPic, -1,_CACHE, _needZoomOut, _name_key, _key);
    }

    /**
     * The group URL and its image-update timestamp come from the groups provider. A default of -1
     * is replaced by the built-in group icon. The empty callback name and uid mean a failed group
     * load never runs the cached fallback.
     */
    public static void loadGroupAvatar(com.bumptech.glide.RequestManager request, String _key, ImageView _viewImg, int _radis, boolean _CACHE, int _deaultPic){
        String imageUrl = GroupsFragment.getGroupAvatarUrl(_key);
        boolean needZoomOut = AppSettings.getInstance().isNeedZoomOut();
        GroupListManager messageCacahManager =  AppContext.getChatAppManager().getGroupsProvider();
        // The timestamp string is null when there is no provider, no such group, or a timestamp of
        // 0.
        String imageTimeStamp = (messageCacahManager!=null?messageCacahManager.getGroupImageUpdateTimestampString(_key):null);
        if(_deaultPic == -1)
            _deaultPic = com.renvovan.rainbowchat.R.drawable.groupchat_groups_icon_default;
        loadImageInto(request, imageUrl, imageTimeStamp, _viewImg, _radis, _deaultPic, -1, needZoomOut, false,"","");
    }

    /**
     * The only entry point here that passes an error drawable id through. Its empty callback and
     * uid also disable the fallback reload.
     */
    public static void loadAvatarWithBorder(Context _context, String _imageUrl, String _img_key, ImageView _viewImg, int _radis, int _defaultPic, int _error, boolean _CACHE, boolean _needZoomOut){
        loadImageInto(Glide.with(_context), _imageUrl, _img_key, _viewImg, _radis, _defaultPic, _error, _CACHE, _needZoomOut,"","");
    }

    /**
     *
     * @param request glide请求管理器
     * @param _imageUrl 图片远程url
     * @param _viewImg  图片显示控件
     * @param _radis 圆角半径
     * @param _defaultPic 默认资源id
     * @param _error  错误图资源id
     * @param _callBack 加载失败时用于重新加载的头像名
     * @param uid 加载失败时需清除头像文件名的用户或群id
     */
    public static  void loadImageInto(com.bumptech.glide.RequestManager request, String _imageUrl, String _img_key, ImageView _viewImg, int _radis, int _defaultPic, int _error,  boolean _CACHE, boolean _needZoomOut, String _callBack, String uid)
    {
        // ALL caches both the fetched data and the transformed result on disk, and the memory
        // cache stays enabled.
        com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> myOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        if(_radis > 0)
            myOptions = myOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), _radis))));

        // Resource ids of 0 or less are treated as unset, so no placeholder or error image is
        // configured.
        if(_defaultPic > 0)
        {
            myOptions = myOptions.placeholder(_defaultPic);
        }

        if(_error > 0)
        {
            myOptions = myOptions.error(_error);
        }

        // With an empty URL or a null view nothing is loaded, and the view is left untouched; even
        // the placeholder is not applied.
        if (!TextUtils.isEmpty(_imageUrl)
                && _viewImg != null)
        {
            if (_imageUrl.endsWith(".gif".toUpperCase()))
            {
                // This branch decodes the image as a GifDrawable and otherwise mirrors the
                // Drawable branch below: the same fallback, return values and scroll event.
                request.asGif()
                    .load(_imageUrl)
                    .apply(myOptions)
                    .listener(new com.bumptech.glide.request.RequestListener<GifDrawable>()
                    {

                        // Runs only when both the id and the fallback image name are non-empty. It
                        // loads the cached avatar first, then blanks the stored file name for that
                        // id.
                        private static void reloadAvatar(String _imageName, String _key, ImageView _viewImg, int _radis, int _defaultPic, String _imagUrl)
                        {
                            if(!TextUtils.isEmpty(_key)
                                    && !TextUtils.isEmpty(_imageName))
                            {
                                AppHelper.loadAvatarCached(_key, _imageName, _viewImg, _radis, _defaultPic);
                                clearAvatarFileName(_key, _imagUrl);
                            }
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, boolean isFirstResource) {
                            // GIF failures fall back on every failure, like the Drawable path
                            // below.
                            {
                                // Deferred through the handler so the ImageView is touched and the
                                // fallback runs on the handler's thread.
                                mainHandler.post(() -> {
                                    reloadAvatar(_callBack, uid, _viewImg, _radis, _defaultPic, _imageUrl);
                                });
                            }
                            // With an error image id, returning false lets Glide set its error
                            // image on the target; otherwise the failure is marked as handled.
                            return !(_error > 0);
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, com.bumptech.glide.request.target.Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only URLs under the locale tag's /message/ path post the
                            // refresh_scroll_to_bottom string event. Other avatars load silently.
                            if(_imageUrl.contains(UrlConfig.getLocaleTag() + "/message/")) {
                                EventBus.getDefault().post("refresh_scroll_to_bottom");
                            }
                            // Returning false lets Glide place the loaded resource into the target
                            // itself.
                            return false;
                        }
                    })
                    .into(_viewImg);
            }
            else
            {
                request.load(_imageUrl)
                        .apply(myOptions)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            // Same fallback as in the GIF listener: it needs a non-empty id and
                            // image name before it reloads and clears.
                            private static void reloadAvatar(String _imageName, String _key, ImageView _viewImg, int _radis, int _defaultPic, String _imagUrl) {
                                if(!TextUtils.isEmpty(_key)
                                        && !TextUtils.isEmpty(_imageName))
                                {
                                    AppHelper.loadAvatarCached(_key, _imageName, _viewImg, _radis, _defaultPic);
                                    clearAvatarFileName(_key, _imagUrl);
                                }
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Same message-path check as the GIF branch.
                                if(_imageUrl.contains(UrlConfig.getLocaleTag() + "/message/")) {
                                    EventBus.getDefault().post("refresh_scroll_to_bottom");
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource){
                                // Runs on every Drawable failure, whether or not an error drawable
                                // was given.
                                mainHandler.post(() -> {
                                    reloadAvatar(_callBack, uid, _viewImg, _radis, _defaultPic, _imageUrl);
                                });
                                // True marks the failure handled, so Glide shows no error image.
                                // False, when an error id exists, lets Glide set it.
                                return !(_error > 0);
                            }
                        })
                        .into(_viewImg);
            }
        }
    }

    /**
     * 清除本地的图片名称
     */
    private static void clearAvatarFileName(String id, String url) {
        // An empty id does nothing. A URL whose imgType is group clears the group entry; any other
        // URL clears roster entries.
        if (!TextUtils.isEmpty(id)) {
            if (isGroupImageUrl(url)) {
                GroupListManager cacahManager =  AppContext.getChatAppManager().getGroupsProvider();
                // With false the list is never fetched from the server; it is read from memory or
                // the preference cache. So the null context is never used.
                ArrayListObservable<GroupEntity2> groupList =  cacahManager.getGroupList(null, false);
                List<GroupEntity2> groupEntity2s = groupList.getDataList();
                if(groupEntity2s != null && groupEntity2s.size()>0) {
                    for (GroupEntity2 re2 : groupEntity2s) {
                        if (id.equals(re2.getG_id())) {
                            re2.setGroup_avatar_file_name("");
                            // Stops at the first group with that id, whereas the roster loop below
                            // blanks every entry whose uid matches.
                            break;
                        }
                    }
                }
            } else {
                // Each level can be absent, and any null simply leaves nothing to clear.
                ChatAppManager localIM = AppContext.getChatAppManager();
                if(localIM != null) {
                    RosterProvider realStore = localIM.getFriendsListProvider();
                    if(realStore != null) {
                        ArrayListObservable<RosterElementEntity2> rosterList = realStore.getRoster(null, false);
                        if (rosterList != null) {
                            List<RosterElementEntity2> rosterEntity2s = rosterList.getDataList();
                            if (rosterEntity2s != null && rosterEntity2s.size() > 0) {
                                for (Iterator<RosterElementEntity2> iterator = rosterEntity2s.iterator(); iterator.hasNext(); ) {
                                    RosterElementEntity2 re2 = iterator.next();
                                    String re2Id = re2.getUser_uid();
                                    if (!TextUtils.isEmpty(re2Id) && re2Id.equals(id)) {
                                        re2.setUserAvatarFileName("");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
