package zenvafen.bluelightfilter.nightshift.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that fills its whole area with one color, then with the dim color over it. The alpha of
 * filterColor sets how strongly the content underneath is tinted, that of dimColor how much darker.
 */
public class FilterView extends View {
	private int filterColor;
	private int dimColor;

	public FilterView(Context context) {
		super(context);
		init();
	}

	public FilterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	public void setDimColor(int dimColor) {
		this.dimColor = dimColor;
		invalidate();
	}

	public void setFilterColor(int filterColor) {
		this.filterColor = filterColor;
		// Invalidate so onDraw repaints with the new color.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(filterColor);
		canvas.drawColor(dimColor);
	}
}
