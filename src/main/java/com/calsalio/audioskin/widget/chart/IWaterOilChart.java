/*
 * Draws water, oil or elasticity readings of type T onto a chart view, with optional string names.
 */
package com.calsalio.audioskin.widget.chart;

import lecho.lib.hellocharts.view.AbstractChartView;

public interface IWaterOilChart<ChatView extends AbstractChartView, T> {
	
	  void drawWater(ChatView chatView, T datas, String... names);

    void drawOil(ChatView chatView, T datas, String... names);

    void drawElasticity(ChatView chatView, T datas, String... names);
}
