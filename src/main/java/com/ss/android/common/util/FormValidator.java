package com.ss.android.common.util;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the fields of a form against rules added in order. validate() stops at the first rule
 * that fails, shows its message as a toast and focuses its field when it is a text field.
 */
public class FormValidator {

    private abstract static class Rule {
        final View view;
        final int messageRes;

        Rule(View view, int messageRes) {
            this.view = view;
            this.messageRes = messageRes;
        }

        abstract boolean check();
    }

    private final Context context;
    private final List<Rule> rules = new ArrayList<Rule>();
    private Toast toast;

    private FormValidator(Context context) {
        this.context = context;
    }

    public static FormValidator create(Context context) {
        return new FormValidator(context);
    }

    /** The field must hold some text (blanks alone count as empty). */
    public FormValidator requireNotEmpty(final TextView field, int messageRes) {
        rules.add(new Rule(field, messageRes) {
            @Override
            boolean check() {
                return field.getText().toString().trim().length() > 0;
            }
        });
        return this;
    }

    /** The field's text, without surrounding blanks, must be exactly length characters long. */
    public FormValidator requireLength(final TextView field, final int length, int messageRes) {
        rules.add(new Rule(field, messageRes) {
            @Override
            boolean check() {
                return field.getText().toString().trim().length() == length;
            }
        });
        return this;
    }

    /** The box must be checked. */
    public FormValidator requireChecked(final CompoundButton box, int messageRes) {
        rules.add(new Rule(box, messageRes) {
            @Override
            boolean check() {
                return box.isChecked();
            }
        });
        return this;
    }

    /** True when every rule holds. A new failure replaces the toast of the previous one. */
    public boolean validate() {
        for (Rule rule : rules) {
            if (!rule.check()) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, rule.messageRes, Toast.LENGTH_SHORT);
                toast.show();
                if (!(rule.view instanceof CompoundButton)) {
                    rule.view.requestFocus();
                }
                return false;
            }
        }
        return true;
    }
}
