/*
 * Lists a day's skin measurement records; each row shows the measurement clock time and skin type
 * summary, plus a grid of per-part values that opens on tap. Tapping a row title toggles that
 * record's expend flag and rebinds the whole list. bindRecord then flattens header titles and one
 * row of values per face part into a row-major string list and feeds it to a LinearGrideView
 * through the inner GrideSkinDataAdapter. The showElasticity flag, fixed at construction, decides
 * whether the grid has four or five columns; buildDetailRows, the column weights and the cell
 * coloring must all agree on that count.
 */
package com.calsalio.audioskin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.baseadapter.absListView.HelperAdapter;
import com.calsalio.audioskin.common.baseadapter.absListView.HelperHolder;
import com.calsalio.audioskin.mode.SkinRecordData;
import com.calsalio.audioskin.mode.SkinRecordItem;
import com.calsalio.audioskin.widget.LinearGrideView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SkinRecordGrideAdapter extends HelperRecyclerViewAdapter {

    /**
     * Stays false with the one-argument constructor, which gives the four-column layout.
     */
    private boolean showElasticity;

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindRecord(holder, position, (SkinRecordItem) item);
    }

    @Override
    protected void setListener(HelperRecyclerViewHolder holder, int position, Object item) {
        bindClickListener(holder, position, (SkinRecordItem) item);
    }

    public SkinRecordGrideAdapter(Context context) {
        super(context, R.layout.item_skin_record);
    }

    public SkinRecordGrideAdapter(Context context, boolean showElasticity) {
        super(context, R.layout.item_skin_record);
        this.showElasticity = showElasticity;
    }

    protected void bindRecord(HelperRecyclerViewHolder holder, int position, SkinRecordItem item) {
        // Converting with identical input and output patterns normalizes the stored time before
        // the clock part is taken from it on the next line.
        String recordTime = DateTime.convert(item.getMeasureTime(), "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
        String clockTime = DateTime.convert(recordTime, "yyyy-M-d HH:mm:ss", "HH:mm:ss");
        holder.setText(R.id.record_time, clockTime);
        holder.setText(R.id.record_msg, item.getSkinTypeDesc());
        LinearGrideView detailList = (LinearGrideView) holder.getView(R.id.linear_gride);
        ImageView arrow = (ImageView) holder.getView(R.id.record_arrow);
        View splitLine = holder.getView(R.id.item_split_view);
        arrow.setImageResource(R.drawable.icon_down_selector);
        // In both layouts the last column, which holds the skin type name, gets the largest
        // weight.
        detailList.setNumColumns(showElasticity ? 5 : 4);
        if (showElasticity) {
            detailList.setWeights(new float[]{0.175f, 0.175f, 0.175f, 0.175f, 0.3f});
        } else {
            detailList.setWeights(new float[]{0.23f, 0.23f, 0.23f, 0.3f});
        }
        detailList.setMultipleBg(new int[]{Color.WHITE, Color.parseColor("#f8f8f8")});
        // The grid adapter and its rows are built fresh on every bind, and only for expanded
        // records.
        if (item.isExpend()) {
            GrideSkinDataAdapter adapter = new GrideSkinDataAdapter(mContext);
            adapter.setListAll(buildDetailRows(item));
            detailList.setAdapter(adapter);
            splitLine.setVisibility(View.VISIBLE);
            detailList.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.icon_up_selector);
        } else {
            arrow.setImageResource(R.drawable.icon_down_selector);
            splitLine.setVisibility(View.GONE);
            detailList.setVisibility(View.GONE);
        }
    }

    protected void bindClickListener(HelperRecyclerViewHolder holder, int position, SkinRecordItem item) {
        holder.getView(R.id.record_title_rl).setOnClickListener(new OnLinearClickListener(item));
    }

    /**
     * Example without elasticity: the four remaining titles, then part 12 with water 45.67 and oil
     * 12.3 adds the nose label, "45.7%", "12.3%" and the type name, giving 8 cells, or two rows of
     * four.
     */
    private List<String> buildDetailRows(SkinRecordItem item) {
        List<String> rows = new ArrayList<>();
        String[] titles = mContext.getResources().getStringArray(R.array.skin_record_part_title);
        rows.addAll(new ArrayList<>(Arrays.asList(titles)));
        if (!showElasticity) {
            // Removing index 3 drops the fourth title, so the title array has to list elasticity
            // in that slot to match the value order added below.
            rows.remove(3);
        }
        List<SkinRecordData> mDestMeasures = item.getPartMeasureVOs();
        if (mDestMeasures != null && !mDestMeasures.isEmpty()) {
            // Sorts the record's own list in place, in ascending part code, so parts appear in
            // code order.
            Collections.sort(mDestMeasures, new Comparator<SkinRecordData>() {
                @Override
                public int compare(SkinRecordData lhs, SkinRecordData rhs) {
                    return lhs.getPart() > rhs.getPart() ? 1 : -1;
                }
            });
            if (!mDestMeasures.isEmpty()) {
                for (SkinRecordData data : mDestMeasures) {
                    // Codes 11 to 15 map to forehead, nose, left face, mandible and right face;
                    // any other code is labelled unknown but still fills a whole row, so the
                    // columns stay aligned.
                    switch (data.getPart()) {
                        case 11:
                            rows.add(mContext.getString(R.string.home_skin_data_part_forehead));
                            break;
                        case 12:
                            rows.add(mContext.getString(R.string.home_skin_data_part_nose));
                            break;
                        case 13:
                            rows.add(mContext.getString(R.string.home_skin_data_part_left_face));
                            break;
                        case 14:
                            rows.add(mContext.getString(R.string.home_skin_data_part_mandible));
                            break;
                        case 15:
                            rows.add(mContext.getString(R.string.home_skin_data_part_right_face));
                            break;
                        default:
                            rows.add(mContext.getString(R.string.un_kown));
                            break;
                    }
                    rows.add(String.format("%.1f", data.getWater()) + "%");
                    rows.add(String.format("%.1f", data.getOil()) + "%");
                    if (showElasticity) {
                        // Elasticity below 0.1, including 0, is shown as "--" instead of a number.
                        if (data.getElasticity() < 0.1) {
                            rows.add("--");
                        } else {
                            rows.add(String.format("%.1f", data.getElasticity()));
                        }
                    }
                    rows.add(data.getSkinTypeName());
                }
            }
        }
        return rows;
    }

    /**
     * Holds the record bound to this row; toggling its flag and rebinding the whole list is how a
     * row opens or closes.
     */
    private class OnLinearClickListener implements View.OnClickListener {

        private SkinRecordItem item;

        public OnLinearClickListener(SkinRecordItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.setExpend(!item.isExpend());
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static so it can read the outer adapter's showElasticity when choosing colors.
     */
    private class GrideSkinDataAdapter extends HelperAdapter<String> {

        public GrideSkinDataAdapter(Context context) {
            super(context, R.layout.item_gride_record_data);
        }

        @Override
        public void convert(HelperHolder holder, int position, String data) {
            holder.setText(R.id.gride_item_txt, data);
            // Must equal the column count set on the grid in bindRecord, or the colors land on the
            // wrong cells.
            int columnCount = showElasticity ? 5 : 4;
            // Header row and first column use the darker color
            if (position >= columnCount && position % columnCount != 0) {
                // Example with four columns: position 6 (row 1, column 2) gets 666666, while
                // positions 0 to 4 and 8 keep 333333.
                holder.setTextColor(R.id.gride_item_txt, context.getResources().getColor(R.color.color_666666));
            } else {
                holder.setTextColor(R.id.gride_item_txt, context.getResources().getColor(R.color.color_333333));
            }
        }
    }
}
