/*
 * Pairs a float average with an int count.
 */
package com.calsalio.audioskin.widget.chart;

public class LineAvg  {
	
	public float average;
	public int   count;
					
	public LineAvg(float average, int count){
		this.average = average;
		this.count = count;
	}	
}
