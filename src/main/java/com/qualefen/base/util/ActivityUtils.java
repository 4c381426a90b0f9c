/*
 * Builds a tag that names an activity and, when one is found, its visible fragment joined by a
 * hyphen; it also lists the app's declared activities and finds the first unpaused running
 * activity by reflection. getVisibleFragmentTag takes the androidx path when the androidx fragment
 * classes resolve and the activity extends FragmentActivity, and the platform fragment path
 * otherwise. Each path first tests the fragment it found last, held weakly in a static field, and
 * scans the fragment manager only when that fragment is gone or hidden. Reflective lookups and the
 * string builder are static and shared by every call.
 */
package com.qualefen.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityUtils {
    private static final boolean DEBUG = false;

    private static final String SEPARATOR = "-";

    /**
     * Last visible androidx fragment found, held weakly so this cache alone does not keep the
     * fragment reachable.
     */
    private static WeakReference<Object> sV4FragmentRef = null;

    private static WeakReference<Fragment> sFragmentRef = null;

    /**
     * Null until the first isSupportV4 call, then records whether every androidx class and method
     * below resolved.
     */
    private static Boolean sHasSupport = null;

    private static Class<?> classFragment = null;
    private static Class<?> classFragmentActivity = null;
    private static Class<?> classFragmentManager = null;

    private static Method methodIsVisible = null;
    private static Method methodGetSupportFragmentManager = null;
    private static Method methodGetFragments = null;

    /**
     * Reused by generateTag on every call instead of allocating a new builder each time.
     */
    private static final StringBuilder stringBuilder = new StringBuilder();

    /**
     * Any exception, including a null activities array, ends the scan, so the result holds only
     * the names gathered before it and may be empty.
     */
    public static List<String> getActivityList(Context context) {
        List<String> resultList = new ArrayList<>();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo activityInfo : activities) {
                // Loading each class means a declared name that cannot be loaded throws and stops
                // the loop.
                Class<?> cls = Class.forName(activityInfo.name);
                resultList.add(cls.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Returns the first non-paused activity known to the current ActivityThread, read via reflection.
     */
    @SuppressWarnings("unchecked")
    public static Activity getGlobalActivity() throws ClassNotFoundException, IllegalArgumentException,
            SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
            NoSuchFieldException {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object objactivityThread = activityThread.getMethod("currentActivityThread").invoke(null);
        // mActivities is a non-public field holding one record per activity the thread tracks, so
        // it must be made accessible before it is read.
        Field field = activityThread.getDeclaredField("mActivities");
        field.setAccessible(true);
        Map<Object, Object> activities = (Map<Object, Object>) field.get(objactivityThread);
        // Iteration order of the map decides which activity is returned when several are unpaused;
        // null comes back when the map is empty or every record is paused.
        for (Object activity : activities.values()) {
            Class<?> cls = activity.getClass();

            Field pausedField = cls.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activity)) {
                Field fieldActivity = cls.getDeclaredField("activity");
                fieldActivity.setAccessible(true);
                return (Activity) fieldActivity.get(activity);
            }
        }
        return null;
    }

    /**
     * For example, MainActivity showing HomeFragment yields "MainActivity-HomeFragment", and with
     * no visible fragment it yields just "MainActivity".
     */
    public static String getVisibleFragmentTag(Activity activity) {
        if (isSupportV4(activity)) {
            return getVisibleFragmentTagSupport(activity);
        } else {
            return getVisibleFragmentTagNonSupport(activity);
        }
    }


    private static boolean isSupportV4(Activity activity) {
        // Resolve the androidx fragment classes and methods once and cache the result
        if (sHasSupport == null) {
            try {
                classFragment = Class.forName("androidx.fragment.app.Fragment");
                classFragmentActivity = Class.forName("androidx.fragment.app.FragmentActivity");
                classFragmentManager = Class.forName("androidx.fragment.app.FragmentManager");
                methodIsVisible = classFragment.getMethod("isVisible");
                methodGetSupportFragmentManager = classFragmentActivity.getMethod("getSupportFragmentManager");
                methodGetFragments = classFragmentManager.getMethod("getFragments");
                sHasSupport = true;
            } catch (Exception e) {
                sHasSupport = false;
            }
        }

        boolean isSupport = false;
        // sHasSupport is set by the block above, so unboxing it here cannot see null.
        if (sHasSupport) {
            if (classFragmentActivity != null && activity != null) {
                if (classFragmentActivity.isAssignableFrom(activity.getClass())) {
                    isSupport = true;
                }
            }
        }
        return isSupport;
    }


    @SuppressWarnings("unchecked")
    private static String getVisibleFragmentTagSupport(Activity activity) {
        try {
            // Trying the cached fragment first skips the manager query while the same fragment
            // stays visible.
            Object standardFragment = sV4FragmentRef == null ? null : sV4FragmentRef.get();
            boolean isVisible = standardFragment != null
                    && (Boolean) methodIsVisible.invoke(standardFragment);
            if (isVisible) {
                return generateTag(activity.getClass().getSimpleName(),
                        standardFragment.getClass().getSimpleName());
            }
            Object standardFragmentManager = methodGetSupportFragmentManager.invoke(activity);
            // Fragments are checked in the order getFragments returns them; the first visible one
            // wins and replaces the cache.
            List<Object> mAdded = (List<Object>) methodGetFragments.invoke(standardFragmentManager);

            boolean isViewVisible;
            for (Object fragment : mAdded) {
                isViewVisible = fragment != null && (Boolean) methodIsVisible.invoke(fragment);
                if (isViewVisible) {
                    sV4FragmentRef = new WeakReference<>(fragment);
                    return generateTag(activity.getClass().getSimpleName(),
                            fragment.getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
        }
        // Reached when no fragment is visible or any reflective call failed, since the catch above
        // swallows the error.
        return generateTag(activity.getClass().getSimpleName(), null);
    }


    @SuppressWarnings("unchecked")
    private static String getVisibleFragmentTagNonSupport(Activity activity) {
        try {
            Fragment standardFragment = sFragmentRef == null ? null : sFragmentRef.get();
            boolean isVisible = standardFragment != null && standardFragment.isVisible();
            if (isVisible) {
                return generateTag(activity.getClass().getSimpleName(),
                        standardFragment.getClass().getSimpleName());
            }
            // The concrete FragmentManager class must declare a field named mAdded; otherwise
            // NoSuchFieldException leads to the activity-only tag.
            Field fieldAdded = activity.getFragmentManager().getClass().getDeclaredField("mAdded");
            fieldAdded.setAccessible(true);
            List<Fragment> mAdded = (List<Fragment>) fieldAdded.get(activity.getFragmentManager());
            // Iteration holds the list's own monitor while it walks the added fragments.
            synchronized (mAdded) {
                for (Fragment fragment : mAdded) {
                    if (fragment != null && fragment.isVisible()) {
                        sFragmentRef = new WeakReference<>(fragment);
                        return generateTag(activity.getClass().getSimpleName(),
                                fragment.getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception e) {
        }
        return generateTag(activity.getClass().getSimpleName(), null);
    }


    /**
     * A null or empty fragment name returns the activity name as is and leaves the builder
     * untouched.
     */
    private static String generateTag(String activityName, String fragmentName) {
        if (TextUtils.isEmpty(fragmentName)) {
            return activityName;
        }
        // Clearing is required because the builder is static and still holds the previous tag.
        stringBuilder.setLength(0);
        stringBuilder.append(activityName);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append(fragmentName);
        return stringBuilder.toString();
    }
}
