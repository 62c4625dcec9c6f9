package com.elmevik.flyzuki.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.entities.ProjectDTO;

import java.util.List;

/**
 * Project color manager. It assigns colors to projects, cycling through the project color palette.
 */
public class ProjectColorManager {
    /**
     * Stores the shared counter of the last color index handed out; each project's own index is
     * stored under PROJECT_COLOR_PREFERENCE_INDEX + ":" + projectId.
     */
    public static final String PROJECTS_COLOR_PREFERENCE_INDEX = "ZukiProjectsColorPreferencesIndex";
    public static final String PROJECT_COLOR_PREFERENCE_INDEX =
            "ZukiProjectColorPreferencesIndex";
    private static int[] mProjectColors;

    /**
     * Get project color.
     *
     * @param projectDTO project.
     * @return project color.
     */
    public static int getProjectColor(ProjectDTO projectDTO) {
        return getProjectColor(projectDTO, ZukiApp.getApplication(), false);
    }

    /**
     * Get project color.
     *
     * @param projectDTO project.
     * @return project color.
     */
    public static int getProjectColor(ProjectDTO projectDTO, Context context) {
        return getProjectColor(projectDTO, context, false);
    }

    /**
     * Get project color.
     *
     * @param projectDTO project.
     * @param context    context.
     * @param replace    replace current color.
     * @return project color.
     */
    public static int getProjectColor(ProjectDTO projectDTO, Context context,
                                      boolean replace) {
        // A null project gets the first palette color, and nothing is stored.
        if (projectDTO != null) {
            // Locking on the project keeps two threads from picking and setting different colors
            // for the same project.
            synchronized (projectDTO) {
                Integer intColor;
                // A color already cached on the object is reused unless replace is set; replace
                // forces a lookup through the stored preferences.
                if (projectDTO.getColor() == null || replace) {
                    intColor = getProjectColor(projectDTO.getId(), context);
                    projectDTO.setColor(intColor);
                } else {
                    intColor = projectDTO.getColor();
                }

                return intColor;
            }
        }
        return getProjectColors(context)[0];
    }

    /**
     * Set colors to projects.
     *
     * @param projectDtos projects.
     */
    public static void setColorsToProjects(List<ProjectDTO> projectDtos) {
        for (ProjectDTO projectDto : projectDtos) {
            getProjectColor(projectDto);
        }
    }

    /**
     * Get project color.
     *
     * @param projectId project id.
     * @return project color.
     */
    public static int getProjectColor(String projectId, Context context) {
        boolean setProjectIndex = false;
        Integer projectColorIndex = getProjectColorIndex(context, projectId);
        int[] colors = ProjectColorManager.getProjectColors(context);
        if (projectColorIndex == null || projectColorIndex >= colors.length) {
            setProjectIndex = true;
            // With 5 colors, a counter of 2 gives 3, and 3 gives 4. A counter of 4 or more wraps
            // to 0.
            projectColorIndex = getCurrentColorIndex(context);
            if (projectColorIndex >= colors.length - 1) {
                projectColorIndex = 0;
            } else {
                projectColorIndex += 1;
            }
        }
        int color = colors[projectColorIndex];

        // The counter moves to the returned index even when a stored index is reused, so the next
        // new project picks up from there.
        setCurrentColorIndex(context, projectColorIndex);
        if (setProjectIndex) {
            setProjectColorIndex(context, projectId, projectColorIndex);
        }

        return color;
    }

    /**
     * Get project colors.
     *
     * @return colors.
     */
    public static int[] getProjectColors(Context context) {
        return getProjectColors(context, false);
    }

    /**
     * Get project colors.
     *
     * @param refresh refresh array.
     * @return colors.
     */
    public static int[] getProjectColors(Context context, boolean refresh) {
        // The palette is loaded once per process and shared by all callers. Pass refresh to read
        // it again from resources.
        if (mProjectColors == null || refresh) {
            TypedArray projectColors = context.getResources().obtainTypedArray(R.array.project_colors);
            mProjectColors = new int[projectColors.length()];

            for (int i = 0; i < projectColors.length(); i++) {
                // Entries that are not colors come back as -1.
                mProjectColors[i] = projectColors.getColor(i, -1);
            }
            // A TypedArray has to be recycled after use.
            projectColors.recycle();
        }
        return mProjectColors;
    }

    /**
     * Get color index by project id.
     *
     * @param projectId project id.
     * @return color index.
     */
    public static Integer getProjectColorIndex(Context context, String projectId) {
        Integer colorIndex = null;

        SharedPreferences preferences = getPreferences(context);
        // -1 marks "no index stored", so this method returns null rather than an index.
        int preference = preferences.getInt(PROJECT_COLOR_PREFERENCE_INDEX + ":" + projectId, -1);
        if (preference != -1) {
            colorIndex = preference;
        }

        return colorIndex;
    }

    /**
     * Set color index by project id.
     *
     * @param projectId  project id.
     * @param colorIndex color index.
     */
    public static void setProjectColorIndex(Context context, String projectId, int colorIndex) {
        SharedPreferences preferences = getPreferences(context);
        // commit writes synchronously, so the index is stored before the next project is colored.
        preferences.edit()
                .putInt(PROJECT_COLOR_PREFERENCE_INDEX + ":" + projectId, colorIndex).commit();
    }

    /**
     * Get current color index.
     *
     * @return index.
     */
    public static int getCurrentColorIndex(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(PROJECTS_COLOR_PREFERENCE_INDEX, 0);
    }

    /**
     * Set current index color.
     *
     * @param index color index.
     */
    public static void setCurrentColorIndex(Context context, int index) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(PROJECTS_COLOR_PREFERENCE_INDEX, index).commit();
    }

    /**
     * Get shared preferences.
     *
     * @param context context.
     * @return shared preferences.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


}
