/*
 * Stand-in for Sharp (com.pixplicity.sharp, not served): draws SVG text into an ImageView.
 * Only what the app's callers use; it understands the viewBox/width/height of the root element and
 * its <path d fill> elements, which is what icon SVGs hold.
 */
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SVG 绘制：Sharp.loadString(svg).into(imageView)。
 */
public class Sharp {

    private static final Pattern PATH = Pattern.compile("<path\\b([^>]*)/?>", Pattern.CASE_INSENSITIVE);

    private final String svg;

    private Sharp(String svg) {
        this.svg = svg;
    }

    /** 从 SVG 文本创建. */
    public static Sharp loadString(String svg) {
        return new Sharp(svg);
    }

    /** 把 SVG 画成图片放进 ImageView（软件绘制，以便显示 Picture）. */
    public void into(ImageView imageView) {
        PictureDrawable drawable = toDrawable();
        if (drawable == null) {
            return;
        }
        imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        imageView.setImageDrawable(drawable);
    }

    private PictureDrawable toDrawable() {
        try {
            String root = svg.substring(svg.indexOf("<svg"), svg.indexOf('>', svg.indexOf("<svg")));
            float vbX = 0, vbY = 0, vbW = 24, vbH = 24;
            String viewBox = attr(root, "viewBox");
            if (viewBox != null) {
                String[] v = viewBox.trim().split("[\\s,]+");
                vbX = Float.parseFloat(v[0]);
                vbY = Float.parseFloat(v[1]);
                vbW = Float.parseFloat(v[2]);
                vbH = Float.parseFloat(v[3]);
            }
            int width = Math.round(size(attr(root, "width"), vbW));
            int height = Math.round(size(attr(root, "height"), vbH));

            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(width, height);
            canvas.scale(width / vbW, height / vbH);
            canvas.translate(-vbX, -vbY);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // Only <path> elements are drawn, filled with their own hex colour or black; rect,
            // circle and other shapes, group transforms, inherited fills, strokes, gradients and
            // named colours are ignored here, though Sharp itself renders them.
            Matcher m = PATH.matcher(svg);
            while (m.find()) {
                String d = attr(m.group(1), "d");
                if (d == null) {
                    continue;
                }
                String fill = attr(m.group(1), "fill");
                if ("none".equalsIgnoreCase(fill)) {
                    continue;
                }
                paint.setColor(fill != null && fill.startsWith("#") ? Color.parseColor(expand(fill)) : Color.BLACK);
                Path path = PathParser.createPathFromPathData(d);
                if (path != null) {
                    canvas.drawPath(path, paint);
                }
            }
            picture.endRecording();
            return new PictureDrawable(picture);
        } catch (RuntimeException e) {
            Log.w("Sharp", "SVG 解析失败", e);
            return null;
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static float size(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        Matcher m = Pattern.compile("[0-9.]+").matcher(value);
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    /** #abc 写法展开为 #aabbcc. */
    private static String expand(String color) {
        if (color.length() == 4) {
            return "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return color;
    }
}
