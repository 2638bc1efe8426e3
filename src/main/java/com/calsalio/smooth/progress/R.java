package com.calsalio.smooth.progress;

public final class R {
	public static final class attr{
		//smoothprogress
		public static final int mb_bg_color = 0x7f01023e;
		public static final int mb_fill_color = 0x7f01021a;
		public static final int mb_upper_color = 0x7f01023d;
		public static final int mb_percent = 0x7f010219;
		public static final int mb_shape = 0x7f01021d;
		public static final int mb_flat = 0x7f01021c;
		public static final int mb_background_color = 0x7f01021b;
		public static final int mb_sub_value = 0x7f01023c;
		//Circle
		public static final int mc_percent = 0x7f01021e;
		public static final int mc_stroke_width = 0x7f01021f;
		public static final int mc_start_color = 0x7f010220;
		public static final int mc_end_color = 0x7f010221;
		public static final int mc_default_color = 0x7f010222;
		//Indicator
		public static final int progress_indicator_color = 0x7f010224;
		public static final int progress_indicator_back_color = 0x7f010225;
		public static final int progress_indicator_circle_radius = 0x7f010226;
		public static final int progress_indicator_circle_color = 0x7f010227;
		public static final int progress_indicator_height = 0x7f010223;
		public static final int progress_indicator_text = 0x7f010228;
		public static final int progress_indicator_text_size = 0x7f010229;
		public static final int progress_indicator_text_color = 0x7f01022a;
		public static final int progress_start_text = 0x7f01022b;
		public static final int progress_start_text_size = 0x7f01022c;
		public static final int progress_start_text_color = 0x7f01022d;
		public static final int progress_end_text = 0x7f01022e;
		public static final int progress_end_text_size = 0x7f01022f;
		public static final int progress_end_text_color = 0x7f010230;
		public static final int progress_indicator_text_offset = 0x7f010231;
		//WithNumber
		public static final int progress_height = 0x7f010232;
		public static final int progress_color = 0x7f010233;
		public static final int progress_back_color = 0x7f010234;
		public static final int progress_text_size = 0x7f010235;
		public static final int progress_text_color = 0x7f010236;
		public static final int progress_sub_text = 0x7f010238;
		public static final int progress_sub_text_size = 0x7f010239;
		public static final int progress_sub_text_color = 0x7f01023a;
		public static final int progress_circle_radius = 0x7f010237;
		public static final int progress_style = 0x7f01023b;
	}

	public static final class id {
		public static final int horizontal = 0x7f10007a;
		public static final int round = 0x7f10009a;
		public static final int square = 0x7f1000aa;
		public static final int wave = 0x7f1000ab;
	}

	public static final class color {
		public static final int mpc_default_color = 0x7f0e0186;
		public static final int mpc_end_color = 0x7f0e0187;
		public static final int mpc_start_color = 0x7f0e0188;
	}

	public static final class string {
		public static final int app_name = 0x7f0a0018;
	}

	public static final class styleable {
		public static final int[] SmoothProgressBar = {
				0x7f010219, 0x7f01021a, 0x7f01021b, 0x7f01021c,
				0x7f01021d
		};
		public static final int SmoothProgressBar_mb_percent = 0;
		public static final int SmoothProgressBar_mb_fill_color = 1;
		public static final int SmoothProgressBar_mb_background_color = 2;
		public static final int SmoothProgressBar_mb_flat = 3;
		public static final int SmoothProgressBar_mb_shape = 4;

		public static final int[] SmoothProgressCircle = {
				0x7f01021e, 0x7f01021f, 0x7f010220, 0x7f010221,
				0x7f010222
		};
		public static final int SmoothProgressCircle_mc_percent = 0;
		public static final int SmoothProgressCircle_mc_stroke_width = 1;
		public static final int SmoothProgressCircle_mc_start_color = 2;
		public static final int SmoothProgressCircle_mc_end_color = 3;
		public static final int SmoothProgressCircle_mc_default_color = 4;

		public static final int[] SmoothProgressIndicator = {
				0x7f010223, 0x7f010224, 0x7f010225, 0x7f010226,
				0x7f010227, 0x7f010228, 0x7f010229, 0x7f01022a,
				0x7f01022b, 0x7f01022c, 0x7f01022d, 0x7f01022e,
				0x7f01022f, 0x7f010230, 0x7f010231
		};
		public static final int SmoothProgressIndicator_progress_indicator_height = 0;
		public static final int SmoothProgressIndicator_progress_indicator_color = 1;
		public static final int SmoothProgressIndicator_progress_indicator_back_color = 2;
		public static final int SmoothProgressIndicator_progress_indicator_circle_radius = 3;
		public static final int SmoothProgressIndicator_progress_indicator_circle_color = 4;
		public static final int SmoothProgressIndicator_progress_indicator_text = 5;
		public static final int SmoothProgressIndicator_progress_indicator_text_size = 6;
		public static final int SmoothProgressIndicator_progress_indicator_text_color = 7;
		public static final int SmoothProgressIndicator_progress_start_text = 8;
		public static final int SmoothProgressIndicator_progress_start_text_size = 9;
		public static final int SmoothProgressIndicator_progress_start_text_color = 10;
		public static final int SmoothProgressIndicator_progress_end_text = 11;
		public static final int SmoothProgressIndicator_progress_end_text_size = 12;
		public static final int SmoothProgressIndicator_progress_end_text_color = 13;
		public static final int SmoothProgressIndicator_progress_indicator_text_offset = 14;

		public static final int[] SmoothProgressWithNumber = {
				0x7f010232, 0x7f010233, 0x7f010234, 0x7f010235,
				0x7f010236, 0x7f010237, 0x7f010238, 0x7f010239,
				0x7f01023a, 0x7f01023b
		};
		public static final int SmoothProgressWithNumber_progress_sub_text_color = 8;
		public static final int SmoothProgressWithNumber_progress_style = 9;
		public static final int SmoothProgressWithNumber_progress_height = 0;
		public static final int SmoothProgressWithNumber_progress_color = 1;
		public static final int SmoothProgressWithNumber_progress_back_color = 2;
		public static final int SmoothProgressWithNumber_progress_text_size = 3;
		public static final int SmoothProgressWithNumber_progress_text_color = 4;
		public static final int SmoothProgressWithNumber_progress_sub_text = 6;
		public static final int SmoothProgressWithNumber_progress_sub_text_size = 7;
		public static final int SmoothProgressWithNumber_progress_circle_radius = 5;


		public static final int[] SmoothSubProgressBar = {
				0x7f01023c, 0x7f01023d, 
				0x7f01023e
			};
			public static final int SmoothSubProgressBar_mb_bg_color = 2;
			public static final int SmoothSubProgressBar_mb_upper_color = 1;
			public static final int SmoothSubProgressBar_mb_sub_value = 0;
	}
}
