// Stand-in for MPAndroidChart's Chart (not served by Maven Central): a View that keeps its data, axes, legend,
// marker and selection, selects the value under a tap and calls its selection listener. It draws nothing.
// Touch points map to x values as if the view spanned from half a step before the first entry's x to half a
// step after the last's.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private T data;
    private Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private IMarker marker;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Drops the data and the selection. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** Nothing is laid out from the data here, so this only asks for a redraw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    // Drawing options: nothing is drawn here, so they have no effect.
    public void setNoDataText(String text) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setExtraTopOffset(float offset) {
    }

    /** The nearest value to the touched x (see the header), or null without data. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null) {
            return null;
        }
        float min = data.getXMin() - 0.5f;
        float max = data.getXMax() + 0.5f;
        float xValue = getWidth() > 0 ? min + x / getWidth() * (max - min) : min;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getValues()) {
                float distance = Math.abs(e.getX() - xValue);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    /** Selects the value (null clears the selection) without calling the listener, like the real one. */
    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || data == null ? null : data.getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        if (e != null && marker != null) {
            marker.refreshContent(e, h);
        }
        if (callListener && selectionListener != null) {
            if (e == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, h);
            }
        }
        invalidate();
    }

    /** A tap selects the value under it, or clears the selection when that value is already selected. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h != null && h.equalTo(highlighted)) {
                h = null;
            }
            highlightValue(h, true);
            performClick();
        }
        return true;
    }
}
