/*
 * Contract for one screen of the issue creation flow: it gives access to the shared issue,
 * metadata, host activity and action bar, plus the confirm, next-step and back stack hooks.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.elmevik.flyzuki.activities.CreateIssueActivity;
import com.elmevik.flyzuki.activities.CreateIssueMetadataContainer;
import com.elmevik.flyzuki.activities.IssueContainer;

public interface CreateIssueStep extends IssueContainer, CreateIssueMetadataContainer {

    public CreateIssueActivity getCreateIssueActivity();

    public boolean addToBackStack();

    public ActionBar getActionBar();

    public boolean onConfirmClick(View v);

    public Fragment getNextStep();

    public void executeConfirmation();

    public void goToNextStep();

}
