package se.calrivel.widget;

public final class R {
	public static final class attr {
		public static final int backgroundView = 0x7f040039;
		public static final int scrollFactor = 0x7f040154;
	}
	public static final class styleable {
		public static final int[] ParallaxScrollView = { 0x7f040039,0x7f040154 };
		public static final int ParallaxScrollView_backgroundView = 0;
		public static final int ParallaxScrollView_scrollFactor = 1;
	};
}
