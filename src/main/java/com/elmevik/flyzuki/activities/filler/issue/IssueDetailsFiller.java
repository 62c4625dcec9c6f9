package com.elmevik.flyzuki.activities.filler.issue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.filler.BaseFiller;
import com.elmevik.flyzuki.activities.filler.FillerHelper;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.IssueIconsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * An object that helps to fill an issue details view.
 *
 */
public class IssueDetailsFiller extends BaseFiller<IssueDTO> implements Resources.ResourceCallback {
    /**
     * Class constructor
     *
     * @param activity Activity that owns the view we are filling.
     */
    public IssueDetailsFiller(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void fill(IssueDTO issue, ViewGroup parent) {
        Context context = parent.getContext();
        // The vertical scroll offset is saved before the rows are rebuilt so the view can be
        // scrolled back afterwards.
        int scroll = parent.getScrollY();
        if (issue.getAssignee() != null) {
            FillerHelper.fillTextView(parent, R.id.assignee, issue.getAssignee().getDisplayName());
            // The avatar is shown at once if it is already available; otherwise the view stays
            // hidden until onLoadedResource delivers it.
            setOrLoadImage(issue.getAssignee().getAvatarUrls().getBig(), (ImageView) parent.findViewById(R.id.assignee_icon));
        } else {
            FillerHelper.fillTextView(parent, R.id.assignee, context.getString(R.string.unassigned));
            FillerHelper.setImageDrawable(parent, R.id.assignee_icon, context.getResources().getDrawable(R.drawable.img_user_zero_state));
        }
        if (issue.getReporter() != null) {
            FillerHelper.fillTextView(parent, R.id.reporter, issue.getReporter().getDisplayName());
            setOrLoadImage(issue.getReporter().getAvatarUrls().getBig(), (ImageView) parent.findViewById(R.id.reporter_user_icon));
        }
        Integer resourceId = IssueIconsManager.getIssueTypeIconResource(issue.getIssueType());
        // A null icon resource leaves the drawable null, which setImageDrawable is then given for
        // the type icon.
        Drawable issueTypeIcon = resourceId != null ? context.getResources().getDrawable(resourceId) : null;
        FillerHelper.setImageDrawable(parent, R.id.issue_type_icon, issueTypeIcon, true);

        resourceId = IssueIconsManager.getIssuePriorityIconResource(issue.getPriority());
        Drawable priorityIcon = resourceId != null ? context.getResources().getDrawable(resourceId) : null;
        FillerHelper.setImageDrawable(parent, R.id.priority_icon, priorityIcon, true);
        if (issue.getPriority() != null) {
            FillerHelper.fillTextView(parent, R.id.priority, issue.getPriority().getName());
        }

        // Unlike assignee, reporter and priority, issue type and status are not null-checked, so
        // both must be present.
        FillerHelper.fillTextView(parent, R.id.issue_type, issue.getIssueType().getName());
        FillerHelper.fillTextView(parent, R.id.status, issue.getStatus().getName());
        FillerHelper.fillTextView(parent, R.id.summary, issue.getSummary());

        FillerHelper.fillTextView(parent, R.id.description, issue.getDescription());

        ViewGroup customFieldsWrapper = (ViewGroup) parent.findViewById(R.id.custom_fields_wrapper);
        // Rows from a previous fill are removed first; otherwise refilling would append duplicate
        // custom fields.
        customFieldsWrapper.removeAllViews();

        LayoutInflater li = LayoutInflater.from(context);
        for (Map.Entry<String, Object> entry : issue.getRenderedFields().attributes().entrySet()) {
            // Only non-blank string values are shown; other value types and blank strings are
            // skipped.
            if ((entry.getValue() instanceof String) && StringUtils.isNotBlank(entry.getValue().toString())) {
                // The display name from the names map is used when present, falling back to the
                // raw field key.
                String s = issue.getNames().containsKey(entry.getKey()) ? (String) issue.getNames().get(entry.getKey()) : entry.getKey();
                String value = entry.getValue().toString();
                createCustomFieldRow(li, customFieldsWrapper, s, value);
            }
        }
        createCustomFieldRow(li, customFieldsWrapper, context.getString(R.string.updated),
                DateUtil.dayOrDateAndHhMMAMPM(issue.getUpdatedAt()));
        createCustomFieldRow(li, customFieldsWrapper, context.getString(R.string.created),
                DateUtil.dayOrDateAndHhMMAMPM(issue.getCreatedAt())).setBackgroundDrawable(null);

        parent.scrollTo(0, scroll);
    }

    /**
     * Creates a row to show a custom field.
     *
     * @param li           LayoutInflater to inflate the row layout.
     * @param wrapper      The wrapper where the row is added.
     * @param label        The custom field name to show.
     * @param value        The custom field value to show.
     *
     * @return View A view with a row with the provided param values.
     */
    public View createCustomFieldRow(LayoutInflater li, ViewGroup wrapper, String label, String value) {
        // Inflated with attachToRoot false so the row can be measured and adjusted before it is
        // added to the wrapper.
        View v = li.inflate(R.layout.layout_issue_details_custom_field, wrapper, false);
        TextView labelTV = FillerHelper.fillTextView(v, R.id.label, label);
        TextView contentTV = FillerHelper.fillTextView(v, R.id.content, value);
        float width = labelTV.getPaint().measureText(label);
        width += contentTV.getPaint().measureText(value);
        // The decor view width is zero before the first layout pass, so the display width is used
        // instead.
        int screenWidth = getActivity().getWindow().getDecorView().getWidth();
        if (screenWidth == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }
        // When label plus value would not fit on one line, the value moves to the big_content view
        // below the label.
        if (width > screenWidth) {
            contentTV.setVisibility(View.GONE);
            FillerHelper.fillTextView(v, R.id.big_content, value).setVisibility(View.VISIBLE);
        }
        wrapper.addView(v);
        return v;
    }

    /**
     * Tries to parse the date String into a more readable format.
     *
     * @param value Date to parse in a String format.
     *
     * @return String Date String in a more readable format.
     */
    @SuppressLint("SimpleDateFormat")
    public String tryToParseDate(String value) {
        Date date = null;
        // Parses values such as "2013-04-05T10:20:30.000-0300"; input that fails to parse is
        // returned unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
        try {
            date = formatter.parse(value);
        } catch (ParseException e) {
        }
        return date != null ? DateUtil.dayOrDateAndHhMMAMPM(date) : value;
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        // Loaded images are not delivered once the activity is finishing.
        return !getActivity().isFinishing();
    }

    /**
     * Sets the image to the imageview or it tells the resources to load it.
     *
     * @param url The url from where to load the image.
     * @param iv The image view where the image should be set.
     */
    private void setOrLoadImage(String url, ImageView iv) {
        Drawable d = Resources.getInstance().loadAsync(this, url, iv);
        if (d != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(d);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // lastCaller is the ImageView handed to loadAsync in setOrLoadImage.
        ImageView iv = (ImageView) lastCaller;
        iv.setVisibility(View.VISIBLE);
        iv.setImageDrawable(resource);
    }
}
