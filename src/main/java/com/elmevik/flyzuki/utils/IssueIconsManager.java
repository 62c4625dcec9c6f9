/*
 * Maps issue type and priority ids to drawable resource ids: each id is converted with
 * Integer.valueOf and matched against fixed constants.
 */
package com.elmevik.flyzuki.utils;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.PriorityDTO;

public class IssueIconsManager {

    private static final int BUG_ISSUE_TYPE_ID = 1;
    private static final int BLOCKER_ISSUE_PRIORIRY_ID = 1;
    private static final int CRITICAL_ISSUE_PRIORIRY_ID = 2;
    private static final int MAJOR_ISSUE_PRIORIRY_ID = 3;
    private static final int MINOR_ISSUE_PRIORIRY_ID = 4;
    private static final int TRIVIAL_ISSUE_PRIORIRY_ID = 5;

    /**
     * Only type id 1 has an icon. Every other id, and a null type, give null, so callers must
     * check before using the result as a resource.
     */
    public static Integer getIssueTypeIconResource(IssueTypeDTO issueType){
        Integer res = null;
        if(issueType != null){
            int id = Integer.valueOf(issueType.getId());
            switch(id){
                case BUG_ISSUE_TYPE_ID:
                    res = R.drawable.ic_issue_type_bug;
                    break;
            }
        }
        return res;
    }

    /**
     * Priority ids 1 to 5 run from blocker to trivial, so an id of 3 yields the major icon. Ids
     * outside that range, or a null priority, give null.
     */
    public static Integer getIssuePriorityIconResource(PriorityDTO priority){
        Integer res = null;
        if(priority != null){
            int id = Integer.valueOf(priority.getId());
            switch(id){
                case BLOCKER_ISSUE_PRIORIRY_ID:
                    res = R.drawable.ic_issue_priority_blocker;
                    break;
                case CRITICAL_ISSUE_PRIORIRY_ID:
                    res = R.drawable.ic_issue_priority_critical;
                    break;
                case MAJOR_ISSUE_PRIORIRY_ID:
                    res = R.drawable.ic_issue_priority_major;
                    break;
                case MINOR_ISSUE_PRIORIRY_ID:
                    res = R.drawable.ic_issue_priority_minor;
                    break;
                case TRIVIAL_ISSUE_PRIORIRY_ID:
                    res = R.drawable.ic_issue_priority_trival;
                    break;
            }
        }
        return res;
    }
}
