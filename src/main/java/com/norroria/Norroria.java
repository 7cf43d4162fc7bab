package com.norroria;

import android.app.Application;
import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.norroria.pull.AlarmCreator;
import com.norroria.pull.PullPreference;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The application: gives the application context and the one RestAdapter to the deals API.
 */
public class Norroria extends Application {

    private static Norroria instance;
    private static RestAdapter restAdapter;

    /**
     * The local ORMLite ids are not part of the API's JSON, whose "id" is the server's.
     */
    private static final ExclusionStrategy LOCAL_IDS = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
            return databaseField != null && databaseField.generatedId();
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Arms the daily pull on a fresh install, where pulling is on until the user turns it off.
        PullPreference pullPreference = PullPreference.newInstance(this);
        if (!pullPreference.isAlarmSet() && pullPreference.wantsPulling()) {
            AlarmCreator.newInstance(this).set();
        }
    }

    public static Context context() {
        return instance.getApplicationContext();
    }

    public static RestAdapter restAdapter() {
        if (restAdapter == null) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .setExclusionStrategies(LOCAL_IDS)
                    .create();
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(context().getString(R.string.api_endpoint))
                    .setConverter(new GsonConverter(gson))
                    .build();
        }
        return restAdapter;
    }
}
