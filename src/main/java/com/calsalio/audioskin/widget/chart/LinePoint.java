/*
 * Holds one chart point: a text label, a float value and a note that the two-argument constructor
 * leaves null.
 */
package com.calsalio.audioskin.widget.chart;

public class LinePoint{

	public String label;
	public String note;
	public float  value;
	
	public LinePoint(String label, float value){
		this.label = label;
		this.value = value;
	}
	
	public LinePoint(String label,float value,String note){
		this.label = label;
		this.value = value;
		this.note=note;
	}
	
}
