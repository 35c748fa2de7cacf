/*
 * Renders a captcha image. The code string is either random letters and digits or a value given
 * through setCaptcha. Each character is drawn with a random tilt and colour onto a source bitmap,
 * that bitmap is warped through a 5x4 vertex mesh into a display bitmap, and two random curves are
 * stroked on top. onMeasure sets mWidth and mHeight, and onSizeChanged allocates both bitmaps and
 * sets mIsInit; drawing only happens after that, and onDraw just copies the display bitmap.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renvovan.rainbowchat.R;

import util.DisplayUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 验证码随机图片View控件。
 */
public class MyCaptchaView extends View
{
	/**
	 * drawBitmapMesh with meshWidth 4 and meshHeight 3 needs (4+1)*(3+1)=20 points, stored as x,y
	 * pairs in 40 floats.
	 */
	private final static int mMeshPointCount = 5 * 4; // 网格中的点数 5*4

	private int mWidth;
    private int mHeight;

    /**
     * The source bitmap holds the background and the unwarped text; the display bitmap holds its
     * warped copy plus the lines.
     */
    private Bitmap mSourceBitmap;
    private Bitmap mDisplayBitmap;

    /**
     * warpedVerts starts as the regular grid with three interior points then moved;
     * meshOriginVerts keeps the unmoved grid.
     */
    private float[] warpedVerts = new float[mMeshPointCount*2];
    private float[] meshOriginVerts = new float[mMeshPointCount*2];
    
    private Paint mBgPaint;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Random mRandom;
    private int mBgColor = 0xfff9dec1;
    private int mTextColor = 0xffdcdef8;

    private float mTextSize = 0;
    private float mLineMinWidth = 0;
    private String mCode = "";
    private int mCodeNum = 4;
    private int mXFrom = 0;
    /**
     * Set in onSizeChanged once the bitmaps exist; drawCaptcha and refreshCaptcha skip drawing
     * while it is false.
     */
    private boolean mIsInit = false;

    private Rect mTextBound;
    /**
     * True when the width is derived from the text, in which case the text is neither shrunk nor
     * centred.
     */
    private boolean mIsAuto = true;

    private ArrayList<Path> mListPath = new ArrayList<Path>();

    /**
     * 创建一个 {@link MyCaptchaView} 实例
     */
    public MyCaptchaView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * 创建一个 {@link MyCaptchaView} 实例.
     */
    public MyCaptchaView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        readAttributes(attrs);

        initPaints();
    }

    /** 是否使用固定的验证码（由setCaptcha设置）. */
    private boolean fixedCaptcha = false;

    private void readAttributes(AttributeSet attrs)
    {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VerificationCodeView);

        fixedCaptcha = a.getBoolean(R.styleable.VerificationCodeView_fixedCaptcha, false);
        // Defaults to 4; in fixed mode getCharAndNumr replaces it with the length of the supplied
        // captcha.
        mCodeNum = a.getInteger(R.styleable.VerificationCodeView_capLength, 4);
        a.recycle();
    }

    private void initPaints()
    {
        mRandom = new Random();
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(mBgColor);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setColor(Color.BLACK);

        mLineMinWidth = 5;
        // The interference lines keep this 5 px stroke; the later assignment to mLineMinWidth does
        // not touch the paint.
        mLinePaint.setStrokeWidth(mLineMinWidth);
        mLinePaint.setStrokeCap(Cap.ROUND);

        mLineMinWidth = DisplayUtil.sp2px(getContext(), 50);
        mTextSize = DisplayUtil.sp2px(getContext(), 30);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setShadowLayer(5, 3, 3, 0xff999999);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextScaleX(0.8f);
        // Only an initial colour; drawCaptcha gives every character its own random colour.
        mTextPaint.setColor(0xff00ff00);

        mTextBound = new Rect();
    }

    /** 更新图形验证码(干掉旧的，生成一个新的) */
    public void refreshCaptcha() {
        mCode = getCharAndNumr();

        // Before the first size change only the string is produced; onSizeChanged draws it later
        // because mCode is then non-empty.
        if (mCode != null && (mCode.length() > 0) && mIsInit)
        {
            drawCaptcha();
            // Remeasure, since a changed mCodeNum changes the auto-sized width.
            requestLayout();
            invalidate();
        }
    }

    private String captcha; // 当前的验证码值

    /** 取得图形验证码要展示的值 */
    public String getCaptcha() {
        return captcha;
    }

    /** 设置图形验证码展示的值 */
    public void setCaptcha(String captcha) {
        // In random mode refreshCaptcha overwrites this with a generated code, so the passed value
        // is shown only when fixedCaptcha is true.
        this.captcha = captcha;

        refreshCaptcha();  // 同时刷新生成最终能显示在页面上的图形验证码
    }
    /**
     * 获取随机的字符
     */
    public String getCharAndNumr()
    {
        if(this.fixedCaptcha)
        {
            // A null captcha yields length 0 and a null result, which refreshCaptcha treats as
            // nothing to draw.
            this.mCodeNum = captcha != null ? captcha.length() : 0;
            return captcha;
        }
        else
        {
            // 重新生成图形验证码
            String resultVal = "";
            Random random = new Random();
            for (int i = 0; i < mCodeNum; i++) {
                // 输出字母还是数字
                String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
                if ("char".equalsIgnoreCase(charOrNum)) // 字符串
                {
                    // 选择大写还是小写
                    int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                    // 65 and 97 are ASCII 'A' and 'a', so adding 0..25 gives one upper or lower
                    // case letter; each position is a letter or digit with equal chance.
                    resultVal += (char) (choice + random.nextInt(26));
                } else if ("num".equalsIgnoreCase(charOrNum)) // 数字
                {
                    resultVal += String.valueOf(random.nextInt(10));
                }
            }

            // 将生成的图形验证码设置成页面展示的值
            captcha = resultVal;

            return resultVal;
        }
    }

    /**
     * 生成图形验证码图片（字符串、网格扭曲、干扰线）
     */
    private void drawCaptcha() {
        if (!mIsInit)
            return;

        mListPath.clear();

        if (!mIsAuto) {
            fitTextSize(mCode);
            // Characters are spaced 1.5 widths apart, hence the factor; e.g. mWidth 300, strWidth
            // 180, 8dp = 16 px gives mXFrom (300-180-16)/2 = 52.
            float strWidth = mTextPaint.measureText(mCode) * 3 / 2f;
            mXFrom = (int) ((mWidth - strWidth - DisplayUtil.dip2px(getContext(), 8)) / 2f);
            if (mXFrom < 0)
                mXFrom = 0;
        }

        for (int i = 0; i < 2; i++) {
            Path path = new Path();
            // Starts fall in the upper-left third and ends in the lower-right half, 10 px inside;
            // nextInt needs a positive bound, so width and height must be at least 3 px.
            int startX = mRandom.nextInt(mWidth/3)+10;
            int startY = mRandom.nextInt(mHeight/3)+10;

            int desX = mRandom.nextInt(mWidth/2) + mWidth/2 -10;
            int desY = mRandom.nextInt(mHeight/2) + mHeight/2 -10;

            path.moveTo(startX, startY);
            path.quadTo(
                    Math.abs(desX-startX)/2,
                    Math.abs(desY-startY)/2,
                    desX,
                    desY);
            mListPath.add(path);
        }

        Canvas canvas1 = new Canvas(mSourceBitmap);
        Canvas canvas2 = new Canvas(mDisplayBitmap);
        canvas1.drawColor(mBgColor);
        if (mCode != null && mCode.length() > 0) {
            // Per-character width is the whole bound divided by mCodeNum, which is also used as
            // the end index, so it must not exceed mCode's length.
            mTextPaint.getTextBounds(mCode, 0, mCodeNum, mTextBound);
            float textWidth = mTextBound.width() / mCodeNum;

            for (int i = 0; i < mCodeNum; i++) {
                // 向canvas中写文字
                int degree = mRandom.nextInt(15);
                if (mRandom.nextInt(2) != 1)
                    degree = -degree;
                canvas1.save();
                canvas1.rotate(degree, mWidth / 2, mHeight / 2);
                // Channels fall in 20..219; character i is drawn at x = 20 + i*1.5*textWidth +
                // mXFrom, e.g. textWidth 30 gives 20, 65, 110, 155, with its baseline at 2/3
                // height.
                mTextPaint.setARGB(255, mRandom.nextInt(200) + 20, mRandom.nextInt(200) + 20,
                        mRandom.nextInt(200) + 20);
                // 参数：字符串 ， x坐标，y坐标，画笔
                canvas1.drawText(mCode.charAt(i) + "", (20 + i * textWidth * 1.5f) + mXFrom, mHeight * 2 / 3f,
                        mTextPaint);
                canvas1.restore();
            }
        }

        float width = mSourceBitmap.getWidth();
        float height = mSourceBitmap.getHeight();

        int index = 0;
        // Row-major grid: row y at height/3*y, column x at width/4*x, so point y*5+x occupies
        // slots 2*index and 2*index+1.
        for (int y = 0; y < 4; y++) {
            float fy = height / 3 * y;
            for (int x = 0; x < 5; x++) {
                float fx = width / 4 * x;

                meshOriginVerts[index * 2 + 0] = warpedVerts[index * 2 + 0] = fx;
                meshOriginVerts[index * 2 + 1] = warpedVerts[index * 2 + 1] = fy;

                index += 1;
            }
        }

        // mFavs is height/9, e.g. 90 px gives 10. Slots 12/13 are point 6 (row 1, column 1) moved
        // left and down, 16/17 point 8 (row 1, column 3) right and up, 24/25 point 12 (row 2,
        // column 2) right and down; edge points stay put so the image still fills the bitmap.
        mFavs = mHeight/3f/3f;
        warpedVerts[12] = warpedVerts[12] - mFavs;
        warpedVerts[13] = warpedVerts[13] + mFavs;

        warpedVerts[16] = warpedVerts[16] + mFavs;
        warpedVerts[17] = warpedVerts[17] - mFavs;

        warpedVerts[24] = warpedVerts[24] + mFavs;
        warpedVerts[25] = warpedVerts[25] + mFavs;

        //warp it

        canvas2.drawBitmapMesh(mSourceBitmap, 4, 3, warpedVerts, 0, null, 0, null);
        // Lines are drawn after the warp, so they stay unwarped, each in a random colour.
        for (Path path : mListPath) {
            mLinePaint.setARGB(255, mRandom.nextInt(200) + 20, mRandom.nextInt(200) + 20,
                    mRandom.nextInt(200) + 20);
            canvas2.drawPath(path, mLinePaint);
        }
    }

    /**
     * Holds 5 only until drawCaptcha assigns height/9.
     */
    private float mFavs = 5;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mDisplayBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An exact width is used as given and enables fitting and centring; otherwise width comes
        // from the "0" glyph, e.g. 20 px and 4 characters give 120 + 20 + 8dp.
        if (width == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
            mIsAuto = false;
        } else {
            mIsAuto = true;
            mWidth = (int) (mTextPaint.measureText("0") * 1.5 * mCodeNum + 20 + DisplayUtil.dip2px(getContext(), 8));
        }

        if (height == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            // Every non-exact height mode gives 40dp regardless of heightSize.
            mHeight = DisplayUtil.dip2px(getContext(), 40);
        }

        setMeasuredDimension(mWidth, mHeight);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mIsInit = true;

        // 根据测量的宽和高创建bitmap
        mSourceBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
        // Both bitmaps are recreated on each size change, so the current code is redrawn into them
        // when one exists.
        mDisplayBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);

        if (!TextUtils.isEmpty(mCode)) {
            drawCaptcha();
        }
    }

    /**
     * 文字宽度最大不能超过控件宽度的2/3
     */
    private void fitTextSize(String text) {
        // The limit is 2/3 of the width less padding and 2dp; a non-positive limit leaves the size
        // alone. Otherwise the size drops 1 px at a time from mTextSize until the text fits, and
        // the reduced size stays on the paint.
        int maxWidth = (int) (mWidth * 2f / 3f - this.getPaddingLeft() - this.getPaddingRight() - DisplayUtil.dip2px(getContext(), 2));

        if (maxWidth <= 0)
            return;
        float decSize = mTextSize;
        while (mTextPaint.measureText(text) > maxWidth) {
            decSize--;
            mTextPaint.setTextSize(decSize);
        }
    }
}
