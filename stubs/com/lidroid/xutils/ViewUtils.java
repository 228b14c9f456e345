// Stand-in for xUtils' ViewUtils: sets every field annotated @ViewInject to the view with that id,
// looked up in an activity or under a root view, through the target's own classes and their
// superclasses (framework classes are not searched).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object target, View root) {
        for (Class<?> type = target.getClass(); type != null && !isFrameworkClass(type);
             type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot inject " + view.getClass().getName()
                            + " into " + type.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }
}
