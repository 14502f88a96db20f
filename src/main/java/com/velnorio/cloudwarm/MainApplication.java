/*
 * Sets up process-wide state once at startup. It stores a static self-reference, builds an App
 * record from the installed package's version, passes the application context to MultipartWriter,
 * and loads a shared Typeface and Calligraphy's default font. Crash reporting is registered only
 * when the App reports a mainland version. The class exposes this state through getInstance,
 * getUser/setUser and getApp.
 */
package com.velnorio.cloudwarm;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.pgyersdk.crash.PgyCrashManager;
import com.velnorio.api.MultipartWriter;
import com.velnorio.model.App;
import com.velnorio.model.User;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainApplication extends Application {
    public static Typeface fontTypeface;

    private static MainApplication instance;
    private static Context appContext;

    private User user;
    private App app;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns null when the package lookup fails, in which case getVersionName and getVersionCode
     * throw NullPointerException.
     */
    private PackageInfo readPackageInfo() {
        try {
            return this.getPackageManager().getPackageInfo(this.getPackageName(),PackageManager.GET_CONFIGURATIONS);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }

    public App getApp() {
        return this.app;
    }

    public String getVersionName() {
        return this.readPackageInfo().versionName;
    }

    public int getVersionCode() {
        return this.readPackageInfo().versionCode;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // instance, appContext and fontTypeface stay null until this runs, so getInstance and
        // fontTypeface cannot be relied on before Application.onCreate.
        instance = this;
        this.app = new App( this.getVersionCode(), this.getVersionName(), false );

        MainApplication.appContext = this;
        MultipartWriter.setContext(MainApplication.appContext);

        MainApplication.fontTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/YaHei_Light.ttf");
        if(app.isMainlandVersion()){
            //初始化蒲公英崩溃信息收集模块
            PgyCrashManager.register(this);
        }

        //统一处理字体 的setting
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/YaHei_Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }


}
