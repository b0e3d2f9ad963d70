/*
 * Form for one dial plan's name, match number, remove prefix and add prefix. onCreate reads the
 * mode and the DialPlan extra and fills the fields when editing. The save button runs save, which
 * checks the two required fields and then either creates a new stored plan or overwrites the
 * stored one by id. Finishing with RESULT_OK lets BaseDialPlanActivity (request 100) reload its
 * list.
 */
package com.sb.app.profile;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DialPlanDAOManager;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.profilemanager.DialPlan;

import java.util.List;

/**
 * Adds (extra "new_dial_plan" true) or edits the dial plan of extra "dialplan_details_info" and
 * stores it through DialPlanDAOManager. A new plan goes after the profile's other plans. The
 * screen answers RESULT_OK once the plan is stored.
 */
public class DialPlanDetailActivity extends BaseProfileActivity {

    /**
     * Needed in both modes: a new plan still takes its profile id from it, so that intent must
     * carry the extra too.
     */
    private DialPlan dialPlan;
    private boolean newDialPlan;
    private EditText nameInput;
    private EditText matchNumberInput;
    private EditText removePrefixInput;
    private EditText addPrefixInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_plan_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra means a new plan.
        newDialPlan = getIntent().getBooleanExtra("new_dial_plan", true);
        dialPlan = getIntent().getParcelableExtra("dialplan_details_info");

        nameInput = findViewById(R.id.text_dial_plan_name_input);
        matchNumberInput = findViewById(R.id.text_dial_plan_match_number);
        removePrefixInput = findViewById(R.id.text_dial_plan_remove_prefix);
        addPrefixInput = findViewById(R.id.text_dial_plan_add_prefix);
        if (!newDialPlan) {
            nameInput.setText(dialPlan.getName());
            matchNumberInput.setText(dialPlan.getMatchNumber());
            removePrefixInput.setText(dialPlan.getRemovePrefix());
            addPrefixInput.setText(dialPlan.getAddPrefix());
        }
        findViewById(R.id.button_dial_plan_save).setOnClickListener(v -> save());
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        String matchNumber = matchNumberInput.getText().toString().trim();
        String removePrefix = removePrefixInput.getText().toString().trim();
        String addPrefix = addPrefixInput.getText().toString().trim();
        // Only the name and match number are required; the prefixes may be empty. On failure the
        // user stays on the form.
        if (name.isEmpty() || matchNumber.isEmpty()) {
            Toast.makeText(this, "Name and match number can not be empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        AppBootstrap.ensureInitialized();
        DialPlanDAOManager store = ServiceRegistry.getDatabase().dialPlanDAOManager;
        if (newDialPlan) {
            List<DialPlanDataModel> plans = store.getDialPlansByProfileId(dialPlan.getProfileId());
            // The new plan gets one more than the priority of the last plan in the returned list,
            // or 0 if the profile has none: plans with priorities 0, 1 and 2 give 3.
            int priority = plans.isEmpty() ? 0 : plans.get(plans.size() - 1).getPriority() + 1;
            store.create(new DialPlanDataModel(
                    ServiceRegistry.getDatabase().profileDAOManager.getProfile(dialPlan.getProfileId()),
                    name, matchNumber, removePrefix, addPrefix, priority));
        } else {
            // The record is re-read by id, so its priority and profile stay as stored; only the
            // four text fields change.
            DialPlanDataModel model = store.getDialPlan(dialPlan.getId());
            model.setName(name);
            model.setMatch_number(matchNumber);
            model.setRemove_prefix(removePrefix);
            model.setAdd_prefix(addPrefix);
            store.update(model);
        }
        // Leaving without saving sets no RESULT_OK, so the caller does not reload.
        setResult(RESULT_OK);
        finish();
    }
}
