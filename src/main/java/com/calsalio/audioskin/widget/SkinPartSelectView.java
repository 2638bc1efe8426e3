/*
 * Draws an animated five-point part picker on a TextureView: a gradient band, a central icon, and
 * five round labelled markers placed on a circle over that icon, redrawn every 50 ms by a
 * background thread that starts whenever the surface texture becomes available. Each marker's look
 * comes from the flags in its PartSelectModel entry in partList: a pulse, a spinning ring or a
 * spinning wedge for guide, device-init or device-testing state, a filled marker once a test
 * succeeded, and a data bubble with water, oil and optional elasticity readings. init computes all
 * geometry once from the icon bitmap's width and must run its layout steps in order, because each
 * step reads coordinates the previous one stored. Touches update the selection flags in the same
 * list and hand it to the listener, while the draw thread reads the list under the view's monitor.
 */
package com.calsalio.audioskin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.mode.PartSelectModel;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SkinPartSelectView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {

    /**
     * Loops over partList stop at this count, and the layout code addresses indices 0 to 4
     * directly, so any list in use needs at least five entries.
     */
    private static final int PART_COUNT = 5;
    /**
     * Sleep between frames in milliseconds; with sweepAngle advancing 9 degrees per frame, a full
     * turn takes 40 frames, about two seconds plus drawing time.
     */
    private static final int FRAME_DELAY = 50;
    private static final int ITEM_OFFSET = 44;
    private static final int ITEM_SPACING = 8;
    /**
     * Used in dp and halved as a vertical offset in layoutIdentifyCoordinates.
     */
    private static final int ITEM_SIZE = 100;

    private ArrayList<PartSelectModel> partList = new ArrayList<>();

    private RectF arcRect;
    private Paint bitmapPaint;
    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint dotPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private Paint infoPaint;
    private Paint fillPaint;
    private Paint pulsePaint;
    private Paint arcPaint;
    private Paint arcFillPaint;
    private Paint arrowPaint;
    private Bitmap icon;
    /**
     * Half the icon bitmap's width, and also the radius of the circle the five markers sit on.
     */
    private int iconRadius;
    /**
     * Top edge of the icon and y of the topmost marker: gap plus 52 dp.
     */
    private int iconY;
    /**
     * Marker radius and touch radius, 19/92 of iconRadius in integer arithmetic, e.g. iconRadius
     * 100 gives 1900/92 = 20 px.
     */
    private int gap;
    /**
     * Height of the gradient band, also the wrap-content height in onMeasure.
     */
    private int viewHeight;
    private int screenWidth;
    private Point touchPoint = new Point();
    private Point focusPoint = new Point();
    private Shader gradientShader;
    private Shader sweepShader;
    /**
     * Cycles 0 to 4 and advances once every four frames in drawFrame; drawPulse picks how many
     * halo rings to draw from it.
     */
    private int pulseStep = 0;

    private boolean readOnly = false;
    private Context context;
    private Canvas canvas;
    /**
     * Loop flag for run, set and cleared under the view's monitor by the surface callbacks.
     */
    private boolean running;

    private OnPartSelectListener listener;
    /**
     * Rotation in degrees shared by the spinning ring and wedge; steps 9 per frame and wraps to 0
     * at 360.
     */
    private int sweepAngle = 0;

    /**
     * Called from onTouchEvent with the view's own list, so a listener that changes entries
     * changes what the next frame draws.
     */
    public interface OnPartSelectListener{
        void onPartSelect(ArrayList<PartSelectModel> list);
    }

    public SkinPartSelectView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SkinPartSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SkinPartSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

    }

    /**
     * Must be set before a touch can reach an online, untested part in a writable view, because
     * onTouchEvent calls the listener without a null check.
     */
    public void setPartSelectListener(OnPartSelectListener partSelectListener)
    {
        this.listener = partSelectListener;
    }


    /**
     * Loop run by the thread started in onSurfaceTextureAvailable: draws one frame under the
     * view's monitor, then sleeps FRAME_DELAY ms; an interrupt only cuts that sleep short and the
     * loop continues while running stays true.
     */
    public void run() {
        while (running) {
            synchronized (this) {
                drawFrame();
            }
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a new draw thread each time a texture becomes available; width and height are ignored
     * because all geometry comes from the screen width and icon in init.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (this) {
            running = true;
            new Thread(this).start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Clearing the flag under the same monitor as drawFrame makes this wait for a frame in
     * progress; returning true lets the texture be released once this returns.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (this) {
            running = false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * When true, touches still change selection flags but never move focusPoint or call the
     * listener; returns this for chaining.
     */
    public SkinPartSelectView setReadOnly(boolean readonly) {
        this.readOnly = readonly;
        return this;
    }

    /**
     * Order matters: the icon must be decoded before gap, iconY and viewHeight, which derive from
     * its width, and initParts must fill the list before the layout methods run.
     */
    private void init() {
        setSurfaceTextureListener(this);
        arcRect = new RectF();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xfff45a50);
        textPaint.setTextSize(42);
        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setColor(getResources().getColor(R.color.white));
        infoPaint.setTextSize(30);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setStrokeWidth(dipToPx(context, 1.3f));
        strokePaint.setStyle(Paint.Style.STROKE);
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(0xfffff0ef);
        normalPaint.setStyle(Paint.Style.FILL);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(0xffff8b9e);
        selectedPaint.setStyle(Paint.Style.FILL);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(0x80ffffff);
        dotPaint.setStyle(Paint.Style.FILL);
        pulsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pulsePaint.setStyle(Paint.Style.FILL);
        pulsePaint.setColor(0x50ffffff);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dipToPx(context, 1.3f));
        arcFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcFillPaint.setStyle(Paint.Style.FILL);
        arrowPaint=new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(0x26000000);
        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.part_icon);
        iconRadius = icon.getWidth() / 2;
        gap = iconRadius * 19 / 92;
        iconY = (int) (gap + dipToPx(context, 52));
        screenWidth = DensityUtil.getScreenWidth(context);
        // Example with iconRadius 100, gap 20 and density 3: 200 + 60 + 132 = 392 px.
        viewHeight = (int) (iconRadius * 2 + gap * 3 + dipToPx(context, 44));
        focusPoint.x = screenWidth / 2;
        focusPoint.y = (int) (iconRadius + dipToPx(context, 44));
        // Vertical gradient spanning exactly the band height, so the colour runs from the top to
        // the bottom of the drawn rectangle.
        gradientShader = new LinearGradient(0, 0, 0, viewHeight, new int[]{0xfff35d51, 0xfff76e61}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradientShader);
        initParts();
        layoutParts();
        layoutDataBackgrounds();
        layoutDataCoordinates();
        layoutIdentifyCoordinates();
    }

    /**
     * Creates five models with all readings zero and every flag false, named in order from the
     * part_select string array, which needs at least five entries or the indexing throws.
     */
    private void initParts() {
        String[] names=getResources().getStringArray(R.array.part_select);
        for (int i = 0; i < PART_COUNT; i++) {
            PartSelectModel partSelect = new PartSelectModel();
            partSelect.setPartName(names[i]);
            partSelect.setWaterData(0);
            partSelect.setOilData(0);
            partSelect.setElasticityData(0);
            partSelect.setShowTestData(false);
            partSelect.setShowElasticityData(false);
            partSelect.setPartSelect(false);
            partSelect.setTesting(false);
            partSelect.setTestSuccess(false);
            partSelect.setElasticityStatus(false);
            partSelect.setGuideInit(false);
            partSelect.setDeviceInit(false);
            partSelect.setDeviceTesting(false);
            partList.add(i, partSelect);
        }
    }

    /**
     * Places the markers on a circle of radius iconRadius centred at (screenWidth/2, iconY +
     * iconRadius), 72 degrees apart, clockwise from the top in index order 0, 2, 4, 3, 1. With
     * iconRadius 100, index 2 sits sin 72 x 100 = 95 px right of centre and (1 - cos 72) x 100 =
     * 69 px below iconY; index 4 is the 144-degree point, written as 36 degrees from the bottom.
     */
    private void layoutParts() {
        partList.get(0).setPartCoordinate(new Point(screenWidth / 2, iconY));
//       右侧的位置坐标
        partList.get(2).setPartCoordinate(new Point(screenWidth / 2 + (int) (Math.sin(2 * Math.PI * 72 / 360) * iconRadius), iconY + (int) ((1 - Math.cos(2 * Math.PI * 72 / 360)) * iconRadius)));
//       右侧的位置坐标
        partList.get(4).setPartCoordinate(new Point(screenWidth / 2 + (int) (Math.sin(2 * Math.PI * 36 / 360) * iconRadius), iconY + (int) ((1 + Math.cos(2 * Math.PI * 36 / 360)) * iconRadius)));
//       左侧的位置坐标
        partList.get(3).setPartCoordinate(new Point(screenWidth / 2 - (int) (Math.sin(2 * Math.PI * 36 / 360) * iconRadius), iconY + (int) ((1 + Math.cos(2 * Math.PI * 36 / 360)) * iconRadius)));
//       左侧的位置坐标
        partList.get(1).setPartCoordinate(new Point(screenWidth / 2 - (int) (Math.sin(2 * Math.PI * 72 / 360) * iconRadius), iconY + (int) ((1 - Math.cos(2 * Math.PI * 72 / 360)) * iconRadius)));
    }
    /**
     * Centres each data bubble gap + 28 dp above its marker centre; the bubble is 44 dp tall, so
     * its bottom edge lies 6 dp above the marker top, exactly where the base of drawArrow's
     * triangle sits. Parts 4 and 3, lowest on the circle, shift by gap to the right and left.
     */
    private void layoutDataBackgrounds() {
        partList.get(0).setPartDataBgCoordinate(new Point(partList.get(0).getPartCoordinate().x, (int) (partList.get(0).getPartCoordinate().y-gap-dipToPx(context,28))));
//       右侧的位置坐标
        partList.get(2).setPartDataBgCoordinate(new Point(partList.get(2).getPartCoordinate().x, (int) (partList.get(2).getPartCoordinate().y-gap-dipToPx(context,28))));
//       右侧的位置坐标
        partList.get(4).setPartDataBgCoordinate(new Point(partList.get(4).getPartCoordinate().x+gap, (int) (partList.get(4).getPartCoordinate().y-gap-dipToPx(context,28))));
//       左侧的位置坐标
        partList.get(3).setPartDataBgCoordinate(new Point(partList.get(3).getPartCoordinate().x-gap, (int) (partList.get(3).getPartCoordinate().y-gap-dipToPx(context,28))));
//       左侧的位置坐标
        partList.get(1).setPartDataBgCoordinate(new Point(partList.get(1).getPartCoordinate().x, (int) (partList.get(1).getPartCoordinate().y-gap-dipToPx(context,28))));
    }

    /**
     * Text origin is 47 dp left of and 4 dp above the bubble centre; the bubble being 100 dp wide,
     * text starts 3 dp inside its left edge. Reads the bubble coordinates, so it must run after
     * layoutDataBackgrounds.
     */
    private void layoutDataCoordinates() {
        partList.get(0).setPartDataCoordinate(new Point((int) (partList.get(0).getPartDataBgCoordinate().x-dipToPx(context,47)), (int) (partList.get(0).getPartDataBgCoordinate().y-dipToPx(context,4))));
//       右侧的位置坐标
        partList.get(2).setPartDataCoordinate(new Point((int) (partList.get(2).getPartDataBgCoordinate().x-dipToPx(context,47)), (int) (partList.get(2).getPartDataBgCoordinate().y-dipToPx(context,4))));
//       右侧的位置坐标
        partList.get(4).setPartDataCoordinate(new Point((int) (partList.get(4).getPartDataBgCoordinate().x-dipToPx(context,47)), (int) (partList.get(4).getPartDataBgCoordinate().y-dipToPx(context,4))));
//       左侧的位置坐标
        partList.get(3).setPartDataCoordinate(new Point((int) (partList.get(3).getPartDataBgCoordinate().x-dipToPx(context,47)), (int) (partList.get(3).getPartDataBgCoordinate().y-dipToPx(context,4))));
//       左侧的位置坐标
        partList.get(1).setPartDataCoordinate(new Point((int) (partList.get(1).getPartDataBgCoordinate().x-dipToPx(context,47)), (int) (partList.get(1).getPartDataBgCoordinate().y-dipToPx(context,4))));
    }
    /**
     * Fixed points per part, copied into focusPoint on a qualifying touch; each is built from
     * iconRadius, gap and half of ITEM_SIZE in dp, with parts 2 and 1 shifted by gap right and
     * left of centre.
     */
    private void layoutIdentifyCoordinates() {
        partList.get(0).setPartIdentifyCoordinate(new Point(screenWidth / 2, (int) (iconRadius+dipToPx(context,ITEM_SIZE)/2)));
//       右侧的位置坐标
        partList.get(2).setPartIdentifyCoordinate(new Point(screenWidth /2+gap, (int) (iconRadius +gap*2-dipToPx(context,10)+dipToPx(context,ITEM_SIZE)/2 )));
        partList.get(4).setPartIdentifyCoordinate(new Point(screenWidth / 2, (int) (iconRadius +gap*2-dipToPx(context,8)+dipToPx(context,ITEM_SIZE)/2)));
        partList.get(3).setPartIdentifyCoordinate(new Point(screenWidth / 2, (int) (iconRadius +gap*3-dipToPx(context,5)+dipToPx(context,ITEM_SIZE)/2)));
//       左侧的位置坐标
        partList.get(1).setPartIdentifyCoordinate(new Point(screenWidth /2-gap, (int) (iconRadius +gap*2-dipToPx(context,10)+dipToPx(context,ITEM_SIZE)/2)));
    }

    /**
     * Runs on the draw thread; nothing is drawn when lockCanvas returns null, and the finally
     * block posts the canvas even when drawing throws, so the texture is not left locked.
     */
    public void drawFrame() {
        canvas = lockCanvas();
        try {
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                canvas.drawRect(0, 0, screenWidth, viewHeight, fillPaint);
                canvas.drawBitmap(icon, screenWidth / 2 - iconRadius, iconY, bitmapPaint);
                // Angles 36, 72 and so on up to 360 each bump pulseStep, so the pulse advances
                // every fourth frame; the 360 frame bumps it before the angle wraps to 0.
                sweepAngle += 9;
                if (sweepAngle % 36 == 0) {
                    pulseStep++;
                }
                if (sweepAngle >= 360) {
                    sweepAngle = 0;
                }
                if (pulseStep >= 5) {
                    pulseStep = 0;
                }
                for (int i = 0; i < PART_COUNT; i++) {
                    // drawPartMarker draws the name with the current textPaint colour, so the
                    // colour has to be chosen before each call.
                    if (partList.get(i).isTestSuccess()) {
                        textPaint.setColor(0xffffffff);
                        drawPartMarker(canvas, partList.get(i).getPartName(), partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y, true);
                    } else {
                        if (partList.get(i).isDeviceOffline()) {
                            // Offline parts use the same red with reduced alpha.
                            textPaint.setColor(0x96f45a50);
                        } else {
                            textPaint.setColor(0xfff45a50);
                        }
                        // Only one overlay is drawn per part, chosen in priority order: guide,
                        // then device-init, then device-testing.
                        if (partList.get(i).isGuideInit()) {
                            // The pulse goes first so the marker covers its centre and only the
                            // rings beyond radius gap stay visible.
                            drawPulse(canvas, partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y);
                            drawPartMarker(canvas, partList.get(i).getPartName(), partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y, false);
                        } else if (partList.get(i).isDeviceInit()) {
                            drawPartMarker(canvas, partList.get(i).getPartName(), partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y, false);
                            // The ring goes after the marker so it lies over the marker outline.
                            drawSweepRing(canvas, partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y);
                        } else if (partList.get(i).isDeviceTesting()) {
                            drawPartMarker(canvas, partList.get(i).getPartName(), partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y, false);
                            drawTestingArc(canvas, partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y);
                        } else {
                            drawPartMarker(canvas, partList.get(i).getPartName(), partList.get(i).getPartCoordinate().x, partList.get(i).getPartCoordinate().y, false);
                        }
                    }
                    // The bubble needs all three flags; its arrow tip sits 2 dp above the marker
                    // top.
                    if(partList.get(i).isShowTestData() && partList.get(i).isPartSelect() && partList.get(i).isTestSuccess()){
                        drawArrow(canvas, partList.get(i).getPartCoordinate().x, (int)(partList.get(i).getPartCoordinate().y-gap-dipToPx(context,2)));
                        drawDataBackground(canvas, partList.get(i).getPartDataBgCoordinate().x, partList.get(i).getPartDataBgCoordinate().y);
                        // Without elasticity there is a single text line, so it moves down 15 raw
                        // pixels, not dp, toward the middle of the bubble.
                        drawDataText(canvas, partList.get(i).getPartDataCoordinate().x,partList.get(i).getPartDataCoordinate().y+(partList.get(i).isShowElasticityData()?0:15), partList.get(i).getWaterData(), partList.get(i).getOilData(),partList.get(i).getElasticityData(), partList.get(i).isShowElasticityData(),partList.get(i).isElasticityStatus());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }

    }

    /**
     * Across the five pulseStep values this draws no ring, one ring at gap + 5 dp, two rings
     * adding gap + 10 dp, one ring, then none; the translucent fills overlap, so in step 2 the
     * inner ring looks stronger.
     */
    private void drawPulse(Canvas canvas, int centerX, int centerY) {
        switch (pulseStep % 5) {
            case 1:
                canvas.drawCircle(centerX, centerY, gap + dipToPx(context,5), pulsePaint);
                break;
            case 2:
                canvas.drawCircle(centerX, centerY, gap + dipToPx(context,5), pulsePaint);
                canvas.drawCircle(centerX, centerY, gap + dipToPx(context,10), pulsePaint);
                break;
            case 3:
                canvas.drawCircle(centerX, centerY, gap + dipToPx(context,5), pulsePaint);
                break;
            default:
                break;
        }
    }

    /**
     * Full-circle stroke of radius gap whose sweep gradient fades from transparent to opaque
     * around the circle; rotating the canvas by sweepAngle turns the fade so the ring appears to
     * spin. A new shader is built on each call because the centre differs per part.
     */
    private void drawSweepRing(Canvas canvas, int centerX, int centerY) {
        sweepShader = new SweepGradient(centerX, centerY, new int[]{0x00f45a4f, 0xfff45a4f}, null);
        arcPaint.setShader(sweepShader);
        canvas.save();
        canvas.rotate(sweepAngle, centerX, centerY);
        arcRect.left = centerX - gap;
        arcRect.top = centerY - gap;
        arcRect.right = centerX + gap;
        arcRect.bottom = centerY + gap;
        canvas.drawArc(arcRect, -90, 360, false, arcPaint);
        canvas.restore();
    }

    private void drawTestingArc(Canvas canvas, int centerX, int centerY) {
        // Positions 0.75 to 1 keep the colour transparent until the last quarter of the gradient,
        // which SweepGradient measures clockwise from 3 o'clock, so the fade runs from 12 o'clock
        // to 3 o'clock, exactly the 90-degree wedge drawn from -90.
        sweepShader = new SweepGradient(centerX, centerY, new int[]{0x00faacb9, 0xfffaacb9}, new float[]{0.75f, 1});
        arcFillPaint.setShader(sweepShader);
        canvas.save();
        canvas.rotate(sweepAngle, centerX, centerY);
        arcRect.left = centerX - gap;
        arcRect.top = centerY - gap;
        arcRect.right = centerX + gap;
        arcRect.bottom = centerY + gap;
        canvas.drawArc(arcRect, -90, 90, true, arcFillPaint);
        canvas.restore();
    }

    /**
     * Outline stroke first, then a fill of the same radius that covers the inner half of the
     * stroke. The baseline formula centres the font's top-to-bottom box inside the 2 x gap square,
     * and x + gap - width/2 reduces to centerX minus half the text width, which relies on the LEFT
     * alignment set here.
     */
    private void drawPartMarker(Canvas canvas, String name, int centerX, int centerY, boolean isSelected) {
        canvas.drawCircle(centerX, centerY, gap, strokePaint);
        if (isSelected) {
            canvas.drawCircle(centerX, centerY, gap, selectedPaint);
        } else {
            canvas.drawCircle(centerX, centerY, gap, normalPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        textPaint.getTextBounds(name, 0, name.length(), bounds);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int baseLineY = (centerY - gap) + (2 * gap - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        int x = centerX - gap;
        canvas.drawText(name, x + gap - bounds.width() / 2, baseLineY, textPaint);
    }


    /**
     * Ring of radius gap/3, using integer division, with a translucent white dot 1 dp smaller
     * inside it.
     */
    private void drawCenterDot(Canvas canvas, int centerX, int centerY) {
        canvas.drawCircle(centerX, centerY, gap / 3, strokePaint);
        canvas.drawCircle(centerX, centerY, gap / 3 - dipToPx(context,1), dotPaint);
    }

    /**
     * Downward triangle 8 dp wide and 4 dp tall with its tip at the given point, in the same
     * translucent paint as the bubble.
     */
    private void drawArrow(Canvas canvas,int cenetrX,int cenetrY){
        Path path = new Path();
        path.moveTo(cenetrX-dipToPx(context,4), cenetrY-dipToPx(context,4));
        path.lineTo(cenetrX, cenetrY);
        path.lineTo(cenetrX+dipToPx(context,4), cenetrY-dipToPx(context,4));
        path.close();
        canvas.drawPath(path, arrowPaint);
    }

    /**
     * Rounded rectangle 100 dp by 44 dp with 3 dp corners, centred on the given point.
     */
    private void drawDataBackground(Canvas canvas, int centerX, int centerY) {
        canvas.drawRoundRect(new RectF(centerX - dipToPx(context,50), centerY - dipToPx(context,22), centerX + dipToPx(context,50), centerY + dipToPx(context,22)), dipToPx(context,3), dipToPx(context,3), arrowPaint);
    }

    /**
     * Water and oil share one line, with oil starting 2 dp after the measured width of the water
     * text; elasticity goes 15 dp lower when shown. It prints its value only when the status flag
     * is set and the value exceeds 0.1, so status true with 0.05 prints Err.
     */
    private void drawDataText(Canvas canvas, int x,int y, float water, float oil, float  elasticity, boolean isShowElasticity,boolean isElasticityStatus) {
        canvas.drawText(getResources().getString(R.string.water)+":"+formatValue(water)+"%", x,y, infoPaint);
        canvas.drawText(getResources().getString(R.string.oil)+":"+formatValue(oil)+"%", x+dipToPx(context,2)+infoPaint.measureText(getResources().getString(R.string.water)+":"+formatValue(water)+"%"),y, infoPaint);
        if(isShowElasticity){
            if(isElasticityStatus&&elasticity>0.1f) {
                canvas.drawText(getResources().getString(R.string.elasticity) + ":" + formatValue(elasticity) , x, y + dipToPx(context,15), infoPaint);
            }else{
                canvas.drawText(getResources().getString(R.string.elasticity) + ":" + "Err" , x, y + dipToPx(context,15), infoPaint);
            }
        }
    }

    /**
     * Runs for every touch event, not only presses. A part is hit when the truncated distance is
     * within gap; adjacent markers are about 1.18 x iconRadius apart while gap is about 0.21 x
     * iconRadius, so at most one part is hit. Other parts showing test data stay selected if
     * tested, keep their state if the hit part is tested, and are cleared otherwise, as are parts
     * without test data.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.x = (int) event.getX();
        touchPoint.y = (int) event.getY();
        for(int i=0;i<PART_COUNT;i++) {
            if (distance(partList.get(i).getPartCoordinate(), touchPoint) <= gap){
                for(int j=0;j<PART_COUNT;j++){
                    if(i==j){
                        partList.get(j).setPartSelect(true);
                    }else{
                        if (partList.get(j).isShowTestData()) {
                            if(partList.get(j).isTestSuccess()){
                                partList.get(j).setPartSelect(true);
                            }else{
                                if(partList.get(i).isTestSuccess()){
                                    partList.get(j).setPartSelect(partList.get(j).isPartSelect());
                                }else{
                                    partList.get(j).setPartSelect(false);
                                }

                            }
                        } else {
                            partList.get(j).setPartSelect(false);
                        }
                    }
                }
                // The focus moves and the listener is called only for online, untested parts in a
                // writable view, and the listener receives partList itself.
                if (!readOnly && !partList.get(i).isDeviceOffline() && !partList.get(i).isTestSuccess()) {
                    focusPoint = partList.get(i).getPartIdentifyCoordinate();
                    listener.onPartSelect(partList);
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Exact specs are taken as given; otherwise the screen width and the band height from init are
     * used, capped by any AT_MOST limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = screenWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = viewHeight;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Multiplies by the display density, e.g. 52 dp at density 3 gives 156 px; falls back to the
     * system resources for a null context.
     */
    private float dipToPx(Context context, float dip) {
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return dip * metrics.density;
    }

    /**
     * Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5.
     */
    private int distance(Point p1, Point p2) {
        return (int) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Zero returns "0.0" directly; other values get at least one integer digit and exactly one
     * decimal, e.g. 12.34 gives 12.3 and 0.5 gives 0.5.
     */
    private String formatValue(double value) {
        if(value==0){
            return "0.0";
        }else {
            DecimalFormat fnum = new DecimalFormat("######0.0");
            return fnum.format(Double.parseDouble(String.valueOf(value)));
        }
    }

    /**
     * Returns the live list, so changes to its models show on the next frame.
     */
    public ArrayList<PartSelectModel> getPartList() {
        return partList;
    }

    /**
     * Replaces the list without running the layout again, so the new list needs at least five
     * models that already carry marker, bubble and text coordinates, because drawFrame reads them
     * for indices 0 to 4.
     */
    public void setPartList(ArrayList<PartSelectModel> partList) {
        this.partList = partList;
        invalidate();
    }
}
