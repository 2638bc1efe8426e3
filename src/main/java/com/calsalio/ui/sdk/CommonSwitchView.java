/*
 * A custom on/off switch that draws a track and a sliding thumb, each either from XML drawables
 * or, when a drawable is missing or a plain color, as a painted line and circle. thumbOffset is
 * the shared horizontal thumb position: onTouchEvent moves it while dragging, animateSwitch picks
 * the final state and starts a Scroller, computeScroll feeds scroller positions back into it, and
 * onDraw renders from it. onMeasure stores viewWidth, viewHeight and radius, which both the
 * drawing and the touch math depend on.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * box开关控件
 * 
 *
 */
public class CommonSwitchView extends View implements View.OnClickListener{
	private boolean isSwitchOn = false;// 开关状态
	private Drawable offDrawable;//当前关时轨迹的样式
	private Drawable onDrawable;//当前开时轨迹的样式
	private Drawable slideOnDrawable;//当前开时slide的样式
	private Drawable slideOffDrawable;//当前关时slide的样式
	/**
	 * These colors are used only when the matching drawable is null. With no attributes at all,
	 * every drawable stays null and these colors stay 0.
	 */
	private int offColor;//当前关时轨迹的颜色
	private int onColor;//当前开时轨迹的颜色
	private int slideOnColor;//当前开时slide的颜色
	private int slideOffColor;//当前关时slide的颜色

	private Paint trackPaint;// 画笔
	private Paint thumbPaint;//游标画笔
	
	private Path offTrackPath;
	private Path onTrackPath;

	/**
	 * STROKE_WIDTH, THUMB_MARGIN and DEFAULT_HEIGHT are in raw pixels.
	 */
	private final int STROKE_WIDTH = 10;
	private final int THUMB_MARGIN = 10;
	private final int DEFAULT_HEIGHT = 120;
	
	
	private int viewWidth;
	private int viewHeight;
	private int radius;
	/**
	 * Pixels the thumb has moved right of its left rest position; the touch handlers clamp it to 0
	 * through viewWidth-viewHeight.
	 */
	private int thumbOffset;
	/**
	 * Offset captured when a gesture starts, so a drag adds the finger's movement to where the
	 * thumb already was.
	 */
	private int downThumbOffset;
	private float downX;
	private float downY;
	private Scroller scroller;
	
	
	public CommonSwitchView(Context context) {
		this(context, null);
	}

	public CommonSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public CommonSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs, defStyleAttr);
	}

	/**
	 * Changes only the state and the paint colors; it neither moves the thumb nor requests a
	 * redraw. animateSwitch handles the motion.
	 */
	public void setmIsSwitchOn(boolean isOn) {
		this.isSwitchOn = isOn;
		updatePaints();
	}

	/**
	 * When false, onTouchEvent still returns true but ignores the events.
	 */
	private boolean touchEnabled = true;

	
	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		if (null != attrs) {
		   TypedArray typedArray = context.obtainStyledAttributes(attrs,
		     R.styleable.common_switch_view, defStyle, 0);
		   offDrawable = typedArray.getDrawable(R.styleable.common_switch_view_common_switch_off);
		   onDrawable = typedArray.getDrawable(R.styleable.common_switch_view_common_switch_on);
		   slideOnDrawable = typedArray.getDrawable(R.styleable.common_switch_view_common_switch_slide_on);
		   slideOffDrawable = typedArray.getDrawable(R.styleable.common_switch_view_common_switch_slide_off);
		   
		   // A plain color in XML comes back as a ColorDrawable; it is dropped and the color is
		   // read instead, so the painted path is used. A missing attribute falls back to the
		   // resource color.
		   if(null == offDrawable || offDrawable.getClass() == ColorDrawable.class){
			   offDrawable = null;
			   offColor = typedArray.getColor(R.styleable.common_switch_view_common_switch_off, getResources().getColor(R.color.color5));
		   }
		   
		   if(null == onDrawable || onDrawable.getClass() == ColorDrawable.class){
			   onDrawable = null;
			   onColor = typedArray.getColor(R.styleable.common_switch_view_common_switch_on, getResources().getColor(R.color.progress_progress_color));
		   }
		   
		   if(null == slideOnDrawable || slideOnDrawable.getClass() == ColorDrawable.class){
			   slideOnDrawable = null;
			   slideOnColor = typedArray.getColor(R.styleable.common_switch_view_common_switch_slide_on, getResources().getColor(R.color.color6));
		   }
		   
		   if(null == slideOffDrawable || slideOffDrawable.getClass() == ColorDrawable.class){
			   slideOffDrawable = null;
			   slideOffColor = typedArray.getColor(R.styleable.common_switch_view_common_switch_slide_off, getResources().getColor(R.color.color3));
		   }
		   typedArray.recycle();
		}
		scroller = new Scroller(context);

		trackPaint = new Paint();
		thumbPaint = new Paint();
		offTrackPath = new Path();
		onTrackPath = new Path();
		
		thumbPaint.setStrokeWidth(STROKE_WIDTH);
		trackPaint.setStrokeWidth(STROKE_WIDTH);
		trackPaint.setAntiAlias(true);
		thumbPaint.setAntiAlias(true);

		// Must follow the Paint creation above, since it sets their colors and styles.
		updatePaints();
		setOnClickListener(this);
	}

	/**
	 * 更新画笔颜色
	 */
	private void updatePaints() {
		if (!isSwitchOn) {
			trackPaint.setColor(offColor);
			thumbPaint.setColor(slideOffColor);
			trackPaint.setStyle(Style.FILL_AND_STROKE);
			// When neither track drawable exists, the off thumb is drawn as a ring; otherwise it
			// is filled. In the on state the thumb is always filled.
			if(null == offDrawable && null == onDrawable){
				thumbPaint.setStyle(Style.STROKE);
			}else{
				thumbPaint.setStyle(Style.FILL);
			}
		} else {
			trackPaint.setColor(onColor);
			thumbPaint.setColor(slideOnColor);
			trackPaint.setStyle(Style.FILL_AND_STROKE);
			thumbPaint.setStyle(Style.FILL);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is 120 px unless an exact spec is given or the current state's track drawable
		// supplies one. Width is that drawable's in unspecified mode and capped by it in at-most mode.
		int height = DEFAULT_HEIGHT;
		int mode_width = MeasureSpec.getMode(widthMeasureSpec);
		int mode_height = MeasureSpec.getMode(heightMeasureSpec);
		int size_width = MeasureSpec.getSize(widthMeasureSpec);
		int size_height = MeasureSpec.getSize(heightMeasureSpec);
		switch (mode_width) {
		case MeasureSpec.UNSPECIFIED://无限制，由子部件决定
			if (isSwitchOn && null != onDrawable) {
				size_width = onDrawable.getIntrinsicWidth();
			}else if(!isSwitchOn && null != offDrawable){
				size_width = offDrawable.getIntrinsicWidth();
			}
			break;
		case MeasureSpec.AT_MOST://最大可能尺寸
			if (isSwitchOn && null != onDrawable) {
				size_width = Math.min(size_width, onDrawable.getIntrinsicWidth());
			}else if(!isSwitchOn && null != offDrawable){
				size_width = Math.min(size_width, offDrawable.getIntrinsicWidth());
			}
			break;
		default:
			break;
		}
		switch (mode_height) {
		case MeasureSpec.UNSPECIFIED://无限制，由子部件决定
			if (isSwitchOn && null != onDrawable) {
				height = onDrawable.getIntrinsicHeight();
			}else if(!isSwitchOn && null != offDrawable){
				height = offDrawable.getIntrinsicHeight();
			}
			break;
		case MeasureSpec.AT_MOST://最大可能尺寸
			if (isSwitchOn && null != onDrawable) {
				height = Math.min(size_height, onDrawable.getIntrinsicHeight());
			}else if(!isSwitchOn && null != offDrawable){
				height = Math.min(size_height, offDrawable.getIntrinsicHeight());
			}
			break;
		default:
			height = size_height;
			break;
		}
		
		viewWidth = size_width;
		viewHeight = height;
		// Leaves THUMB_MARGIN between the circle and the top and bottom edges; for example, a
		// height of 120 gives a radius of 50.
		radius = viewHeight/2 - THUMB_MARGIN;
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// View's default measure can come out shorter, for example in unspecified height mode with
		// no drawable, where the computed 120 replaces it.
		if (getMeasuredHeight() < height) {
			setMeasuredDimension(size_width, height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(null == offDrawable){
			offTrackPath.reset();
			// The painted off track is a horizontal center line from radius*2+STROKE_WIDTH to the
			// mirrored point on the right; width 300 with height 120 (radius 50) gives 110 to 190.
			offTrackPath.moveTo(radius*2+STROKE_WIDTH, viewHeight/2);
			trackPaint.setColor(offColor);
			offTrackPath.lineTo(viewWidth-radius*2-STROKE_WIDTH, viewHeight/2);
			canvas.drawPath(offTrackPath, trackPaint);
		}else{
			if(!isSwitchOn){
				offDrawable.setBounds(0, 0, viewWidth, viewHeight);
				offDrawable.draw(canvas);
			}
		}
		
		if(null == onDrawable){
			onTrackPath.reset();
			onTrackPath.moveTo(radius*2+STROKE_WIDTH, viewHeight/2);
			trackPaint.setColor(onColor);
			// Drawn over the off track from the same start and extended by thumbOffset, capped at
			// the off track's end, so the on color grows as the thumb moves; an offset of 40 gives
			// 110 to 150.
			onTrackPath.lineTo(Math.min(radius * 2 + STROKE_WIDTH + thumbOffset, viewWidth - radius*2 - STROKE_WIDTH), viewHeight/2);
			canvas.drawPath(onTrackPath, trackPaint);
		}else{
			if(isSwitchOn){
				onDrawable.setBounds(0, 0, viewWidth, viewHeight);
				onDrawable.draw(canvas);
			}
		}
		
		if(!isSwitchOn){
			if(null == slideOffDrawable){
				// The center is viewHeight/2 + thumbOffset, so offset 0 puts the thumb at the left
				// and offset viewWidth-viewHeight puts it at the right.
				canvas.drawCircle(viewHeight/2 + thumbOffset, viewHeight/2, radius, thumbPaint);
			}else{
				// Drawable thumbs keep their intrinsic size, placed at thumbOffset from the
				// top-left, and are not scaled to the view.
				slideOffDrawable.setBounds(thumbOffset, 0, thumbOffset + slideOffDrawable.getIntrinsicWidth(), slideOffDrawable.getIntrinsicHeight());
				slideOffDrawable.draw(canvas);
			}
		}else{
			if(null == slideOnDrawable){
				canvas.drawCircle(viewHeight/2 + thumbOffset, viewHeight/2, radius, thumbPaint);
			}else{
				slideOnDrawable.setBounds(thumbOffset, 0,  slideOnDrawable.getIntrinsicWidth() + thumbOffset, slideOnDrawable.getIntrinsicHeight());
				slideOnDrawable.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		if (touchEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downThumbOffset = thumbOffset;
				break;
			case MotionEvent.ACTION_UP:
				// A release within 10 px of the press counts as a tap and toggles. Longer drags
				// snap to the half the thumb ends in: at width 300 and height 120 the range is 0
				// to 180 with a midpoint of 90, so an offset of 100 turns the switch on.
				if (Math.abs(event.getX() - downX) < THUMB_MARGIN) {
					animateSwitch(!isSwitchOn);
				}else{
					thumbOffset = (int) (event.getX() - downX) + downThumbOffset;
					if(thumbOffset < 0){
						thumbOffset = 0;
					}else if(thumbOffset > viewWidth - viewHeight){
						thumbOffset = viewWidth - viewHeight;
					}
					if(thumbOffset < (viewWidth - viewHeight)/2){
						animateSwitch(false);
					}else{
						animateSwitch(true);
					}
				}

					break;
			case MotionEvent.ACTION_MOVE:
				thumbOffset = (int) (event.getX() - downX) + downThumbOffset;
				if(thumbOffset < 0){
					thumbOffset = 0;
				}else if(thumbOffset > viewWidth - viewHeight){
					thumbOffset = viewWidth - viewHeight;
				}
				invalidate();
				break;
			/**
			 * 事件被取消时,按游标当前位置确定开关状态
			 */
			case MotionEvent.ACTION_CANCEL:
				thumbOffset = (int) (event.getX() - downX) + downThumbOffset;
				if(thumbOffset < 0){
					thumbOffset = 0;
				}else if(thumbOffset > viewWidth - viewHeight){
					thumbOffset = viewWidth - viewHeight;
				}
				if(thumbOffset < (viewWidth - viewHeight)/2){
					animateSwitch(false);
				}else{
					animateSwitch(true);
				}
				break;
			default:
				break;
			}
			// The base handler still runs so that normal click processing happens; this view's
			// onClick does nothing.
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// The scroller runs in thumb-center coordinates that start at viewHeight/2 + offset,
			// so subtracting viewHeight/2 converts back to thumbOffset.
			thumbOffset = scroller.getCurrX()- viewHeight / 2;
			postInvalidate();
		}
		super.computeScroll();
	}

	private void animateSwitch(boolean isOn) {
		setmIsSwitchOn(isOn);
		downThumbOffset = thumbOffset;
		// Scrolls over 300 ms from the current center toward offset viewWidth-viewHeight when on,
		// or 0 when off; from offset 100 at width 300 and height 120, on scrolls +80 and off
		// scrolls -100.
		if (isSwitchOn) {
			scroller.startScroll(viewHeight / 2 + thumbOffset, 0, viewWidth
					- viewHeight - thumbOffset, 0, 300);
		} else {
			scroller.startScroll(viewHeight / 2 + thumbOffset, 0, -thumbOffset,
					0, 300);
		}
		invalidate();
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
