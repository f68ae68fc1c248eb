// Stand-in for xUtils 2's ViewUtils (view injection): sets the @ContentView layout, finds each
// @ViewInject field's view by id and makes clicks on the @OnClick ids call the annotated method.
// Fields and methods of the handler's own superclasses are included; ids missing from the layout
// are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        for (Class<?> cls : ownClasses(activity.getClass())) {
            ContentView contentView = cls.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(View view) {
        inject(view, view);
    }

    public static void inject(Object handler, View root) {
        if (root == null) {
            return;
        }
        List<Class<?>> classes = ownClasses(handler.getClass());
        // 父类先注入，子类的同名绑定覆盖父类
        for (int i = classes.size() - 1; i >= 0; i--) {
            Class<?> cls = classes.get(i);
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    injectField(handler, field, root.findViewById(viewInject.value()));
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(new MethodClickListener(handler, method));
                        }
                    }
                }
            }
        }
    }

    private static void injectField(Object handler, Field field, View view) {
        if (view == null) {
            return;
        }
        if (!field.getType().isInstance(view)) {
            Log.w(TAG, field.getDeclaringClass().getSimpleName() + "." + field.getName() + ": "
                    + view.getClass().getName() + " is not a " + field.getType().getName());
            return;
        }
        try {
            field.setAccessible(true);
            field.set(handler, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The handler's class and its superclasses up to the framework's classes.
     */
    private static List<Class<?>> ownClasses(Class<?> cls) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
                break;
            }
            classes.add(c);
        }
        return classes;
    }

    private static class MethodClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        MethodClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(handler, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
