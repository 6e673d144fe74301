package com.dravoria.android.grocery.base.robo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnSaveInstanceStateEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.context.event.OnConfigurationChangedEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.context.event.OnStartEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Action bar activity with RoboGuice injection. Members are injected in onCreate before
 * super.onCreate, so subclasses can use them right after their own super.onCreate call; views
 * (@InjectView) are injected whenever the content view changes. The activity is its own RoboGuice
 * context: objects in context scope live in scopedObjects until onDestroy.
 */
public class RoboActionBarActivity extends ActionBarActivity implements RoboContext {

    /**
     * RoboGuice's event manager of this context, not the app's analytics EventManager.
     */
    private EventManager roboEventManager;

    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    /**
     * Injected only for its side effect: it observes OnCreateEvent to apply @ContentView. The name
     * is listed in AnnotationDatabaseImpl.
     */
    @Inject
    ContentViewListener ignored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final RoboInjector injector = RoboGuice.getInjector(this);
        roboEventManager = injector.getInstance(EventManager.class);
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        roboEventManager.fire(new OnCreateEvent<RoboActionBarActivity>(this, savedInstanceState));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        roboEventManager.fire(new OnSaveInstanceStateEvent(this, outState));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        roboEventManager.fire(new OnRestartEvent(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        roboEventManager.fire(new OnStartEvent<RoboActionBarActivity>(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        roboEventManager.fire(new OnResumeEvent(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        roboEventManager.fire(new OnPauseEvent(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        roboEventManager.fire(new OnNewIntentEvent(this));
    }

    @Override
    protected void onStop() {
        try {
            roboEventManager.fire(new OnStopEvent(this));
        } finally {
            super.onStop();
        }
    }

    /**
     * The injector of this context is destroyed even if an observer of OnDestroyEvent throws.
     */
    @Override
    protected void onDestroy() {
        try {
            roboEventManager.fire(new OnDestroyEvent<RoboActionBarActivity>(this));
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final Configuration currentConfig = getResources().getConfiguration();
        super.onConfigurationChanged(newConfig);
        roboEventManager.fire(new OnConfigurationChangedEvent<RoboActionBarActivity>(this, currentConfig, newConfig));
    }

    /**
     * AppCompatActivity.onContentChanged forwards here after every setContentView.
     */
    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
        roboEventManager.fire(new OnContentChangedEvent(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        roboEventManager.fire(new OnActivityResultEvent(this, requestCode, resultCode, data));
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
