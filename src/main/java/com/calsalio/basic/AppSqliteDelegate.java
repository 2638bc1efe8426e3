/*
 * Collects model classes, then hands them to ActiveAndroid with a database name and version. The
 * overloads differ only in the name and version they pass on.
 */
package com.calsalio.basic;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 数据库：addModelClass登记的表类在initActiveAndroid时建表
 */
public class AppSqliteDelegate {
    private static final String DEFAULT_DATABASE = "het.db";
    /**
     * A linked set keeps registration order and drops a class added twice.
     */
    private static final Set<Class<? extends Model>> modelClasses = new LinkedHashSet<>();

    /**
     * Must run before initActiveAndroid. The set is copied into the configuration when it is
     * built, so a class added later gets no table.
     */
    public static void addModelClass(Class... classes) {
        for (Class cls : classes) {
            modelClasses.add(cls);
        }
    }

    public static void initActiveAndroid(Application app) {
        // Uses the default database name with version 1.
        initActiveAndroid(app, DEFAULT_DATABASE, 1);
    }

    public static void initActiveAndroid(Application app, int version) {
        initActiveAndroid(app, DEFAULT_DATABASE, version);
    }

    /**
     * 数据库名取自应用包名，各应用各用一个库
     */
    public static void initActiveAndroidRelative(Application app, int version) {
        initActiveAndroid(app, app.getPackageName() + ".db", version);
    }

    public static void initActiveAndroid(Application app, String database, int version) {
        Configuration configuration = new Configuration.Builder(app)
                .setDatabaseName(database)
                .setDatabaseVersion(version)
                .addModelClasses(modelClasses.toArray(new Class[0]))
                .create();
        ActiveAndroid.initialize(configuration);
    }

    public static void onTerminate() {
        ActiveAndroid.dispose();
    }
}
