/*
 * Builds a FAQ screen as an expandable list in which each question title is a group and its answer
 * is the single child row beneath it. onCreateView reads two parallel string arrays from
 * resources, pairs them by index into FaqGroup objects, and hands that list to FaqAdapter. It then
 * installs a group click listener that drives animated expand and collapse. The adapter serves
 * every row from that one list and recycles row views through small holder objects kept in each
 * view's tag.
 */
package com.telvonor.whatsapp.status;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.whatsapp.statuses.R;

/**
 * Fragment for showing Frequently Asked Questions
 */
public class FaqFragment extends Fragment {
    private AnimatedExpandableListView listView;
    private FaqAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__faqs, container, false);
        listView = view.findViewById(R.id.listview__expandable_faq);
        List<FaqGroup> groups = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.faq_titles);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        // Titles and answers are paired by index, so the answers array needs at least as many
        // entries as titles; for example, titles[2] is shown above answers[2].
        for (int i = 0; i < titles.length; ++i) {
            FaqGroup group = new FaqGroup();
            group.title = titles[i];
            FaqAnswer answer = new FaqAnswer();
            answer.answer = answers[i];
            // Each group gets exactly one answer, so every group expands to a single child row.
            group.answers.add(answer);
            groups.add(group);
        }
        // Set the adapter
        adapter = new FaqAdapter(getActivity());
        // The adapter's count and lookup methods read groups directly, so the list has to be set
        // before the list view asks for rows.
        adapter.setGroups(groups);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Expansion state is read from the list view itself, so a tap on an open group
                // collapses it and a tap on a closed group expands it, both animated.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the list view's own non-animated expand or
                // collapse does not also run.
                return true;
            }
        });
        return view;
    }

    /**
     * Animated adapter for expandable list view
     */
    private class FaqAdapter extends AnimatedExpandableListView.AnimatedChildAdapter {
        private LayoutInflater inflater;

        /**
         * Read by every count and lookup method; it stays null until setGroups is called.
         */
        private List<FaqGroup> groups;

        public FaqAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getActualChildrenCount(int i) {
            // Child count for group i, taken from its answer list; for the groups built in
            // onCreateView this is 1.
            return groups.get(i).answers.size();
        }

        @Override
        public View getActualChildView(int i, final int j, boolean b, View view,
                                       ViewGroup viewGroup) {
            ChildViewHolder holder;
            FaqAnswer item = getChildItem(i, j);
            // A null view means there is nothing to recycle, so a row is inflated and its TextView
            // is cached in a holder stored in the tag; a recycled view reuses that holder and only
            // gets new text.
            if (view == null) {
                holder = new ChildViewHolder();
                view = inflater.inflate(R.layout.item__fragment_faqs__item, viewGroup, false);
                holder.titleView = view.findViewById(R.id.textTitle);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }

            holder.titleView.setText(item.answer);

            return view;
        }

        public void setGroups(List<FaqGroup> groups) {
            this.groups = groups;
        }

        @Override
        public Object getChild(int i, int j) {
            return getChildItem(i, j);
        }

        @Override
        public long getChildId(int i, int j) {
            // The child position serves as the id, and hasStableIds reports true; the group list
            // is not changed after setup, so a position keeps pointing at the same answer.
            return j;
        }

        @Override
        public Object getGroup(int i) {
            return getGroupItem(i);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public View getGroupView(int i, boolean isExpanded, View view,
                                 ViewGroup viewGroup) {
            GroupViewHolder holder;
            FaqGroup item = getGroupItem(i);
            if (view == null) {
                holder = new GroupViewHolder();
                view = inflater.inflate(R.layout.item__fragment_faqs__group, viewGroup, false);
                holder.titleView = view.findViewById(R.id.textTitle);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            holder.titleView.setText(item.title);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        public FaqAnswer getChildItem(int i, int j) {
            return groups.get(i).answers.get(j);
        }

        public FaqGroup getGroupItem(int i) {
            return groups.get(i);
        }
    }

    private static class GroupViewHolder {
        TextView titleView;
    }

    private static class ChildViewHolder {
        TextView titleView;
    }

    private static class FaqAnswer {
        String answer;
    }

    private static class FaqGroup {
        String title;
        List<FaqAnswer> answers = new ArrayList<>();
    }
}
