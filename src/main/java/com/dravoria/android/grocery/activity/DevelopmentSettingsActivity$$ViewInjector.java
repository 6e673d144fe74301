/*
 * Binds DevelopmentSettingsActivity's views and click handlers through ButterKnife. inject looks
 * up each view by resource ID in the given source, then either stores it in the matching activity
 * field or attaches a click listener that calls the matching activity method. reset drops the
 * stored field references again. Every lookup is required and searches the source's inflated
 * hierarchy, so the layout holding these IDs must already be in place when inject runs. Fields are
 * assigned directly, which is why the activity declares them protected rather than private.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravoria.android.grocery.R;

/**
 * Holds only static methods and keeps no state of its own; it works on whatever target is passed
 * in.
 */
public class DevelopmentSettingsActivity$$ViewInjector {
  /**
   * The finder decides how views are found in source, which can be an activity, a view or a
   * dialog. target is final because the anonymous listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final DevelopmentSettingsActivity target, Object source) {
    // One local is reused for every lookup. Each result is cast to the declared field type, so a
    // layout element of another class fails here with ClassCastException.
    View view;
    // The quoted text is used only for the error raised when the ID is absent; it names the
    // activity field as declared, so it helps find which binding broke.
    view = finder.findRequiredView(source, R.id.dev_settings_version_name, "field 'versionName'");
    target.versionName = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_version_code, "field 'versionCode'");
    target.versionCode = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_database_version, "field 'dataBaseVersion'");
    target.dataBaseVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_url, "field 'url'");
    target.url = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_datastore_contents, "field 'dataStoreContents'");
    target.dataStoreContents = (TextView) view;
    view = finder.findRequiredView(source, R.id.reset_app_button, "field 'resetAppButton'");
    target.resetAppButton = (Button) view;
    view = finder.findRequiredView(source, R.id.dev_settings_features, "field 'featureContent'");
    target.featureContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_permissions, "field 'permissionsContent'");
    target.permissionsContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_screen_size, "field 'screenSize'");
    target.screenSize = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_screen_density, "field 'screenDensity'");
    target.screenDensity = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_keyhash, "field 'keyHash'");
    target.keyHash = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_device_model, "field 'model'");
    target.model = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_device_os, "field 'os'");
    target.os = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_about_app, "field 'mDevSettingsAboutApp'");
    target.mDevSettingsAboutApp = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_about_app_section, "field 'mDevSettingsAboutAppSection'");
    // The four section containers are held as LinearLayout so the activity's expand and contract
    // methods can switch their visibility.
    target.mDevSettingsAboutAppSection = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.dev_settings_about_device, "field 'mDevSettingsAboutDevice'");
    target.mDevSettingsAboutDevice = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_about_device_section, "field 'mDevSettingsAboutDeviceSection'");
    target.mDevSettingsAboutDeviceSection = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.dev_settings_dev_console, "field 'mDevSettingsDevConsole'");
    target.mDevSettingsDevConsole = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_dev_console_log, "field 'mDevSettingsDevConsoleLog'");
    target.mDevSettingsDevConsoleLog = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_dev_console_section, "field 'mDevSettingsDevConsoleSection'");
    target.mDevSettingsDevConsoleSection = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.dev_settings_dev_additional, "field 'mDevSettingsDevAdditional'");
    target.mDevSettingsDevAdditional = (TextView) view;
    view = finder.findRequiredView(source, R.id.dev_settings_dev_additional_section, "field 'mDevSettingsDevAdditionalSection'");
    target.mDevSettingsDevAdditionalSection = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.dev_settings_experiment_variables, "field 'mDevSettingsExperimentVariables'");
    target.mDevSettingsExperimentVariables = (TextView) view;
    // From here on, no view is stored. Each is looked up only to attach a listener, and the
    // description names the method it calls instead of a field.
    view = finder.findRequiredView(source, R.id.start_sync_button, "method 'startSync'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a fast double tap on a button such as start sync calls the method once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.startSync();
        }
      });
    // The click target is the section's title view, while the show/hide label that the handler
    // reads and rewrites is the separate dev_settings_about_app field bound above.
    view = finder.findRequiredView(source, R.id.dev_settings_about_app_title, "method 'expandOrContractSectionAboutApp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.expandOrContractSectionAboutApp();
        }
      });
    view = finder.findRequiredView(source, R.id.dev_settings_about_about_device_title, "method 'expandOrContractSectionAboutDevice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.expandOrContractSectionAboutDevice();
        }
      });
    view = finder.findRequiredView(source, R.id.dev_settings_about_dev_console_title, "method 'expandOrContractSectionDevConsole'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.expandOrContractSectionDevConsole();
        }
      });
    view = finder.findRequiredView(source, R.id.dev_settings_about_additional_title, "method 'expandOrContractSectionAdditional'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.expandOrContractSectionAdditional();
        }
      });
    // The three console buttons reload, share and clear the text in mDevSettingsDevConsoleLog.
    view = finder.findRequiredView(source, R.id.dev_settings_refresh_console, "method 'refreshConsole'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.refreshConsole();
        }
      });
    view = finder.findRequiredView(source, R.id.dev_settings_copy_console, "method 'copyConsole'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.copyConsole();
        }
      });
    view = finder.findRequiredView(source, R.id.dev_settings_clear_console, "method 'clearConsole'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clearConsole();
        }
      });
    // The last three buttons trigger test actions: a notification and the two rating prompts.
    view = finder.findRequiredView(source, R.id.show_notification, "method 'addNotification'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addNotification();
        }
      });
    view = finder.findRequiredView(source, R.id.show_prerating, "method 'showPrerating'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPrerating();
        }
      });
    view = finder.findRequiredView(source, R.id.show_rating, "method 'showRating'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showRating();
        }
      });
  }

  /**
   * Nulls every field that inject assigned, so the activity stops referencing its views. The click
   * listeners stay attached to the views themselves, which are not touched here.
   */
  public static void reset(DevelopmentSettingsActivity target) {
    target.versionName = null;
    target.versionCode = null;
    target.dataBaseVersion = null;
    target.url = null;
    target.dataStoreContents = null;
    target.resetAppButton = null;
    target.featureContent = null;
    target.permissionsContent = null;
    target.screenSize = null;
    target.screenDensity = null;
    target.keyHash = null;
    target.model = null;
    target.os = null;
    target.mDevSettingsAboutApp = null;
    target.mDevSettingsAboutAppSection = null;
    target.mDevSettingsAboutDevice = null;
    target.mDevSettingsAboutDeviceSection = null;
    target.mDevSettingsDevConsole = null;
    target.mDevSettingsDevConsoleLog = null;
    target.mDevSettingsDevConsoleSection = null;
    target.mDevSettingsDevAdditional = null;
    target.mDevSettingsDevAdditionalSection = null;
    target.mDevSettingsExperimentVariables = null;
  }
}
