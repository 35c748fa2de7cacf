/*
 * Turns chat text into clickable text in passes that share this singleton's state. applyApplets
 * rewrites each "minapp:" tag that names a listed applet's id or name into an upper-cased bracket
 * label. With spans enabled, it marks the first occurrence of each label with an AppletLinkSpan.
 * applyUrlSpans then finds URL-like runs with urlPattern and adds an UnderlineSpan and a
 * UrlLinkSpan to each, in place. linkifyUrls instead copies the text into a new builder with its
 * URLs spanned. The match lists are instance fields cleared at the start of each pass, so they
 * hold only the latest call's results.
 */
package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletLinkifier {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AppletLinkifier instance;
    Matcher matcher;
    /**
     * Parallel to appletRanges: entry i of both lists is added together in applyApplets, and
     * applyAppletSpans pairs them by index.
     */
    private final List<AppletListBean> applets = new ArrayList<>();
    private final List<MatchRange> appletRanges = new ArrayList<>();
    private Context context;

    public AppletLinkifier(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is stored; later calls return that instance and ignore their
     * argument.
     */
    public static AppletLinkifier getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationUtils.class) {
                if (instance == null) {
                    instance = new AppletLinkifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh SpannableString from the rewritten text, so spans on the view's previous text
     * are not carried over. Returns null when no applet matched, and applyApplets then leaves the
     * view as it is.
     */
    private SpannableString applyAppletSpans(String url, SpannableString ss) {
        SpannableString spannable = null;
        if (applets.size() > 0) {
            spannable = new SpannableString(url);
            for (int i = 0; i < appletRanges.size(); i++) {
                AppletLinkSpan urlLinkSpan = new AppletLinkSpan(context, applets.get(i));
                MatchRange range = appletRanges.get(i);
                int start = range.start;
                int end = range.end;
                // Skips a range whose start is -1. applyApplets records such a range when its
                // case-sensitive indexOf misses a label that its case-insensitive check found.
                if (start >= 0 && end > 0 && end > start)
                    spannable.setSpan(urlLinkSpan, start, end, spanFlags);
            }
        }
        return spannable;
    }

    LinkedList<String> matchedUrls = new LinkedList<>();
    LinkedList<MatchRange> matchRanges = new LinkedList<>();
    /**
     * Exclusive at both ends, so text inserted right before or after a link does not join its
     * span.
     */
    int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
    /**
     * Matches from a scheme and "://" up to the next whitespace, or from "www." that follows no
     * Latin letter (so "now." stays text) up to the next whitespace.
     */
    private String URL_REGEX = "((http|https|ftp)+://[^\\s]*)|((?<![A-Za-z])www\\.[^\\s]*)";
    /**
     * Compiled once per instance and reused by both URL passes.
     */
    Pattern urlPattern = Pattern.compile(URL_REGEX);

    private void appendLinkedText(SpannableStringBuilder builder, CharSequence text) {
        if (matchedUrls.size() > 0) {
            if (matchedUrls.size() == 1) {
                builder.append(text.toString().substring(0, matchRanges.get(0).start));
                String url = matchedUrls.get(0);
                UrlLinkSpan urlLinkSpan = new UrlLinkSpan(context, url);
                int start = builder.length();
                builder.append(url, new UnderlineSpan(), spanFlags);
                int end = builder.length();
                if (start >= 0 && end > 0 && end > start) {
                    builder.setSpan(urlLinkSpan, start, end, spanFlags);
                }
                builder.append(text.toString().substring(matchRanges.get(0).end));
            } else {
                for (int i = 0; i < matchedUrls.size(); i++) {
                    String url = matchedUrls.get(i);
                    UrlLinkSpan urlLinkSpan = new UrlLinkSpan(context, url);
                    if (i == 0) {
                        builder.append(text.toString().substring(0, matchRanges.get(0).start));
                    }
                    if (i == (matchedUrls.size() - 1)) {
                        int start = builder.length();
                        builder.append(matchedUrls.get(i), new UnderlineSpan(), spanFlags);
                        int end = builder.length();
                        if (start >= 0 && end > 0 && end > start)
                            builder.setSpan(urlLinkSpan, start, end, spanFlags);
                        builder.append(text.toString().substring(matchRanges.get(i).end));
                    }

                    if (i != (matchedUrls.size() - 1)) {
                        int start = builder.length();
                        builder.append(matchedUrls.get(i), new UnderlineSpan(), spanFlags);
                        int end = builder.length();
                        if (start >= 0 && end > 0 && end > start)
                            builder.setSpan(urlLinkSpan, start, end, spanFlags);
                        builder.append(text.toString().substring(matchRanges.get(i).end, matchRanges.get(i + 1).start));
                    }
                }
            }
        }
    }

    private SpannableStringBuilder buildLinkedText(CharSequence str, CharSequence text) {
        SpannableStringBuilder builder;
        if (str != null) {
            builder = new SpannableStringBuilder(str);
        } else {
            builder = new SpannableStringBuilder();
        }
        if (matchedUrls.size() > 0) {
            if (matchedUrls.size() == 1) {
                builder.append(text.toString().substring(0, matchRanges.get(0).start));
                String url = matchedUrls.get(0);
                UrlLinkSpan urlLinkSpan = new UrlLinkSpan(context, url);
                int start = builder.length();
                builder.append(url, new UnderlineSpan(), spanFlags);
                int end = builder.length();
                if (start >= 0 && end > 0 && end > start) {
                    builder.setSpan(urlLinkSpan, start, end, spanFlags);
                }
                builder.append(text.toString().substring(matchRanges.get(0).end));
            } else {
                // Index 0 also adds the prefix. The last index adds the tail after its URL; every
                // other index adds the gap up to the next match's start.
                for (int i = 0; i < matchedUrls.size(); i++) {
                    String url = matchedUrls.get(i);
                    UrlLinkSpan urlLinkSpan = new UrlLinkSpan(context, url);
                    if (i == 0) {
                        builder.append(text.toString().substring(0, matchRanges.get(0).start));
                    }
                    if (i == (matchedUrls.size() - 1)) {
                        int start = builder.length();
                        builder.append(matchedUrls.get(i), new UnderlineSpan(), spanFlags);
                        int end = builder.length();
                        if (start >= 0 && end > 0 && end > start)
                            builder.setSpan(urlLinkSpan, start, end, spanFlags);
                        builder.append(text.toString().substring(matchRanges.get(i).end));
                    }

                    if (i != (matchedUrls.size() - 1)) {
                        int start = builder.length();
                        builder.append(matchedUrls.get(i), new UnderlineSpan(), spanFlags);
                        int end = builder.length();
                        if (start >= 0 && end > 0 && end > start)
                            builder.setSpan(urlLinkSpan, start, end, spanFlags);
                        builder.append(text.toString().substring(matchRanges.get(i).end, matchRanges.get(i + 1).start));
                    }
                }
            }
        } else {
            // No URL found, so text is appended unchanged.
            builder.append(text);
        }
        return builder;
    }

    /**
     * Works on the TextView's current text. Returns without change when that text is empty or the
     * holder has no applets. Tags match case-insensitively, so "MINAPP:42" and "minapp:42" both
     * become the label.
     */
    public void applyApplets(TextView msgTV, boolean withSpan, SpannableString ss) {
        CharSequence sequence = msgTV.getText();
        String text = sequence.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        } else {
            List<AppletListBean> appletListBeans = AppletListHolder.getApplets();
            if (appletListBeans != null && appletListBeans.size() > 0) {
                // Reset the shared lists so matches from an earlier text are not spanned onto this
                // one.
                applets.clear();
                appletRanges.clear();
                for (AppletListBean appletListBean : appletListBeans) {
                    String codeStart = "minapp:" + appletListBean.appletId;
                    String nameStart = "minapp:" + appletListBean.appletName;
                    if (text.toUpperCase().contains(codeStart.toUpperCase()) || text.toUpperCase().contains(nameStart.toUpperCase())) {
                        // For an applet with id 42 named "Foo", both "minapp:42" and "minapp:Foo"
                        // become "[FOO-小程序]".
                        String appletStr = "[" + appletListBean.appletName + "-小程序]";
                        appletStr = appletStr.toUpperCase();
                        // Pattern.quote and Matcher.quoteReplacement make ids, names and labels
                        // literal, so characters such as '.', '$' or '\' in them are not read as
                        // regex syntax.
                        text = Pattern.compile(Pattern.quote(codeStart), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll(Matcher.quoteReplacement(appletStr));
                        text = Pattern.compile(Pattern.quote(nameStart), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text).replaceAll(Matcher.quoteReplacement(appletStr));
                    }
                }
                if (withSpan) {
                    for (AppletListBean appletListBean : appletListBeans) {
                        String appletStr = ("[" + appletListBean.appletName + "-小程序]").toUpperCase();
                        if (text.toUpperCase().contains(appletStr.toUpperCase())) {
                            applets.add(appletListBean);
                            // Only the first occurrence of a label gets a range. Example: "see
                            // [FOO-小程序] now" gives start 4 and end 13, since the label is 9
                            // characters.
                            int start = text.indexOf(appletStr);
                            MatchRange matchRange = new MatchRange();
                            matchRange.start = start;
                            matchRange.end = start + appletStr.length();
                            appletRanges.add(matchRange);
                        }
                    }
                    SpannableString spanned = applyAppletSpans(text, ss);
                    if (spanned != null)
                        msgTV.setText(spanned);
                } else {
                    // withSpan false: only the rewritten plain text is set.
                    msgTV.setText(text);
                }
            }
        }
    }

    /**
     * Null is treated as empty text, which yields an empty builder.
     */
    public SpannableStringBuilder linkifyUrls(CharSequence str) {
        matchedUrls.clear();
        matchRanges.clear();
        if (null == str) {
            str = "";
        }
        matcher = urlPattern.matcher(str);
        while (matcher.find()) {
            MatchRange matchRange = new MatchRange();
            matchRange.start = matcher.start();
            matchRange.end = matcher.end();
            matchedUrls.add(matcher.group());
            matchRanges.add(matchRange);
        }
        return buildLinkedText(null, str);
    }

    /**
     * Unlike linkifyUrls, this keeps sb's existing spans, such as applet links, and adds the two
     * URL spans over each match's own range.
     */
    public void applyUrlSpans(SpannableStringBuilder sb) {
        matchedUrls.clear();
        matchRanges.clear();
        matcher = urlPattern.matcher(sb);
        while (matcher.find()) {
            MatchRange matchRange = new MatchRange();
            matchRange.start = matcher.start();
            matchRange.end = matcher.end();
            matchedUrls.add(matcher.group());
            matchRanges.add(matchRange);
        }
        for (int i = 0; i < matchedUrls.size(); i++) {
            MatchRange range = matchRanges.get(i);
            sb.setSpan(new UnderlineSpan(), range.start, range.end, spanFlags);
            sb.setSpan(new UrlLinkSpan(context, matchedUrls.get(i)), range.start, range.end, spanFlags);
        }
    }

    /**
     * Order matters: URL spans are added in place to the text that applyApplets produced.
     */
    public void setupLinkify(TextView tv) {
        applyApplets(tv, true, null);
        // Copies the text, with its applet spans, into a builder so applyUrlSpans can add spans to
        // it in place.
        SpannableStringBuilder sb = new SpannableStringBuilder(tv.getText());
        applyUrlSpans(sb);
        tv.setText(sb);
        tv.setMovementMethod(ClickLinkMovement.getInstance());
    }

    /**
     * Start is inclusive and end exclusive, as Matcher.start and Matcher.end report them.
     */
    class MatchRange {
        public int start;
        public int end;
    }
}
