/*
 * Binds UserSceneBean records into swipe-menu rows of a RecyclerView, showing a picture, a name, a
 * pin/unpin menu button, a delete button for invalid scenes only, and a run-status switch icon for
 * valid scenes. Taps on the content, pin, delete and right-hand areas go to the single
 * ISceneItemClickListener from setItemClickListener. That listener must be set before any tap,
 * because the handlers call it without a null check. Each row slides up the first time its
 * position is bound, and lastAnimatedPosition stops scrolling back from replaying that slide. The
 * update and insert methods change the inherited mList in place and then redraw every row.
 */
package scene.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import scene.model.UserSceneBean;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

public class MySceneAdapter extends HelperRecyclerViewAdapter<UserSceneBean> {
    /**
     * Slide-in length in milliseconds, passed to each Animator's setDuration.
     */
    private int animationDuration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Highest adapter position that has already slid in, where -1 means none, so position 0
     * animates on its first bind. Example: after rows 0 to 4 bind, the value is 4, and rebinding
     * row 2 on scroll-back resets the view instead of animating it.
     */
    private int lastAnimatedPosition = -1;
    private boolean animationsEnabled = true;

    public MySceneAdapter(Context context) {
        super(context, R.layout.item_my_scene);
    }

    /**
     * Only run status 1 counts as running, and any other value counts as stopped.
     */
    public boolean isRunning(UserSceneBean scene) {
        return scene.getRunStatus() == 1;
    }

    /**
     * Only validity 1 counts as valid, and any other value makes the row show the delete button
     * and the text status instead of the switch icon.
     */
    public boolean isValid(UserSceneBean scene) {
        return scene.getValidity() == 1;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder,
                             final int position,
                             final UserSceneBean scene) {
        // The item layout's root has to be a SwipeMenuLayout, because the pin and delete handlers
        // close its menu before reporting.
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;

        SimpleDraweeView skin = (SimpleDraweeView) holder.getView(R.id.sdv_scene_skin);
        skin.setImageURI(Uri.parse("" + scene.getPictureUrl()));

        // An empty or null name clears whatever text the recycled row last showed.
        if (!TextUtils.isEmpty(scene.getSceneName())) {
            holder.setText(R.id.tv_scene_name, scene.getSceneName());
        } else {
            holder.setText(R.id.tv_scene_name, "");
        }

        TextView left = (TextView) holder.getView(R.id.tv_set_top);
        TextView deleteView = (TextView) holder.getView(R.id.tv_delete);
        if(isValid(scene)){
            left.setBackgroundResource(R.drawable.bg_menu_set_top);
            deleteView.setVisibility(View.GONE);
            // The switch image is updated only for valid rows, and for invalid rows
            // iv_scene_status is hidden just below, so an old image from a recycled view never
            // shows.
            holder.setImageResource(R.id.iv_scene_status, isRunning(scene) ? R.mipmap.scene_switch_on:
                    R.mipmap.scene_switch_off);
        }else{
            left.setBackgroundResource(R.color.color_30_tran_95);
            deleteView.setVisibility(View.VISIBLE);
        }
        holder.setVisible(R.id.tv_scene_status, !isValid(scene));
        holder.setVisible(R.id.iv_scene_status, isValid(scene));

        // 未生效或未运行时显示关闭图标
        holder.setVisible(R.id.iv_status_close, !isValid(scene) || !isRunning(scene));

        // A topSign of 1 marks a pinned scene, so the menu button offers to unpin it and the pin
        // icon is shown.
        if(scene.getTopSign() == 1){
            left.setText(mContext.getString(R.string.cancel_set_top));
        }else{
            left.setText(mContext.getString(R.string.set_top));
        }

        holder.setVisible(R.id.iv_set_top, scene.getTopSign() == 1);

        // The live adapter position, not the position argument, decides whether this bind
        // animates.
        int adapterPosition = holder.getAdapterPosition();
        // Only rows past the furthest animated one slide in, and every other bind calls
        // ViewHelper.reset so a recycled view does not keep a half-finished translation.
        if (animationsEnabled && adapterPosition > lastAnimatedPosition) {
            Animator[] animators = createTranslateAnimators(holder.itemView);
            for (Animator anim : animators) {
                anim.setDuration(animationDuration).start();
                anim.setInterpolator(interpolator);
            }
            lastAnimatedPosition = adapterPosition;
        } else {
            ViewHelper.reset(holder.itemView);
        }

        // Each lambda captures the position from bind time, so handlers receive that value even if
        // the row has moved since.
        holder.setOnClickListener(R.id.smContentView, v -> onContentClick(scene, position, v));
        left.setOnClickListener(v -> onSetTopClick(swipeMenuLayout, scene, position, v));
        deleteView.setOnClickListener(v -> onDeleteClick(swipeMenuLayout, scene, position, v));
        holder.setOnClickListener(R.id.ll_scene_right, v -> onRightClick(scene, position, v));
    }

    final void onContentClick(UserSceneBean userScene, int position, View v) {
        itemClickListener.onContentClick(v, userScene, position);
    }

    /**
     * An open swipe menu is closed first, so the row is already collapsed when the listener
     * reacts.
     */
    final void onSetTopClick(SwipeMenuLayout layout, UserSceneBean userScene, int position, View v) {
        if(layout.isOpen()){
            layout.closeMenu();
        }
        itemClickListener.onSetTopClick(userScene, position);
    }

    final void onDeleteClick(SwipeMenuLayout layout, UserSceneBean userScene, int position, View v) {
        if(layout.isOpen()){
            layout.closeMenu();
        }
        itemClickListener.onDeleteClick(userScene, position);
    }

    private void onRightClick(UserSceneBean userScene, int position, View v) {
        itemClickListener.onRightClick(userScene, position);
    }

    public void setAnimationsEnabled(boolean enable) {
        animationsEnabled = enable;
    }

    /**
     * Lets callers rewind the animation tracking, for example to -1 after reloading the list so
     * the new rows slide in again.
     */
    public void setLastAnimatedPosition(int lastAnimatedPosition) {
        this.lastAnimatedPosition = lastAnimatedPosition;
    }

    /**
     * Starts the row 1.6 row heights below its place and moves it up to 0, so a row measured at
     * 100 px starts 160 px down. An unmeasured view has height 0 and shows no motion.
     */
    private Animator[] createTranslateAnimators(final View itemView) {
        ObjectAnimator move = ObjectAnimator.ofFloat(itemView, "translationY",
                itemView.getMeasuredHeight() * 1.6f, 0);
        return new Animator[]{move};
    }

    /**
     * Changes the record in place and redraws every row, and position must be a valid index into
     * mList.
     */
    public void updateRunStatus(int status, int position){
        mList.get(position).setRunStatus(status);
        notifyDataSetChanged();
    }

    public void updateTopSign(int topSign, int position){
        mList.get(position).setTopSign(topSign);
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is replaced through setListAll with a one-item list. Otherwise the
     * scene is inserted at position, which must lie between 0 and size inclusive, and later items
     * shift down.
     */
    public void insertScene(int position, UserSceneBean userScene){
        if (mList == null || mList.size() == 0) {
            List<UserSceneBean> list = new ArrayList<>();
            list.add(userScene);
            setListAll(list);
        } else {
            mList.add(position, userScene);
            notifyDataSetChanged();
        }
    }

    private ISceneItemClickListener itemClickListener;
    public interface ISceneItemClickListener<T> {
        void onContentClick(View view, UserSceneBean scene, int position);
        void onSetTopClick(UserSceneBean scene, int position);
        void onDeleteClick(UserSceneBean scene, int position);
        void onRightClick(UserSceneBean scene, int position);
    }

    public void setItemClickListener(ISceneItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    /**
     * Returns a view to an untransformed state: fully opaque, unscaled, unrotated and
     * untranslated, with the pivot at its center. It also clears the interpolator and start delay
     * on the view's ViewPropertyAnimator.
     */
    public static final class ViewHelper {
        public static void reset(View view) {
            ViewCompat.setAlpha(view, 1);
            ViewCompat.setScaleY(view, 1);
            ViewCompat.setScaleX(view, 1);
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setRotation(view, 0);
            ViewCompat.setRotationY(view, 0);
            ViewCompat.setRotationX(view, 0);
            ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
            ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
            ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
        }
    }
}
