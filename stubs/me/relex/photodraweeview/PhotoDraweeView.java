/*
 * Stand-in for PhotoDraweeView (me.relex.photodraweeview, not served): a zoomable photo view.
 * Only what the app's callers use; it shows the photo from its Uri and reports taps.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 大图查看控件：setPhotoUri 加载本地或网络图片并显示；单击时回调点击位置。
 */
public class PhotoDraweeView extends ImageView {

    /** 点击控件任意位置的回调（x、y 为控件内坐标）. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** 点击图片区域的回调（x、y 为相对图片宽高的比例，0~1）. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private OnViewTapListener viewTapListener;
    private OnPhotoTapListener photoTapListener;
    private float downX, downY;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** 加载并显示图片：file/content 地址直接读取，http(s) 地址在后台线程下载. */
    public void setPhotoUri(Uri uri) {
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Bitmap bmp = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    try (InputStream in = conn.getInputStream()) {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    android.util.Log.w("PhotoDraweeView", "图片下载失败：" + uri, e);
                }
                final Bitmap result = bmp;
                main.post(() -> showBitmap(result));
            }, "PhotoDraweeView-load").start();
        } else {
            try (InputStream in = getContext().getContentResolver().openInputStream(
                    scheme == null ? Uri.fromFile(new java.io.File(uri.toString())) : uri)) {
                showBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                android.util.Log.w("PhotoDraweeView", "图片读取失败：" + uri, e);
            }
        }
    }

    private void showBitmap(Bitmap bmp) {
        if (bmp != null) {
            setImageBitmap(bmp);
            update(bmp.getWidth(), bmp.getHeight());
        }
    }

    /** 图片尺寸已知后调用：控件按图片宽高比例重新布局. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        setAdjustViewBounds(imageInfoWidth > 0 && imageInfoHeight > 0);
        requestLayout();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
        setClickable(true);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < 20 && Math.abs(event.getY() - downY) < 20
                && event.getEventTime() - event.getDownTime() < 500) {
            if (viewTapListener != null) {
                viewTapListener.onViewTap(this, event.getX(), event.getY());
            }
            if (photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                photoTapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
            }
        }
        return super.onTouchEvent(event);
    }
}
