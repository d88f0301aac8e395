// Stand-in for MPAndroidChart's ChartData (not served by Maven Central): the data sets of a chart and their
// x range (recomputed by notifyDataChanged).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final List<T> dataSets;
    private float xMin;
    private float xMax;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
        notifyDataChanged();
    }

    /** Recomputes the x range after entries were changed. */
    public void notifyDataChanged() {
        boolean any = false;
        float min = 0f;
        float max = 0f;
        for (T set : dataSets) {
            for (Entry e : set.getValues()) {
                if (!any || e.getX() < min) {
                    min = e.getX();
                }
                if (!any || e.getX() > max) {
                    max = e.getX();
                }
                any = true;
            }
        }
        xMin = min;
        xMax = max;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Null when the index is out of range. */
    public T getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** All entries of all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The data set holding this entry, or null. */
    public T getDataSetForEntry(Entry e) {
        for (T set : dataSets) {
            if (set.getValues().contains(e)) {
                return set;
            }
        }
        return null;
    }

    /** The entry of the highlight's data set at the highlight's x, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        T set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (Entry e : set.getValues()) {
            if (e.getX() == h.getX()) {
                return e;
            }
        }
        return null;
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) {
            set.setDrawValues(enabled);
        }
    }
}
