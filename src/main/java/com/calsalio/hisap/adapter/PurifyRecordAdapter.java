/*
 * Lists purify records, where each row shows a date split across two text views and a status image
 * chosen by air quality. The records list is kept by reference, so callers change it and then
 * notify the adapter. A null list counts as zero rows. HistoryHolder looks up the three views
 * once, and every bind reuses them.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.calsalio.hisap.model.PurifyRecordModel;
import com.calsalio.hisap.utils.TimeUtils;

import java.util.ArrayList;

public class PurifyRecordAdapter extends RecyclerView.Adapter<PurifyRecordAdapter.HistoryHolder> {

	private LayoutInflater inflater;
	private ArrayList<PurifyRecordModel> records;

	public PurifyRecordAdapter(LayoutInflater inflater, ArrayList<PurifyRecordModel> records, Context context) {
		super();
		this.inflater = inflater;
		// The list is stored without a copy, so later changes the caller makes to it show up on
		// the next bind.
		this.records = records;
	}

	@Override
	public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(HistoryHolder holder, int position) {
		bindHolder(holder, position);

	}

	/**
	 * The second argument carries the view type rather than a position, and one layout serves
	 * every row.
	 */
	public HistoryHolder createHolder(ViewGroup parent, int position) {
		return new HistoryHolder(inflater.inflate(R.layout.item_purify_record, null));
	}

	public void bindHolder(HistoryHolder holder, int position) {

		// Binding only happens for positions below getItemCount, so records is non-null here.
		PurifyRecordModel history = records.get(position);
		// When splitDateTime returns null the two date fields are cleared.
		String[] dateTimes = TimeUtils.splitDateTime(history.getDateTime());
		if (dateTimes != null) {
			// Index 0 fills the year-month view and index 1 fills the day-hour view.
			holder.yearMonthView.setText(dateTimes[0]);
			holder.dayHourView.setText(dateTimes[1]);
		} else {
			holder.yearMonthView.setText("");
			holder.dayHourView.setText("");
		}

		// Quality 1 selects status_nice and 2 selects status_normal. Any other value, for example
		// 0 or 3, selects status_bad.
		if (history.getAirQuality() == 1) {
			holder.statusView.setBackgroundResource(R.drawable.status_nice);
		} else if (history.getAirQuality() == 2) {
			holder.statusView.setBackgroundResource(R.drawable.status_normal);
		} else {
			holder.statusView.setBackgroundResource(R.drawable.status_bad);
		}
	}

	@Override
	public int getItemCount() {

		return records == null ? 0 : records.size();
	}

	/**
	 * Caches the two date views and the status image so each bind avoids a findViewById lookup.
	 */
	class HistoryHolder extends RecyclerView.ViewHolder {
		final TextView yearMonthView;
		final TextView dayHourView;
		final ImageView statusView;

		public HistoryHolder(View itemView) {
			super(itemView);
			this.yearMonthView = (TextView) itemView.findViewById(R.id.tv_yearmonth);
			this.dayHourView = (TextView) itemView.findViewById(R.id.tv_dayhour);
			this.statusView = (ImageView) itemView.findViewById(R.id.iv_item_status);
		}

	}

}
