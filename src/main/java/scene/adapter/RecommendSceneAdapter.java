/*
 * Shows system scene templates as cards in a RecyclerView, each with a cover image, name, heat
 * value, required devices and an optional animated preview. A full bind goes through bindHolder,
 * while a bind with a non-empty payload only refreshes the devices text, so notifyItemChanged with
 * any payload updates just that field. When a scene has an animation URL, bind loads it through a
 * Fresco controller, and the play button starts the animation decoded for that row. The cover
 * stays hidden while the animation plays, until its duration elapses. Card taps, long presses and
 * the add button are forwarded to the listener from setItemClickListener, which must be set before
 * any tap.
 */
package scene.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.calsalio.hisap.R;

import java.util.ArrayList;
import java.util.List;

import scene.model.SystemSceneBean;

public class RecommendSceneAdapter extends RecyclerView.Adapter<RecommendSceneAdapter.RecommendSceneViewHolder> {
    /**
     * Used to inflate the item layout in onCreateViewHolder.
     */
    private Context context;
    /**
     * Stays null until a list is supplied, and getItemCount reports zero rows while it is null.
     * The two-argument constructor keeps the caller's own list, so replaceScenes and removeScene
     * then change that same list.
     */
    private List<SystemSceneBean> scenes;
    /**
     * This field is shared by all rows. It holds the drawable from whichever row's animation
     * finished loading last. startPreview plays the drawable of its own row instead.
     */
    private AbstractAnimatedDrawable animatedDrawable;

    public RecommendSceneAdapter(Context context) {
        this.context = context;
    }

    public RecommendSceneAdapter(Context context, List<SystemSceneBean> scenes) {
        this.context = context;
        this.scenes = scenes;
    }

    /**
     * The current list is cleared and refilled rather than replaced, so a list obtained earlier
     * from getScenes keeps showing the current items.
     */
    public void replaceScenes(List<SystemSceneBean> sceneList){
        if(scenes == null){
            scenes = new ArrayList<>();
        }
        scenes.clear();
        scenes.addAll(sceneList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it appear only after a
     * notify call.
     */
    public List<SystemSceneBean> getScenes() {
        return scenes;
    }

    /**
     * Returns whether a matching item was found, using the list's equals-based remove. The whole
     * list is redrawn whenever the argument is non-null, even if nothing was removed.
     */
    public boolean removeScene(SystemSceneBean sceneBean){
        boolean result = false;
        if(sceneBean != null){
            result = scenes.remove(sceneBean);
            notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public RecommendSceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_scene, parent, false);
        return new RecommendSceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendSceneViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecommendSceneViewHolder holder, int position, List<Object> payloads) {
        bindHolderPartial(holder, position, payloads);
    }

    public void bindHolder(RecommendSceneViewHolder holder, int position){
        SystemSceneBean scene = scenes.get(position);
        // The tag stores the position from the last full bind for code that reads itemView.
        holder.itemView.setTag(position);
        holder.bind(scene, position);
    }

    public void bindHolderPartial(RecommendSceneViewHolder holder, int position, List<Object> payload){
        // Only an empty payload triggers a full rebind, and any non-empty payload, whatever it
        // holds, refreshes only the required-devices text.
        if(payload.isEmpty()){
            bindHolder(holder, position);
        }else{
            SystemSceneBean scene = scenes.get(position);
            holder.deviceText.setText(scene.getNeedDevices());
        }
    }

    @Override
    public int getItemCount() {
        return scenes == null ? 0 : scenes.size();
    }

    private ISceneItemClickListener itemClickListener;
    public interface ISceneItemClickListener {
        void onItemClick(View view, SystemSceneBean scene, int position);
        boolean onItemLongClick(View view, SystemSceneBean scene, int position);
        void onAddClick(View view, SystemSceneBean scene, int position);
    }

    public void setItemClickListener(ISceneItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    /**
     * Looks up the row's views once per inflated layout, so each later bind reuses them when the
     * row is recycled.
     */
    public class RecommendSceneViewHolder extends RecyclerView.ViewHolder {

        private CardView cardContainer;
        private SimpleDraweeView sceneSkin;
        private SimpleDraweeView animationView;
        private ImageView playButton;
        private TextView nameText;
        private TextView heatText;
        private TextView deviceText;
        private LinearLayout startLayout;

        public RecommendSceneViewHolder(View itemView) {
            super(itemView);
            cardContainer = (CardView) itemView.findViewById(R.id.card_container);
            sceneSkin = (SimpleDraweeView) itemView.findViewById(R.id.sdv_scene_skin);
            animationView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_scene_animation);
            playButton = (ImageView) itemView.findViewById(R.id.iv_preview_play);
            nameText = (TextView) itemView.findViewById(R.id.tv_scene_name);
            heatText = (TextView) itemView.findViewById(R.id.tv_heat_value);
            deviceText = (TextView) itemView.findViewById(R.id.tv_device);
            startLayout = (LinearLayout) itemView.findViewById(R.id.ll_start);
        }

        public void bind(final SystemSceneBean scene, int position){
            // A null scene leaves the row's previous content and listeners in place.
            if (scene != null) {
                sceneSkin.setImageURI(Uri.parse("" + scene.getPictureUrl()));
                sceneSkin.setVisibility(View.VISIBLE);
                // Without an animation URL the play button is hidden, so there is nothing to
                // start.
                if (!TextUtils.isEmpty(scene.getAnimationUrl())) {
                    playButton.setVisibility(View.VISIBLE);
                    final BaseControllerListener listener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                            // Fresco passes an Animatable for animated formats. It is kept in
                            // the shared field.
                            storeAnimatable(id, (ImageInfo) imageInfo, anim);
                        }

                        public void storeAnimatable(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            RecommendSceneAdapter.this.animatedDrawable = (AbstractAnimatedDrawable) anim;
                        }
                    };
                    // No auto-play is set on the controller, so the animation loads paused and
                    // waits for startPreview to start it.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(scene.getAnimationUrl()))
                            .setControllerListener(listener)
                            .build();
                    animationView.setController(controller);
                    playButton.setOnClickListener(v -> startPreview(v));
                } else {
                    playButton.setVisibility(View.GONE);
                }
                nameText.setText(scene.getSceneName());
                heatText.setText("" + scene.getHeatRate());
                deviceText.setText(scene.getNeedDevices());
                this.startLayout.setOnClickListener(v -> handleAdd(scene, position, v));
                cardContainer.setOnClickListener(v -> handleItemClick(scene, position, v));
                cardContainer.setOnLongClickListener(v -> handleLongClick(scene, position, v));
            }
        }

        /**
         * Reads the Animatable from this row's own controller. It returns null when nothing has
         * loaded yet, when the loaded image is not animated, or when the controller is of another
         * type.
         */
        private AbstractAnimatedDrawable rowDrawable(){
            Object controller = animationView.getController();
            if(controller instanceof AbstractDraweeController){
                Animatable anim = ((AbstractDraweeController) controller).getAnimatable();
                if(anim instanceof AbstractAnimatedDrawable){
                    return (AbstractAnimatedDrawable) anim;
                }
            }
            return null;
        }

        final void startPreview(View v){
            // A tap before the animation finishes loading does nothing, because rowDrawable
            // returns null then.
            AbstractAnimatedDrawable animatedDrawable = rowDrawable();
            if(animatedDrawable != null){
                sceneSkin.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.GONE);
                animatedDrawable.start();
                // Example: an animation lasting 3000 ms schedules stopPreview 3000 ms later. A
                // duration of 0 or less schedules nothing, so the animation keeps running with the
                // cover hidden.
                int duration = animatedDrawable.getDuration();
                if(duration > 0){
                    animationView.postDelayed(() -> stopPreview(), duration);
                }
            }
        }

        /**
         * Looks the drawable up again instead of reusing the one from startPreview, so the delayed
         * call acts on whatever controller the row holds when it runs. It then restores the cover
         * and the play button.
         */
        final void stopPreview(){
            AbstractAnimatedDrawable animatedDrawable = rowDrawable();
            if(playButton != null && animatedDrawable != null){
                sceneSkin.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                animatedDrawable.stop();
            }
        }

        /**
         * Only an added status of 0 reports an add, and any other status ignores the tap.
         */
        final void handleAdd(SystemSceneBean scene, int position, View v){
            if(scene.getAddedStatus() == 0){
                itemClickListener.onAddClick(cardContainer, scene, position);
            }
        }

        /**
         * The listener receives the card view, not the clicked view v.
         */
        final void handleItemClick(SystemSceneBean scene, int position, View v){
            itemClickListener.onItemClick(cardContainer, scene, position);
        }

        /**
         * Always returns true, which consumes the long press whatever the listener returns, so no
         * ordinary click follows it.
         */
        final boolean handleLongClick(SystemSceneBean scene, int position, View v){
            itemClickListener.onItemLongClick(cardContainer, scene, position);
            return true;
        }
    }
}
