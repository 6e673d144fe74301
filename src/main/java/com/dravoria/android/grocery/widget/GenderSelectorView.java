/*
 * Two-option selector showing Female and Male labels. Tapping one records it as the selected
 * gender, gives it the blue background and turns the other gray. No gender is selected until a tap
 * or a call to setSelected, and the choice is passed in and out as the enum constant's name
 * string.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class GenderSelectorView extends LinearLayout {

    public enum Gender {
        Female, Male
    }

    /**
     * Null until a choice is made; until then getSelectedGender returns null.
     */
    private Gender selectedGender;

    private TextView genderSelectFemale;
    private TextView genderSelectMale;

    public GenderSelectorView(Context context) {
        super(context);
        initView(context);
    }

    public GenderSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.gender_selector, this);
        genderSelectFemale = ButterKnife.findById(v, R.id.gender_select_female);
        genderSelectMale = ButterKnife.findById(v, R.id.gender_select_male);

        genderSelectFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFemale();
            }
        });
        genderSelectMale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMale();
            }
        });

    }

    private void selectMale() {
        selectedGender = Gender.Male;
        genderSelectMale.setBackgroundResource(R.color.favado_medium_blue);
        genderSelectFemale.setBackgroundResource(R.color.favado_dark_gray);
    }

    private void selectFemale() {
        selectedGender = Gender.Female;
        genderSelectFemale.setBackgroundResource(R.color.favado_medium_blue);
        genderSelectMale.setBackgroundResource(R.color.favado_dark_gray);
    }

    /**
     * Returns "Female" or "Male", the enum names, which match what setSelected accepts.
     */
    public String getSelectedGender() {
        return selectedGender == null ? null : selectedGender.toString();
    }

    public void setSelected(String gender) {
        // Matching uses the exact enum name, so null or differently cased text such as "male"
        // leaves the current selection and backgrounds unchanged.
        if (Gender.Female.toString().equals(gender)) {
            selectFemale();
        } else if (Gender.Male.toString().equals(gender)) {
            selectMale();
        }
    }
}
