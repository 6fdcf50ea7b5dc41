/*
 * Feeds the eye chooser grid one image cell per entry in a fixed table of nine drawables. The cell
 * whose position equals selectedIndex gets a highlight background. Moving the highlight takes
 * setting selectedIndex and then calling notifyDataSetChanged.
 */
package com.pelrozo.supernatural;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class EyeChooserAdapter extends BaseAdapter {
    private static final Integer[] eyeDrawables = {
        Integer.valueOf(R.drawable.eye_1), 
        Integer.valueOf(R.drawable.eye_2), 
        Integer.valueOf(R.drawable.eye_3), 
        Integer.valueOf(R.drawable.eye_4), 
        Integer.valueOf(R.drawable.eye_5), 
        Integer.valueOf(R.drawable.eye_6), 
        Integer.valueOf(R.drawable.eye_7), 
        Integer.valueOf(R.drawable.eye_8), 
        Integer.valueOf(R.drawable.eye_9)};
    private LayoutInflater inflater;
    /**
     * Position of the highlighted cell. It defaults to 0 and is not range-checked, so a value
     * outside 0..8 highlights no cell.
     */
    public int selectedIndex;

    public EyeChooserAdapter(Context paramContext) {
        this.inflater = ((LayoutInflater)paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public final int getCount() {
        return eyeDrawables.length;
    }

    /**
     * No item objects or stable ids are provided; the click listener works from the position
     * alone.
     */
    public final Object getItem(int paramInt) {
        return null;
    }

    public final long getItemId(int paramInt) {
        return 0L;
    }

    /**
     * A recycled convertView is reused, so both the image and the background are set on every
     * call; otherwise a reused cell would keep its old highlight.
     */
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        View localView = paramView;
        if (localView == null) {
            localView = this.inflater.inflate(R.layout.eye_chooser_list_item, null);
        }
        ((ImageView)localView.findViewById(R.id.eyeListItem)).setImageResource(eyeDrawables[paramInt].intValue());
        if (paramInt == this.selectedIndex)
            localView.setBackgroundResource(R.drawable.eye_chooser_item_selected_background_selected);
        else
            localView.setBackgroundColor(Color.TRANSPARENT);
        return localView;
    }
}
