/*
 * Binds the login-or-signup layout's views to LoginOrSignupActivity's fields and connects its
 * clickable views to the activity's handler methods. inject looks up each view by resource id
 * through the ButterKnife Finder, casts it to the field's declared type and stores it. For the
 * five clickable views it also attaches a DebouncingOnClickListener that forwards the click to the
 * named method on the target. reset sets every field that inject assigned back to null, but leaves
 * the click listeners on the views.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.widget.CheckboxView;
import com.dravoria.android.grocery.widget.GenderSelectorView;

public class LoginOrSignupActivity$$ViewInjector {
  /**
   * source is whatever the Finder searches, such as the activity or a root view. target is final
   * so the anonymous listeners below can call it. findRequiredView throws when a view is absent,
   * and the quoted text names the field or method in that failure, so a layout missing any of
   * these ids stops the binding.
   */
  public static void inject(ButterKnife.Finder finder, final LoginOrSignupActivity target, Object source) {
    // Reused for each lookup. Each value is cast to its field type right after it is found, so a
    // layout view of a different class throws ClassCastException here.
    View view;
    view = finder.findRequiredView(source, R.id.sign_up_view, "field 'mSignUpView'");
    target.mSignUpView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.login_view, "field 'mLoginView'");
    target.mLoginView = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.signup_first_name_field, "field 'mSignupFirstNameField'");
    target.mSignupFirstNameField = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_email_field, "field 'mSignupEmailField'");
    target.mSignupEmailField = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_password_field, "field 'mSignupPasswordField'");
    target.mSignupPasswordField = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_confirm_password_field, "field 'mSignupConfirmPasswordField'");
    target.mSignupConfirmPasswordField = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_zip_field, "field 'mSignupZipField'");
    target.mSignupZipField = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_bday_field, "field 'mSignupBdayField'");
    target.mSignupBdayField = (EditText) view;
    view = finder.findRequiredView(source, R.id.sign_up_gender, "field 'mSignUpGender'");
    target.mSignUpGender = (GenderSelectorView) view;
    // The skip link is both kept in a field, so the activity can change its visibility, and given
    // a click handler.
    view = finder.findRequiredView(source, R.id.signup_skip, "field 'mSignUpSkip' and method 'onSkipClicked'");
    target.mSignUpSkip = (TextView) view;
    // The debouncing listener drops a click that arrives too soon after the previous one, so a
    // quick double tap runs onSkipClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSkipClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.sign_up_checkbox, "field 'mSignUpCheckBox'");
    target.mSignUpCheckBox = (CheckboxView) view;
    view = finder.findRequiredView(source, R.id.signup_intro, "field 'mSignupIntro'");
    target.mSignupIntro = (TextView) view;
    view = finder.findRequiredView(source, R.id.sign_up_newsletter_text, "field 'mSignUpNewsletterText'");
    target.mSignUpNewsletterText = (TextView) view;
    // The submit button is stored so its label can be set at startup, and its clicks start sign-up
    // validation.
    view = finder.findRequiredView(source, R.id.signup_button_submit, "field 'mSignupButtonSubmit' and method 'onSignUpSubmitClicked'");
    target.mSignupButtonSubmit = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSignUpSubmitClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.login_email_field, "field 'mLoginEmailField'");
    target.mLoginEmailField = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_password_field, "field 'mLoginPasswordField'");
    target.mLoginPasswordField = (EditText) view;
    // The forgot-password link and the two views below are looked up only to attach handlers. No
    // field holds them, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.login_forgot, "method 'onPasswordForgetClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPasswordForgetClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.login_button_login, "method 'onLoginSubmitClickes'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLoginSubmitClickes();
        }
      });
    view = finder.findRequiredView(source, R.id.signup_have_account, "method 'onAlreadyHaveAccountClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAlreadyHaveAccountClick();
        }
      });
  }

  /**
   * Clears all sixteen view references so the activity stops holding the old views. The listeners
   * attached in inject stay on the views and still point at target.
   */
  public static void reset(LoginOrSignupActivity target) {
    target.mSignUpView = null;
    target.mLoginView = null;
    target.mSignupFirstNameField = null;
    target.mSignupEmailField = null;
    target.mSignupPasswordField = null;
    target.mSignupConfirmPasswordField = null;
    target.mSignupZipField = null;
    target.mSignupBdayField = null;
    target.mSignUpGender = null;
    target.mSignUpSkip = null;
    target.mSignUpCheckBox = null;
    target.mSignupIntro = null;
    target.mSignUpNewsletterText = null;
    target.mSignupButtonSubmit = null;
    target.mLoginEmailField = null;
    target.mLoginPasswordField = null;
  }
}
