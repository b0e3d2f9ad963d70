package com.sb.app.profile;

import android.content.Intent;
import android.os.Bundle;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DialPlanDAOManager;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.profilemanager.DialPlan;

import java.util.ArrayList;

/**
 * The dial plans of one profile (extra "profileId") in a DialPlanListFragment. A reorder, a delete
 * and the plans added or edited in DialPlanDetailActivity are stored through DialPlanDAOManager.
 */
public class BaseDialPlanActivity extends BaseProfileActivity implements DialPlanListFragment.DialPlanChangeListener {

    private int profileId;
    private DialPlanListFragment dialPlanListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileId = getIntent().getIntExtra("profileId", -1);
        dialPlanListFragment = DialPlanListFragment.newInstance(profileId, loadDialPlans());
        getSupportFragmentManager().beginTransaction().replace(R.id.dial_plan_container, dialPlanListFragment).commit();
    }

    /**
     * The profile's stored plans, lowest priority first.
     */
    private ArrayList<DialPlan> loadDialPlans() {
        ArrayList<DialPlan> dialPlans = new ArrayList<>();
        for (DialPlanDataModel model : dialPlanStore().getDialPlansByProfileId(profileId)) {
            dialPlans.add(new DialPlan(model.getId(), model.getName(), model.getMatch_number(),
                    model.getRemove_prefix(), model.getAdd_prefix(), model.getPriority(), profileId));
        }
        return dialPlans;
    }

    private DialPlanDAOManager dialPlanStore() {
        AppBootstrap.ensureInitialized();
        return ServiceRegistry.getDatabase().dialPlanDAOManager;
    }

    /**
     * A drag moved a plan: each plan's priority becomes its place in the list.
     */
    @Override
    public void onDialPlansChanged(ArrayList<DialPlan> dialPlans) {
        DialPlanDAOManager store = dialPlanStore();
        for (int i = 0; i < dialPlans.size(); i++) {
            DialPlanDataModel model = store.getDialPlan(dialPlans.get(i).getId());
            model.setPriority(i);
            store.update(model);
        }
    }

    @Override
    public void onDialPlansDeleted(ArrayList<DialPlan> dialPlans) {
        DialPlanDAOManager store = dialPlanStore();
        for (DialPlan dialPlan : dialPlans) {
            store.deleteById(dialPlan.getId());
        }
        dialPlanListFragment.setDialPlans(loadDialPlans());
    }

    /**
     * DialPlanDetailActivity (request 100) answers RESULT_OK once it has stored a plan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            dialPlanListFragment.setDialPlans(loadDialPlans());
        }
    }
}
