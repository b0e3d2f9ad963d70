/*
 * Shows one profile's dial plans in a reorderable drag list and reports reorders and deletions to
 * the host activity through DialPlanChangeListener. A long press on a row puts the adapter into
 * selection mode. The adapter then calls back here to disable dragging, create selectedDialPlans
 * and swap the add menu item for delete and done. Each toggled row is added to or removed from
 * that list. Delete hands the list to the host, and clearing the selection ends edit mode, which
 * nulls the list and restores the menu. Taps outside selection mode, and the add item, open
 * DialPlanDetailActivity with request code 100 through the host activity.
 */
package com.sb.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brotecs.phoring.R;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;
import com.sb.sdk.profilemanager.DialPlan;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class DialPlanListFragment extends Fragment {

    /**
     * Wrapper Interface which acts as a messenger for changes made in this
     * fragment to it parent activity.
     */
    public interface DialPlanChangeListener {
        /**
         * Receives the full list after a drag; notifyDialPlansChanged passes dialPlans itself, not
         * a copy.
         */
        void onDialPlansChanged(ArrayList<DialPlan> score);
        void onDialPlansDeleted(ArrayList<DialPlan> dialPlans);
    }

    private Menu optionsMenu;

    /**
     * Stays -1 unless onCreate finds a "profileId" argument. It is copied into each new DialPlan
     * created by openNewDialPlan.
     */
    private int profileId = -1;
    /**
     * The same list object is given to the adapter, and it is the list that onItemDragEnded
     * reports to the host. Null when the fragment has no arguments.
     */
    private ArrayList<DialPlan> dialPlans;
    /**
     * Null outside edit mode. enterEditMode creates it, exitEditMode nulls it, and the delete menu
     * item checks for null before using it.
     */
    private ArrayList<DialPlan> selectedDialPlans;

    private DialPlanChangeListener changeListener;

    private DragListView dragListView;

    public DialPlanListFragment() {

    }

    /**
     * The list is cleared before adapter.clearSelection() runs. That call fires onEditModeExited,
     * which sets selectedDialPlans to null, so reversing the order would call clear() on null.
     */
    private void clearDialPlanSelection() {
        selectedDialPlans.clear();
        DialPlanAdapter adapter = (DialPlanAdapter) dragListView.getAdapter();

        if(adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Restores dragging and shows only the add item. Dropping the list reference means later
     * checks treat the fragment as out of edit mode.
     */
    private void exitEditMode() {
        dragListView.setDragEnabled(true);
        selectedDialPlans = null;
        setMenuItemVisibility(new int[] {R.id.menu_item_add_dial_plan, R.id.menu_item_delete, R.id.menu_item_done},
                                new String [] {"show", "hide", "hide"});
    }

    /**
     * Null and empty are handled alike: the list view is hidden and nothing else is shown or
     * hidden here.
     */
    private void updateEmptyView() {

        if(dialPlans == null || dialPlans.size() == 0) {
            dragListView.setVisibility(View.GONE);
        }

        else {
            dragListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The new DialPlan carries only the profile id. Because getActivity().startActivityForResult
     * is used, the result with code 100 goes to the host activity's onActivityResult, not to this
     * fragment.
     */
    private void openNewDialPlan() {
        Intent dialPlanDetailsIntent = new Intent(getActivity(), DialPlanDetailActivity.class);
        dialPlanDetailsIntent.putExtra("new_dial_plan", true);

        DialPlan godirectDialPlan = new DialPlan();
        godirectDialPlan.setProfileId(profileId);
        dialPlanDetailsIntent.putExtra("dialplan_details_info", godirectDialPlan);
        dialPlanDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivityForResult(dialPlanDetailsIntent, 100);
    }

    private void setupDialPlanList() {

        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // canDrag false is passed to each DialPlanViewHolder as its drag flag, and img_drag_handle
        // is passed as the handle view. Long presses are handled by onItemLongClicked, which
        // starts selection.
        DialPlanAdapter dialPlanAdapter = new DialPlanAdapter(dialPlans, R.layout.list_row_dial_plan, R.id.img_drag_handle, false);
        // Maps adapter selection events onto this fragment's edit mode, selected list and detail
        // screen.
        dialPlanAdapter.setSelectionListener(new DialPlanSelectionListener() {
            @Override
            public void onEditModeEntered() {
                enterEditMode();
            }

            @Override
            public void onEditModeExited() {
                exitEditMode();
            }

            @Override
            public void onDialPlanChecked(DialPlan dialPlan, boolean checked) {
                setDialPlanChecked(dialPlan, checked);
            }

            @Override
            public void onDialPlanSelected(DialPlan dialPlan) {
                openDialPlanDetails(dialPlan);
            }
        });

        dragListView.setAdapter(dialPlanAdapter, true);

        dragListView.setCanDragHorizontally(false);

        updateEmptyView();
    }

    /**
     * Dragging is turned off so rows cannot move while being checked. The menu shows delete and
     * done in place of add.
     */
    private void enterEditMode() {
        dragListView.setDragEnabled(false);
        selectedDialPlans = new ArrayList<>();
        setMenuItemVisibility(new int [] {R.id.menu_item_add_dial_plan, R.id.menu_item_delete, R.id.menu_item_done},
                                new String []{"hide", "show", "show"});
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement DialPlanChangeListener, otherwise attaching throws. The
        // listener is cleared again in onDetach.
        if(context instanceof DialPlanChangeListener)
            changeListener = (DialPlanChangeListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, profileId stays -1 and dialPlans stays null, which updateEmptyView
        // treats as an empty list.
        if(getArguments() != null) {
            profileId = getArguments().getInt("profileId");
            dialPlans = getArguments().getParcelableArrayList("dial_plan_list");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dial_plan_list, menu);
        // Kept so setMenuItemVisibility can change items later. Before this runs, optionsMenu is
        // null and those visibility calls do nothing.
        optionsMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dial_plan_list, container, false);

        setHasOptionsMenu(true);

        dragListView = rootView.findViewById(R.id.dlv_dial_plan);
        // The list view must be assigned here, before setupDialPlanList and the drag listener use
        // it.
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int i) {

            }

            @Override
            public void onItemDragEnded(int i, int i1) {
                // Reports only when the row ends at a different position from where it started.
                // Dropping a row back in place sends nothing to the host.
                if(i != i1)
                    notifyDialPlansChanged(dialPlans);
            }
        });

        setupDialPlanList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        changeListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_item_add_dial_plan:
                openNewDialPlan();
                break;

            case R.id.menu_item_delete:
                // Delete acts only in edit mode and only with at least one checked row; otherwise
                // the tap is ignored.
                boolean hasDialPlanToDelete = selectedDialPlans != null && (selectedDialPlans.size() > 0);

                if(hasDialPlanToDelete)
                    deleteSelected(selectedDialPlans);

                break;

            case R.id.menu_item_done:
                // Ends edit mode without deleting: the checked rows are dropped and their
                // highlights reset.
                clearDialPlanSelection();
                break;

            default:
                break;
        }

        // Handled items still fall through to the superclass, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The host receives the same list object that clearDialPlanSelection empties right after the
     * callback returns. A host that keeps the deleted plans must copy them during
     * onDialPlansDeleted.
     */
    public void deleteSelected(ArrayList<DialPlan> deletedDialPlans) {

        if(changeListener != null)
            changeListener.onDialPlansDeleted(deletedDialPlans);

        clearDialPlanSelection();
    }

    /**
     * Expects arguments to exist, as newInstance sets them, and the view to be created, because
     * dragListView is used directly. The list is also saved in the arguments so a recreated
     * fragment reads the new list in onCreate.
     */
    public void setDialPlans(ArrayList<DialPlan> dialPlans) {

        getArguments().putParcelableArrayList("dial_plan_list", dialPlans);
        this.dialPlans = dialPlans;

        DialPlanAdapter adapter = (DialPlanAdapter) dragListView.getAdapter();

        if(adapter != null) {
            // Replaces the adapter's item list; the selected ids are left as they are.
            adapter.updateItems(this.dialPlans);
        }

        updateEmptyView();
    }

    /**
     * The values stored here are read back in onCreate under the same keys, "profileId" and
     * "dial_plan_list".
     */
    public static DialPlanListFragment newInstance(int profileId, ArrayList<DialPlan> dialPlans) {
        DialPlanListFragment dialPlanListFragment = new DialPlanListFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("profileId", profileId);
        arguments.putParcelableArrayList("dial_plan_list", dialPlans);
        dialPlanListFragment.setArguments(arguments);

        return dialPlanListFragment;
    }

    public void notifyDialPlansChanged(ArrayList<DialPlan> updatedDialPlans) {

        // Changes are dropped silently while the fragment is detached and changeListener is null.
        if(changeListener != null)
            changeListener.onDialPlansChanged(updatedDialPlans);
    }

    /**
     * Same launch as openNewDialPlan, but passes the existing plan with "new_dial_plan" false.
     */
    private void openDialPlanDetails(DialPlan dialPlan) {
        Intent dialPlanDetailsIntent = new Intent(getActivity(), DialPlanDetailActivity.class);
        dialPlanDetailsIntent.putExtra("new_dial_plan", false);
        dialPlanDetailsIntent.putExtra("dialplan_details_info", dialPlan);
        dialPlanDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivityForResult(dialPlanDetailsIntent, 100);
    }

    /**
     * Only reached from toggleSelection in selection mode, after enterEditMode has created
     * selectedDialPlans. remove() drops the first element equal to dialPlan.
     */
    private void setDialPlanChecked(DialPlan dialPlan, boolean checked) {
        if(checked)
            selectedDialPlans.add(dialPlan);
        else
            selectedDialPlans.remove(dialPlan);
    }

    /**
     * The two arrays are parallel: visbilityStates[i] applies to menuItems[i]. "hide" hides an
     * item and any other value shows it. For example, enterEditMode passes hide, show, show, which
     * hides add and shows delete and done. Ids not in the menu are skipped.
     */
    private void setMenuItemVisibility(int[] menuItems, String[] visbilityStates) {
        if(optionsMenu != null) {
            for(int i = 0; i < menuItems.length; i++) {
                MenuItem menuItem = optionsMenu.findItem(menuItems[i]);

                if (menuItem != null) {

                    if(visbilityStates[i] == "hide"){
                        menuItem.setVisible(false);
                    }

                    else {
                        menuItem.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Adapter for displaying Dial plans.
     */
    class DialPlanAdapter extends DragItemAdapter<DialPlan, DialPlanAdapter.DialPlanViewHolder> {
        /**
         * Same list the fragment passed in; setItemList makes it the adapter's mItemList.
         */
        private List<DialPlan> dialPlanItems;
        /**
         * Checked rows keyed by DialPlan id. It is null until the first long press, and afterwards
         * only emptied, never nulled.
         */
        private SparseBooleanArray selectedIds;
        /**
         * True from a long press until clearSelection runs or the last checked row is unchecked.
         */
        private boolean selectionMode = false;

        private DialPlanSelectionListener selectionListener;

        private int layoutRes;
        private int handleId;
        private boolean canDrag;

        DialPlanAdapter(List<DialPlan> dialPlans, int layoutRes, int handleId, boolean canDrag) {

            this.layoutRes = layoutRes;
            this.handleId = handleId;
            this.canDrag = canDrag;
            this.dialPlanItems = dialPlans;

            // Stable ids come from getUniqueItemId, which returns the DialPlan id. Two plans with
            // the same id would confuse row tracking.
            setHasStableIds(true);
            setItemList(this.dialPlanItems);
        }

        @Override
        public long getUniqueItemId(int i) {
            return mItemList.get(i).getId();
        }

        /**
         * Ends selection mode and rebinds every row. With selectedIds now empty, onBindViewHolder
         * paints each row transparent, which clears old highlights.
         */
        public void clearSelection() {
            selectionMode = false;

            if(selectedIds != null)
                selectedIds.clear();

            if(selectionListener != null)
                selectionListener.onEditModeExited();

            notifyDataSetChanged();
        }

        public void updateItems(List<DialPlan> dialPlans) {
            setItemList(dialPlans);
        }

        public void setSelectionListener(DialPlanSelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        @Override
        public DialPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

            return new DialPlanViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DialPlanViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            DialPlan dialPlan = mItemList.get(position);
            String dialPlanName = dialPlan.getName();
            holder.nameText.setText(dialPlanName);
            holder.itemView.setTag(dialPlan);

            // GODIRECT divider layout. With three rows, row 0 shows the top divider and the inset
            // bottom divider, row 1 only the inset bottom, and row 2 only the full bottom divider.
            // A single row shows the top and full bottom dividers.
            if(AppBuildConfig.flavor == AppFlavor.GODIRECT){

                if (position == 0) {
                    if (mItemList.size() == 1) {
                        holder.topDivider.setVisibility(View.VISIBLE);
                        holder.bottomDivider.setVisibility(View.VISIBLE);
                        holder.bottomDividerWithMargin.setVisibility(View.GONE);
                    } else {
                        holder.topDivider.setVisibility(View.VISIBLE);
                        holder.bottomDivider.setVisibility(View.GONE);
                        holder.bottomDividerWithMargin.setVisibility(View.VISIBLE);
                    }
                } else if (position == mItemList.size() - 1) {
                    holder.topDivider.setVisibility(View.GONE);
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                    holder.bottomDividerWithMargin.setVisibility(View.GONE);
                } else {
                    holder.bottomDivider.setVisibility(View.GONE);
                    holder.bottomDividerWithMargin.setVisibility(View.VISIBLE);
                    holder.topDivider.setVisibility(View.GONE);
                }
            }

            // Backgrounds are only set once selectedIds exists. Rows bound before the first long
            // press keep the layout's own background.
            if (selectedIds != null) {

                boolean isSelected = selectedIds.get(dialPlan.getId(), false);

                if (isSelected) {
                    holder.itemView.setBackgroundResource(R.color.app_color_hover);
                } else {
                    holder.itemView.setBackgroundResource(R.color.transparent);
                }
            }
        }

        /**
         * ViewHolder for a DialPlanAdapter item.
         */
        class DialPlanViewHolder extends DragItemAdapter.ViewHolder {
            TextView nameText;
            View topDivider;
            View bottomDivider;
            View bottomDividerWithMargin;

            DialPlanViewHolder(View itemView) {
                // handleId and canDrag come from the enclosing adapter's constructor arguments.
                super(itemView, handleId, canDrag);

                nameText = itemView.findViewById(R.id.text_dial_plan_name);

                // Divider views are looked up only in GODIRECT and stay null otherwise.
                // onBindViewHolder touches them only under the same flavor check.
                if(AppBuildConfig.flavor == AppFlavor.GODIRECT) {
                    topDivider = itemView.findViewById(R.id.dialplan_top_divider);
                    bottomDivider = itemView.findViewById(R.id.dialplan_bottom_divider);
                    bottomDividerWithMargin = itemView.findViewById(R.id.dialplan_bottom_divider_with_margin_start);
                }
            }

            /**
             * Flips this row's id in selectedIds, reports the new state to the listener, and
             * repaints the row. It needs selectedIds to be non-null, which onItemLongClicked
             * ensures before the first call. When the last row is unchecked, the listener's
             * onEditModeExited makes the fragment null its selected list.
             */
            private void toggleSelection() {
                DialPlan dialPlan = (DialPlan) itemView.getTag();
                boolean selected = !selectedIds.get(dialPlan.getId(), false);

                if (selected) {
                    selectedIds.put(dialPlan.getId(), true);
                } else {
                    selectedIds.delete(dialPlan.getId());
                }

                if (selectionListener != null) {
                    selectionListener.onDialPlanChecked(dialPlan, selected);

                    // Leave selection mode if no DialPlans are selected.
                    if (selectedIds.size() == 0) {
                        selectionMode = false;
                        selectionListener.onEditModeExited();
                    }
                }

                if (selected) {
                    itemView.setBackgroundResource(R.color.app_color_hover);
                } else {
                    itemView.setBackgroundResource(R.color.transparent);
                }

            }

            @Override
            public void onItemClicked(View view) {

                // In selection mode a tap checks or unchecks the row; otherwise it opens the
                // plan's details.
                if (selectionMode) {
                    toggleSelection();
                } else {
                    if(selectionListener != null) {
                        DialPlan dialPlan = (DialPlan) itemView.getTag();
                        selectionListener.onDialPlanSelected(dialPlan);
                    }
                }
            }

            @Override
            public boolean onItemLongClicked(View view) {

                // The first long press enters selection mode, and onEditModeEntered runs before
                // toggleSelection. That order makes the fragment's selectedDialPlans exist before
                // onDialPlanChecked adds the pressed row to it.
                if (!selectionMode) {
                    selectionMode = true;

                    if(selectedIds == null)
                        selectedIds = new SparseBooleanArray(0);

                    if (selectionListener != null) {
                        selectionListener.onEditModeEntered();
                    }

                    toggleSelection();
                }

                else {
                    toggleSelection();
                }

                // Returning true consumes the long press.
                return true;
            }
        }
    }

    /**
     * Listens to events concerning the selected states of Dial Plan items.
     */
    public interface DialPlanSelectionListener {

        void onEditModeEntered();
        void onEditModeExited();
        void onDialPlanChecked(DialPlan dialPlan, boolean checked);
        void onDialPlanSelected(DialPlan dialPlan);
    }
}
