/*
 * Draws a circular progress indicator as an animated water wave. Each frame is built in a square
 * off-screen bitmap: the unreached colour, then a gradient wave made of quadratic Bézier segments
 * at a height set by currProcess/maxProcess, then an optional percentage label, and finally a
 * cached disc mask composited with DST_IN so only the circle stays visible. A Timer task posts
 * MSG_WAVE_MOVE to updateHandler every 100 ms. That handler shifts every control point right by
 * SPEED and calls invalidate, which recycles the cached frame so onDraw rebuilds it. setProcess
 * and setMaxProcess post MSG_LEVEL_CHANGE, which recomputes the wave's height, width and points
 * for the new level. Animation starts after the first global layout, stops on detach and restarts
 * on reattach.
 */
package com.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evnera.cabs.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 正弦曲线图 绘制二阶贝塞尔正弦线，并实现波浪动画
 * 
 * @需要: 
 *         正弦线的 bezier 控制点 mWavePoints
 *         路径 mWavePath
 *         左侧 x 坐标 mLeftSide
 *         波峰宽度 mWaveWidth
 *         波峰高度 mWaveHeight
 *         移动距离 mMoveLen
 *         离X轴距离 mLevelLine
 */
public class CircleWaveLoadingView extends View
{

    /**
     * 整个View的半径
     */
    private int mRadius = 32;

    /**
     * Pixel size for the percentage label; the XML constructor reads it as a dimension.
     */
    private float mTextSize = 12;

    private int mTextColor = Color.BLACK;

    private int mWaveStartColor = Color.BLUE;

    private int mWaveEndColor = Color.BLUE;

    /**
     * Fills the part of the circle above the wave; the XML constructor defaults it to white
     * instead of this black.
     */
    private int mUnRechedColor = Color.BLACK;

    private boolean showText = true;

    /**
     * Divisor of currProcess, both for the label and for the water level.
     */
    private int maxProcess = 100;

    private int currProcess = 50;

    private static final String TAG = CircleWaveLoadingView.class.getSimpleName();

    /**
     * Last composed frame, held weakly; invalidate recycles it and clears this so the next onDraw
     * redraws from the current points.
     */
    private WeakReference<Bitmap> mWeakBitmap = null;

    /**
     * Disc mask, reused across frames until it is collected or recycled.
     */
    private WeakReference<Bitmap> mMaskBitmap = null;

    /**
     * DST_IN keeps the frame's pixels only where the mask is opaque, which cuts the square bitmap
     * down to a circle.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Shared paint used only to composite the mask; it is reset before each use.
     */
    private Paint mPaint = null;

    private Path mWavePath;

    /** 正弦线的 bezier 控制点 */
    private ArrayList<PointF> mWavePoints;

    /** 左侧的x */
    private float mLeftSide;

    /** 波峰的高度 */
    private float mWaveHeight;

    /** 波峰的宽度 */
    private float mWaveWidth;

    /** 移动距离 */
    private float mMoveLen;

    /** 离X轴的距离,就是漂浮的高度(默认画在中间 = mRadius ) */
    private float mLevelLine;

    /** 每次移动的像素 */
    private static final float SPEED = 6;

    /**
     * One timer per view, created in init; start and pause only swap the task scheduled on it.
     */
    private Timer timer;

    /**
     * Current repeating task, or null while paused.
     */
    private WaveMoveTask mTask;

    private static final int MSG_WAVE_MOVE = 0x01;

    private static final int MSG_LEVEL_CHANGE = 0x02;

    public CircleWaveLoadingView(Context context)
    {
        super(context);
        // The list must exist before init fills it with control points.
        mWavePoints = new ArrayList<PointF>();
        init();
    }

    public CircleWaveLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mWavePoints = new ArrayList<PointF>();
        // Attributes override the field defaults; init runs afterwards, so the wave geometry uses
        // the radius read from XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleWaveLoadingView);
        // 获取style中设置的宽高和颜色的属性值
        mRadius = (int) typedArray.getDimension(R.styleable.CircleWaveLoadingView_waveRadius, 32);
        mTextSize = typedArray.getDimension(R.styleable.CircleWaveLoadingView_waveTextSize, 12);
        mTextColor = typedArray.getColor(R.styleable.CircleWaveLoadingView_waveTextColor, Color.BLACK);
        mWaveStartColor = typedArray.getColor(R.styleable.CircleWaveLoadingView_waveStartColor, Color.BLUE);
        mWaveEndColor = typedArray.getColor(R.styleable.CircleWaveLoadingView_waveEndColor, Color.BLUE);
        mUnRechedColor = typedArray.getColor(R.styleable.CircleWaveLoadingView_waveUnreachedColor, Color.WHITE);
        showText = typedArray.getBoolean(R.styleable.CircleWaveLoadingView_waveShowText, true);
        // 记得释放
        typedArray.recycle();
        init();
    }

    /**
     * Used after a whole wave width has been travelled. It jumps the points back by one width
     * while keeping the leftover phase. Because the pattern repeats every four points, the curve
     * looks the same. Example: width 80 and SPEED 6 give mMoveLen 84 after 14 moves; that wraps to
     * 4, so the left side becomes -76.
     */
    private void resetPoints()
    {
        mLeftSide = -mWaveWidth + mMoveLen;
        for (int i = 0; i < mWavePoints.size(); i++)
            mWavePoints.get(i).x = i * mWaveWidth / 4 + mLeftSide;
    }

    /**
     * Sets up a half-full wave. With radius 32: height 10.67, width 85.33 and n = round(64/85.33 +
     * 0.5) = 1, giving 9 points from x = -85.33 to 85.33, wider than the 64-pixel square.
     */
    private void init()
    {
        timer = new Timer();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePath = new Path();
        // Level is measured up from the bottom, so radius means the water starts at the centre.
        mLevelLine = mRadius;
        // 波高为 Radius / 3
        mWaveHeight = mRadius / 3.0f;
        // 波宽为 Radius * 8 / 3
        mWaveWidth = 8.0f * mRadius / 3.0f;
        // 左边位置,还需要加上 mMoveLen
        mLeftSide = -mWaveWidth;

        // n is about the number of wave widths across the diameter. The extra 5 points add one
        // more width and an end point, so the curve still covers the square while it is shifted up
        // to one width right.
        int n = Math.round(2 * mRadius / mWaveWidth + 0.5f);
        for (int i = 0; i < n * 4 + 5; i++)
        {
            // 两个为一波峰
            float x = i * mWaveWidth / 4 + mLeftSide;
            float y = 0;
            // Even indices lie on the level line and are segment end points. Odd ones are Bézier
            // control points, above the line (smaller y) for i%4 == 1 and below it for i%4 == 3.
            switch (i % 4) {
                case 0:
                case 2:
                    y = 2 * mRadius - mLevelLine;
                    break;
                case 1:
                    y = 2 * mRadius - mLevelLine - mWaveHeight;
                    break;
                case 3:
                    y = 2 * mRadius - mLevelLine + mWaveHeight;
                    break;
            }
            mWavePoints.add(new PointF(x, y));
        }
        // Animation is deferred until the view has been laid out; globalListener calls start once.
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(globalListener);

    }

    /**
     * EXACTLY takes the given size; any other mode asks for the diameter plus padding. The drawing
     * itself is always a 2*radius square at the padding offset.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width, height;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY)
        {
            width = specWidth;
        } else
        {
            width = getPaddingLeft() + 2 * mRadius + getPaddingRight();
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY)
        {
            height = specHeight;
        } else
        {
            height = getPaddingTop() + 2 * mRadius + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The weak reference lets the cached frame be reused until invalidate or the garbage
        // collector drops it.
        Bitmap bitmap = mWeakBitmap == null ? null : mWeakBitmap.get();
        if (bitmap == null || bitmap.isRecycled())
        {
            // 创建 bitmap
            bitmap = Bitmap.createBitmap(mRadius * 2, mRadius * 2, Bitmap.Config.ARGB_8888);
            // 内存画布
            Canvas bitCanvas = new Canvas(bitmap);
            // Adds anti-aliasing and bitmap filtering to everything drawn on the off-screen
            // canvas.
            bitCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // 还未到达时的颜色
            paint.setColor(mUnRechedColor);
            bitCanvas.drawRect(0, 0, mRadius * 2, mRadius * 2, paint);

            // ** 创建正弦线路径 **
            // 路径的顶部和底部，用于填充渐变
            float ytop = 2 * mRadius - (mLevelLine + mWaveHeight);
            // The gradient runs from the top of the crests down to the bottom edge.
            float ybottom = 2 * mRadius;
            // Mid stop is the per-channel average of the two colours, placed at 66% of the height.
            // Two identical colours give a single flat colour.
            int halfAlpha = (Color.alpha(mWaveStartColor) + Color.alpha(mWaveEndColor)) / 2;
            int halfRed = (Color.red(mWaveStartColor) + Color.red(mWaveEndColor)) / 2;
            int halfGreen = (Color.green(mWaveStartColor) + Color.green(mWaveEndColor)) / 2;
            int halfBlue = (Color.blue(mWaveStartColor) + Color.blue(mWaveEndColor)) / 2;
            // x0 equals x1, so the colour varies only vertically.
            LinearGradient colorGradient = new LinearGradient(mLeftSide, ytop, mLeftSide, ybottom,
                    new int[] { mWaveStartColor, Color.argb(halfAlpha, halfRed, halfGreen, halfBlue), mWaveEndColor },
                    new float[] { 0, 0.66f, 1.0f }, Shader.TileMode.CLAMP);
            paint.setShader(colorGradient);
            // 绘制正弦线路径
            mWavePath.reset();
            int i = 0;
            mWavePath.moveTo(mWavePoints.get(i).x, mWavePoints.get(i).y);
            // Each step uses point i+1 as control and i+2 as end. Point counts are odd (4n+5), so
            // the loop leaves i at the last index: with 9 points it runs for i = 0, 2, 4, 6 and
            // stops at 8.
            for (i = 0; i < mWavePoints.size() - 2; i = i + 2)
            {
                mWavePath.quadTo(mWavePoints.get(i + 1).x, mWavePoints.get(i + 1).y, mWavePoints.get(i + 2).x,
                        mWavePoints.get(i + 2).y);
            }

            // 从最后一个点连到底部，再回到 mLeftSide，封闭路径以填满底部
            mWavePath.lineTo(mWavePoints.get(i).x, mRadius * 2);
            // mLeftSide always equals the first point's x, so closing the path after this line
            // seals the fill below the wave.
            mWavePath.lineTo(mLeftSide, mRadius * 2);
            mWavePath.close();
            bitCanvas.drawPath(mWavePath, paint);
            paint.setShader(null);

            // ***绘制文本******
            paint.setTextSize(mTextSize);
            paint.setColor(mTextColor);
            // Integer-truncated percentage: 2 of 3 gives 66%.
            float percent = currProcess / (float) maxProcess;
            if (showText) {
                String str = (int) (percent * 100) + "%";
                float strWidth = paint.measureText(str);
                // 绘制文本需要注意的就是，对 y 值偏移，下移 descent,上移 ascent
                float textY = (paint.descent() + paint.ascent()) / 2;
                // Ascent is negative and descent positive, so half their sum is the glyph centre's
                // offset from the baseline; subtracting it centres the text on mRadius.
                bitCanvas.drawText(str, mRadius - strWidth / 2, mRadius - textY, paint);
            }
            bitCanvas.save();

            mPaint.reset();
            mPaint.setFilterBitmap(false);
            // From here on, drawing the mask removes everything outside the disc from the frame.
            mPaint.setXfermode(mXfermode);

            // 先绘制遮罩层
            Bitmap maskBitmap = mMaskBitmap == null ? null : mMaskBitmap.get();
            if (maskBitmap == null || maskBitmap.isRecycled())
            {
                maskBitmap = drawShape();
                mMaskBitmap = new WeakReference<Bitmap>(maskBitmap);
            }
            // Mask is drawn last so it clips the background, wave and text together.
            bitCanvas.drawBitmap(maskBitmap, 0, 0, mPaint);
            mPaint.setXfermode(null);

            // 绘制 bitmap
            canvas.save();
            canvas.drawBitmap(bitmap, this.getPaddingLeft(), this.getPaddingTop(), null);
            // 恢复画布状态栈一次
            canvas.restore();
            // Cache the finished frame; the else branch below redraws it without rebuilding.
            mWeakBitmap = new WeakReference<Bitmap>(bitmap);
        } else
        {
            mPaint.setXfermode(null);
            canvas.save();
            canvas.drawBitmap(bitmap, this.getPaddingLeft(), this.getPaddingTop(), null);
            canvas.restore();
        }

    }

    /** 重写这个方法，那么在invalidate()的时候释放掉bitmap资源 */
    @Override
    public void invalidate()
    {
        // Every wave move and text toggle comes through here, so each tick rebuilds the whole
        // frame in the next onDraw.
        if (mWeakBitmap != null)
        {
            Bitmap bitmap = mWeakBitmap.get();
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
        mWeakBitmap = null;
        super.invalidate();
    }

    /**
     * 绘制圆形遮罩
     */
    private Bitmap drawShape()
    {
        // Only alpha matters under DST_IN, so the black colour has no visible effect; the opaque
        // disc decides what stays.
        Bitmap bmp = Bitmap.createBitmap(mRadius * 2, mRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        canvas.drawCircle(mRadius, mRadius, mRadius, paint);
        return bmp;
    }

    public void setShowText(boolean showText)
    {
        this.showText = showText;
        this.invalidate();
    }

    public boolean isShowText()
    {
        return showText;
    }

    /**
     * The wave geometry is recomputed later by updateHandler, in order with the move messages, not
     * in this call.
     */
    public void setMaxProcess(int maxProcess)
    {
        this.maxProcess = maxProcess;
        updateHandler.sendEmptyMessage(MSG_LEVEL_CHANGE);
    }

    public void setProcess(int currProcess)
    {
        this.currProcess = currProcess;
        updateHandler.sendEmptyMessage(MSG_LEVEL_CHANGE);
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout()
        {
            // Removing the listener first means layout starts the animation only once; later
            // restarts come from onAttachedToWindow.
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
            start();
        }
    };

    private Handler updateHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_WAVE_MOVE:
                // 每次右移 SPEED 个像素
                Log.i(TAG, "wave move...");
                // mLeftSide moves with the points so the closing edge of the path follows the
                // wave.
                mMoveLen += SPEED;
                mLeftSide += SPEED;

                for (int i = 0; i < mWavePoints.size(); i++)
                {
                    mWavePoints.get(i).x = mWavePoints.get(i).x + SPEED;
                }

                // 如果已经移动了一个波形，重置曲线
                if (mMoveLen >= mWaveWidth)
                {
                    // Keep the overshoot, not zero, so the phase continues smoothly after
                    // resetPoints.
                    mMoveLen = mMoveLen - mWaveWidth;
                    resetPoints();
                }
                invalidate();
                break;

            case MSG_LEVEL_CHANGE:
                // A level change rebuilds the points from scratch and restarts the phase at zero.
                mWavePoints.clear();
                mMoveLen = 0;
                // Example: radius 32 and progress 25 of 100 give level 16; the check below caps
                // the level at the full diameter.
                mLevelLine = 2 * mRadius * ((float) currProcess / maxProcess);
                // 处理一下当 mLevelLine > mRadius*2的情况
                if (mLevelLine > mRadius * 2)
                    mLevelLine = 2 * mRadius;

                // 重算 正弦线波形动画的数据
                int n;
                // Lower half. ni is the half-chord of the circle at the water line, so the wave
                // width follows the visible water width. Example: radius 32, level 16 gives offset
                // 16, ni = sqrt(1024 - 256) = 27.71, height 5.33, width 73.9, n = round(1.31) = 1.
                if (mLevelLine <= mRadius)
                {
                    // 水位线到圆心的距离，及水位线在圆内的半弦长
                    float offset = mRadius - mLevelLine;
                    float ni = (float) Math.sqrt(mRadius * mRadius - offset * offset);
                    mWaveHeight = mLevelLine / 3;
                    mWaveWidth = ni * 8 / 3;
                    mLeftSide = -mWaveWidth;
                    n = Math.round((mRadius + ni) / mWaveWidth + 0.5f);
                }
                else if (mLevelLine < mRadius * 2)
                {
                    // Upper half, mirrored: the height shrinks toward the top so crests stay
                    // inside the circle.
                    float offset = mLevelLine - mRadius;
                    float ni = (float) Math.sqrt(mRadius * mRadius - offset * offset);
                    mWaveHeight = (2 * mRadius - mLevelLine) / 3;
                    mWaveWidth = ni * 8 / 3;
                    mLeftSide = -mWaveWidth;
                    n = Math.round((mRadius + ni) / mWaveWidth + 0.5f);
                } else
                {
                    // 波峰高度为0
                    mWaveHeight = 0;
                    mWaveWidth = mRadius * 8.0f / 3.0f;
                    mLeftSide = -mWaveWidth;
                    n = Math.round(2 * mRadius / mWaveWidth + 0.5f);
                }

                // Same point layout as init, now using the recomputed height, width and level.
                for (int i = 0; i < n * 4 + 5; i++)
                {
                    // 两个为一波峰
                    float x = i * mWaveWidth / 4 + mLeftSide;
                    float y = 0;

                    // 0,2,4,6... -> 水位线
                    // 1,5,9... -> 水位线 - 波高
                    // 3,7,11... -> 水位线 + 波高
                    switch (i % 4) {
                    case 0:
                    case 2:
                        y = 2 * mRadius - mLevelLine;
                        break;
                    case 1:
                        y = 2 * mRadius - mLevelLine - mWaveHeight;
                        break;
                    case 3:
                        y = 2 * mRadius - mLevelLine + mWaveHeight;
                        break;
                    default:
                        break;
                    }
                    mWavePoints.add(new PointF(x, y));

                }

                invalidate();
                break;
            }
        }

    };

    /**
     * Cancels any running task so only one feeds messages. A cancelled TimerTask cannot be
     * scheduled again, so a new one is made. It first fires at once, then every 100 ms.
     */
    public void start()
    {
        if (mTask != null)
        {
            mTask.cancel();
            mTask = null;
        }
        mTask = new WaveMoveTask();
        timer.schedule(mTask, 0, 100);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A view laid out before was detached and attached again: its wave starts again here, as
        // the first layout started it.
        if (getWidth() > 0)
            start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The timer holds this view through its task, so the wave stops while the view is detached.
        pause();
        super.onDetachedFromWindow();
    }

    /**
     * Only the task is cancelled; the timer and the current points stay, so start resumes from the
     * same phase.
     */
    public void pause()
    {
        if (mTask != null)
        {
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * Runs on the timer's thread and only posts a message, so the points are changed only inside
     * updateHandler.
     */
    class WaveMoveTask extends TimerTask
    {

        @Override
        public void run()
        {
            updateHandler.sendEmptyMessage(MSG_WAVE_MOVE);
        }

    }
}
