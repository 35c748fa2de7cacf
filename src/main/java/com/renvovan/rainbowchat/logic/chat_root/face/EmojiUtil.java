/*
 * Turns chat text into styled spans: bracketed emoji codes such as "[/smile]" become inline
 * images, keys of a caller's map get a fixed highlight color, and in replaceEmoticonsColorAt
 * mini-program tokens are rewritten into bracketed labels that get AppletLinkSpan links. Emoji
 * images come from the face list of AppContext's face provider, matched by exact description; each
 * match gets its own copy of the drawable, sized by the caller. replaceEmoticonsColorAt keeps its
 * applet positions in two static lists that are cleared and refilled on each call.
 */
package com.renvovan.rainbowchat.logic.chat_root.face;

import app.AppContext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.logic.chat_root.model.FaceEntity;

import app.util.AppletLinkSpan;
import app.util.AppletLinkifier;
import app.util.AppletListHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil
{
    /**
     * Filled by replaceEmoticonsColorAt in step with mAppletBeanList, so entry i of both lists
     * describes the same applet label; both are cleared at the start of every call.
     */
    private static List<UrlInfo> mAppletInfos = new ArrayList<>();
    private static List<AppletListBean> mAppletBeanList = new ArrayList<>();
    /**
     * Matches "[/" then word characters then "]"; in "hi[/smile]" the match runs from 2 to 10, and
     * that whole text, brackets included, is the key looked up as a face description.
     */
    private static Pattern eMojiPattern = Pattern.compile("\\[/\\w+\\]");

    /**
     * Returns null when no face has this description. Otherwise it builds a new drawable from the
     * shared one's ConstantState, so setBounds sizes only this copy and not the image the
     * FaceEntity holds for other users.
     */
    public static Drawable getEmojiDrawableByDesc(Context context, String desc, int width, int heigth)
    {
        Drawable sharedDrawable = getIEmojiDrawableByDesc(desc);
        Drawable copy = null;
        if(sharedDrawable != null){
            Drawable.ConstantState cs = sharedDrawable.getConstantState();
            if(cs != null)
                copy = cs.newDrawable();
            if (copy != null)
                copy.setBounds(0, 0, width, heigth);
        }
        return copy;
    }

    /**
     * Linear search of the provider's face list; the first face whose description equals desc
     * exactly (case-sensitive) wins, and null or empty desc returns null at once.
     */
    public static FaceEntity getIEmojiByDesc(String desc)
    {
        if(TextUtils.isEmpty(desc))
            return null;

        List<FaceEntity> iEmojiList = AppContext.getInstance().getFaceProvider().getFaces();
        for(FaceEntity iEmoji : iEmojiList)
        {
            if(desc.equals(iEmoji.getDesc()))
                return iEmoji;
        }

        return null;
    }

    private static Drawable getIEmojiDrawableByDesc(String desc)
    {
        if(TextUtils.isEmpty(desc))
            return null;

        FaceEntity e = getIEmojiByDesc(desc);
        if(e != null) {
            return e.getImage();
        }
        return null;
    }

    /**
     * Null or empty content yields an empty SpannableString. A code with no matching face stays as
     * plain text; each matched code is covered by an ImageSpan using the given vertical alignment.
     */
    public static SpannableString replaceEmoticons(Context context, String content, int width, int heigth, int aligntBottom) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = eMojiPattern.matcher(spannableString.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Drawable drawable = getEmojiDrawableByDesc(context, spannableString.toString().substring(start, end), width, heigth);
            if (drawable != null) {
                spannableString.setSpan(new ImageSpan(drawable, aligntBottom), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }



    /**
     * Same emoji pass as replaceEmoticons, followed by coloring of the map's keys.
     */
    public static SpannableString replaceEmoticonsColor(Context context, String content, int width, int heigth, int aligntBottom, HashMap map) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = eMojiPattern.matcher(spannableString.toString());
        while (matcher.find())
        {
            int start = matcher.start();
            int end = matcher.end();
            Drawable drawable = getEmojiDrawableByDesc(context, spannableString.toString().substring(start, end), width, heigth);
            if (drawable != null) {
                spannableString.setSpan(new ImageSpan(drawable, aligntBottom), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Every key is cast to String, so the map must hold only String keys. Only the first
        // occurrence of each key is colored, and empty keys are skipped.
        Set<String> set = map.keySet();
        for (Object obj : set) {
            if(!android.text.TextUtils.isEmpty((String) obj))
            {
                if (content.contains((String) obj)) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#369be9"));
                    int fromIndex = content.indexOf(obj.toString());
                    spannableString.setSpan(colorSpan, fromIndex, (fromIndex + obj.toString().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Works in stages on a SpannableStringBuilder: rewrite applet tokens to labels, record where
     * each label sits, add emoji image spans, add AppletLinkSpan over the recorded ranges, pass
     * the builder to AppletLinkifier.applyUrlSpans, then color the map's keys.
     */
    public static SpannableStringBuilder replaceEmoticonsColorAt(Context context, String content, int width, int heigth, int aligntBottom, HashMap map)
    {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        {
            List<AppletListBean> list = AppletListHolder.getApplets();
            mAppletBeanList.clear();
            mAppletInfos.clear();
            if(list != null && list.size() > 0)
            {

                for(AppletListBean item : list){
                    String keyTemp = "minapp:" + item.appletId;
                    String keyName = "minapp:" + item.appletName;
                    // The check ignores case, but String.replace is case-sensitive, so only tokens
                    // written exactly as "minapp:" plus the id or name are rewritten. For id 42,
                    // "open minapp:42" becomes "open " followed by the bracketed label built from
                    // the applet name.
                    if(content.toUpperCase().contains(keyTemp.toUpperCase()) || content.toUpperCase().contains(keyName.toUpperCase())){
                        String temp = "[" + item.appletName + "-小程序]";
                        content = content.replace(keyTemp, temp);
                        content = content.replace(keyName, temp);
                    }
                }

                for(AppletListBean item : list){
                    String temp = "[" + item.appletName + "-小程序]";
                    // Applets whose label appears are collected, each adding one bean and one
                    // UrlInfo so the two lists stay the same length.
                    if(content.toUpperCase().contains(temp.toUpperCase()))
                    {
                        mAppletBeanList.add(item);

                        UrlInfo info = new UrlInfo();
                        // indexOf is case-sensitive while the check above is not, so a label that
                        // matches only by case gives -1 here; the range check before setSpan drops
                        // it. Only the first occurrence of each label is recorded.
                        int start = content.indexOf(temp);
                        info.start = start;
                        info.end = (start + temp.length());
                        mAppletInfos.add(info);
                    }
                }
            }
        }

        // Built from the rewritten content, so the recorded label positions and the color indices
        // below refer to the same text as the spans.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        Matcher matcher = eMojiPattern.matcher(spannableString.toString());
        while (matcher.find())
        {
            int start = matcher.start();
            int end = matcher.end();

            Drawable drawable = getEmojiDrawableByDesc(context, spannableString.toString().substring(start, end), width, heigth);
            if (drawable != null)
            {
                spannableString.setSpan(new ImageSpan(drawable, aligntBottom), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (mAppletInfos != null && mAppletInfos.size() > 0 && mAppletBeanList != null && mAppletBeanList.size() > 0)
        {
            for (int i = 0; i < mAppletInfos.size(); i++)
            {
                // Index i pairs the bean with the range added beside it in the collection loop.
                AppletLinkSpan appletSpan = new AppletLinkSpan(context, mAppletBeanList.get(i));
                UrlInfo info = mAppletInfos.get(i);
                int start = info.start;
                int end = info.end;
                if(start >= 0 && end > 0 && end > start)
                {
                    spannableString.setSpan(appletSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        AppletLinkifier.getInstance(context).applyUrlSpans(spannableString);

        Set<String> set = map.keySet();
        for (Object obj : set) {
            if(!android.text.TextUtils.isEmpty((String) obj))
            {
                // Searches the rewritten content, so a key that was part of a replaced token is no
                // longer found.
                if (content.contains((String) obj)) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#369be9"));
                    int fromIndex = content.indexOf(obj.toString());
                    spannableString.setSpan(colorSpan, fromIndex, (fromIndex + obj.toString().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Variant for text that may already carry spans. The new SpannableString is a separate object
     * built from content, so the setSpan calls below leave the caller's content untouched.
     */
    public static SpannableString replaceEmoticonsColor(Context context, SpannableString content, int width, int heigth, int aligntBottom, HashMap map) {
        if (TextUtils.isEmpty(content)) {
            // The argument itself is returned, which may be null.
            return content;
        }

        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = eMojiPattern.matcher(spannableString.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Drawable drawable = getEmojiDrawableByDesc(context, spannableString.toString().substring(start, end), width, heigth);
            if (drawable != null) {
                spannableString.setSpan(new ImageSpan(drawable, aligntBottom), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        Set<String> set = map.keySet();
        for (Object obj : set) {
            if(!android.text.TextUtils.isEmpty((String) obj))
            {
                if (content.toString().contains((String) obj)) {
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#369be9"));
                    int fromIndex = content.toString().indexOf(obj.toString());
                    spannableString.setSpan(colorSpan, fromIndex, (fromIndex + obj.toString().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannableString;
    }

    /**
     * Start (inclusive) and end (exclusive) of an applet label in the rewritten content.
     */
    static class UrlInfo
    {
        public int start;
        public int end;
    }
}
