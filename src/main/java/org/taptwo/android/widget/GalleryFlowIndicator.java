/*
 * A Gallery that also serves as a FlowIndicator for a ViewFlow. It keeps the attached flow and
 * asks for a redraw when the flow is set or switches position. Scroll reports are passed to the
 * inherited scroll-change hook, and drawing is left to Gallery.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * 描述：图片泡泡指示
 */
public class GalleryFlowIndicator extends Gallery implements FlowIndicator {
	private ViewFlow viewFlow;

    public GalleryFlowIndicator(Context context) {
        super(context);
    }
    public GalleryFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    /**
	 * 所管理控制的ViewFlow。 {@inheritDoc}
	 * 
	 * @see org.taptwo.android.widget.FlowIndicator#setViewFlow(org.taptwo.android.widget.ViewFlow)
	 */
	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// A redraw makes the indicator show the newly attached flow.
		invalidate();
	}

	/* (non-Javadoc)
	 * @see org.taptwo.android.widget.FlowIndicator#onSwitched(android.view.View, int)
	 */
	@Override
	public void onSwitched(View view, int position) {	
		invalidate();
	}
	
	/* (non-Javadoc)
	 * @see org.taptwo.android.widget.FlowIndicator#onScrolled(int, int, int, int)
	 */
	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// Passes the offsets to the inherited hook in the same order: new x, new y, old x, old y.
		super.onScrollChanged(h, v, oldh, oldv);
	}
	
}
