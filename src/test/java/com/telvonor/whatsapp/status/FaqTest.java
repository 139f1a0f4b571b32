/*
 * Opens the FAQ page, pager item 2, of MainActivity and checks three things: the expandable list
 * has one group per entry in faq_titles, a click on a group shows its answer as the next row with
 * an animation, and a second click collapses the group only after its animation has run.
 */
package com.telvonor.whatsapp.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.whatsapp.statuses.R;

import java.time.Duration;

public class FaqTest extends AppTest {

    @Test
    public void eachQuestionOpensToItsAnswerAndClosesAgainWithAnAnimation() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewpager__activity_main__pager)).setCurrentItem(2);
        // 500 ms of looper time lets the page switch and its first layout finish before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AnimatedExpandableListView list = activity.findViewById(R.id.listview__expandable_faq);
        String[] titles = activity.getResources().getStringArray(R.array.faq_titles);
        String[] answers = activity.getResources().getStringArray(R.array.faq_answers);
        assertEquals(titles.length, list.getExpandableListAdapter().getGroupCount());
        assertEquals(titles[1], ((TextView) list.getChildAt(1)).getText().toString());

        // A click at position 1 with id 1 toggles group 1. The list is then measured and laid out
        // by hand at its current size so the answer row exists as child 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(list.isGroupExpanded(1));
        assertEquals(answers[1], ((TextView) list.getChildAt(2)).getText().toString());
        assertNotNull(list.getChildAt(2).getAnimation());
        idle();

        // The second click only starts the collapse animation. The group counts as expanded until
        // 300 ms of looper time have passed.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNotNull(list.getChildAt(2).getAnimation());
        assertTrue(list.isGroupExpanded(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(list.isGroupExpanded(1));
    }
}
