/*
 * Lists Ringtone items, each with a check box and a play button. The row at selectedPosition is
 * checked and shows its play button, and all other rows hide it. setSelectedPosition moves the
 * mark and redraws every row. The play button toggles the bound ringtone between playing and
 * stopped and swaps its icon to match.
 */
package com.calsalio.hisap.adapter.menu;

import android.content.Context;
import android.media.Ringtone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calsalio.hisap.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class SoundListAdapter extends HelperRecyclerViewAdapter {
    /**
     * Defaults to 0, so the first ringtone is checked at the start.
     */
    private int selectedPosition = 0;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindSoundItem(viewHolder, position, (Ringtone) item);
    }

    public SoundListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    protected void bindSoundItem(HelperRecyclerViewHolder viewHolder, int position,
                                 final Ringtone ringtone) {
        CheckBox checkBox = viewHolder.getView(R.id.item_sound_check);
        final ImageView imageView = viewHolder.getView(R.id.item_sound_play);

        // Compares the holder's own position, not the position argument, against the selection.
        if (viewHolder.getPosition() == selectedPosition) {
            checkBox.setChecked(true);
            imageView.setVisibility(View.VISIBLE);
        } else {
            checkBox.setChecked(false);
            imageView.setVisibility(View.GONE);
        }

        viewHolder.setText(R.id.item_sound_tv, ringtone.getTitle(mContext));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playing state is read from the ringtone at click time. A playing ringtone
                // switches the icon to the play image and stops, and otherwise the icon shows the
                // pause image and playback starts.
                if (ringtone.isPlaying()) {
                    imageView.setImageResource(R.mipmap.sound_play);
                    ringtone.stop();
                } else {
                    imageView.setImageResource(R.mipmap.sound_pause);
                    ringtone.play();
                }

            }
        });

    }
}
