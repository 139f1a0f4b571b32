/*
 * Animates group expansion through the adapter and group collapse through the list. Expanding
 * marks the group on the adapter, which animates each child view as it is bound and clears the
 * mark at the last child. Collapsing first animates the visible child rows and closes the group
 * only after the same duration, then drops the animations.
 */
package com.telvonor.whatsapp.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups open and close with an animation: the rows of an expanding
 * group slide down into place, and those of a collapsing group slide up and fade before the group
 * closes. Its adapter must be an AnimatedChildAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * In milliseconds; the collapse delay uses the same value, so the group closes just as its
     * rows finish.
     */
    private static final long ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Combines a fade with a slide of one own height: in goes from -1 to 0 and from transparent to
     * opaque, out the reverse. Only the out animation keeps its final frame.
     */
    private static Animation slide(boolean in) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, in ? -1f : 0f, Animation.RELATIVE_TO_SELF, in ? 0f : -1f));
        set.setDuration(ANIMATION_DURATION);
        set.setFillAfter(!in);
        return set;
    }

    /**
     * The adapter must be an AnimatedChildAdapter, or the cast throws ClassCastException.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        // The rows are made when the list lays itself out again, and the adapter animates them then.
        ((AnimatedChildAdapter) getExpandableListAdapter()).expandingGroup = groupPosition;
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(final int groupPosition) {
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Only rows on screen exist as views; view i is at flat position first visible + i,
            // turned into a packed position to test its type and group.
            long position = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(position) == groupPosition) {
                getChildAt(i).startAnimation(slide(false));
                rows.add(getChildAt(i));
            }
        }
        // The rows stay hidden once their animation ends, until the group closes.
        return postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing after the collapse lets the recycled views show again, because the kept
                // final frame would leave them invisible.
                collapseGroup(groupPosition);
                for (View row : rows) {
                    row.clearAnimation();
                }
            }
        }, ANIMATION_DURATION);
    }

    /**
     * Adapter whose children are given through getActualChildrenCount and getActualChildView, so
     * the list can animate them.
     */
    public abstract static class AnimatedChildAdapter extends BaseExpandableListAdapter {

        /**
         * -1 means no group is expanding; the enclosing list writes this private field directly,
         * which nesting allows.
         */
        private int expandingGroup = -1;

        public abstract int getActualChildrenCount(int groupPosition);

        public abstract View getActualChildView(int groupPosition, int childPosition, boolean isLastChild,
                                                View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getActualChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getActualChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Each child bound for the marked group slides in; the mark clears at the last child,
            // so later rebinds, such as on scroll, do not animate again.
            if (groupPosition == expandingGroup) {
                view.startAnimation(slide(true));
                if (isLastChild) {
                    expandingGroup = -1;
                }
            }
            return view;
        }
    }
}
