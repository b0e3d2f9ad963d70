/*
 * Binds a group title to its FaqSubModel items so that FaqAdapter can cast groups and fetch their
 * children.
 */
package com.sb.app.application.util;

import com.sb.app.application.FaqSubModel;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class FaqGroup extends ExpandableGroup<FaqSubModel> {
    public FaqGroup(String title, List<FaqSubModel> items) {
        super(title, items);
    }
}
