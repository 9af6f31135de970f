package com.ralvenia.warx.fun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Bottom-anchored dialog with one text field and a Done button. callBack runs on every text change
 * and on one pre-IME key. finish runs after the panel is dismissed.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class InputWindow extends Dialog
{
    EditText localEditText;
    Runnable callBack, finish;

    public InputWindow(Context context)
    {
        super(context);
    }

    /**
     * Runs during onCreate, so localEditText stays null until the dialog has been shown once.
     * getText, setText and hideWindow all depend on that.
     */
    final View createSoftInputView()
    {
        RelativeLayout localRelativeLayout = new RelativeLayout(getContext());
        localRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        localRelativeLayout.setBackgroundColor(-1710874);

        this.localEditText = new EditText(getContext())
        {

            @Override
            public final boolean onKeyPreIme(int keyCode, KeyEvent event)
            {
                boolean bool = true;
                // Key code 4 runs callBack and is consumed, so it never reaches the field's
                // default handling. Code 84 is consumed with no action.
                if (keyCode == 4)
                {
                    // callBack is called without a null check, so setCallBack must run before the
                    // panel is shown.
                    InputWindow.this.callBack.run();
                    return bool;
                }
                if (keyCode == 84)
                    return bool;
                bool = super.onKeyPreIme(keyCode, event);
                return bool;
            }

            @Override
            public final void onWindowFocusChanged(boolean paramAnonymousBoolean)
            {
                super.onWindowFocusChanged(paramAnonymousBoolean);
                // Asks for the soft keyboard each time the window gains focus, so it appears
                // without a tap.
                if (paramAnonymousBoolean)
                  ( (InputMethodManager) getContext().getSystemService("input_method")).showSoftInput(this, 0);
            }
        };

        this.localEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Fires on every edit, including the setText in showInputPanel, so callBack must
                // already be set by then.
                InputWindow.this.callBack.run();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        this.localEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean)
            {
                if (paramAnonymousBoolean)
                    InputWindow.this.getWindow().setSoftInputMode(5);
            }

        });

        this.localEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(TextView textView, int enterKey, KeyEvent paramAnonymousKeyEvent)
            {
                //限定并只响应回车键
                if (enterKey == 6){
                    InputWindow.this.hideWindow();
                }

                // Returning false leaves the action to the default handling after the panel is
                // hidden.
                return false;
            }
        });
        this.localEditText.setBackgroundDrawable(null);
        this.localEditText.setBackgroundColor(-1);
        this.localEditText.setTextColor(-16777216);
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -2);
        localLayoutParams1.addRule(15);
        // Places the field left of view 1057292290, which is the Done button's id set below. The
        // two ids must stay in step.
        localLayoutParams1.addRule(0, 1057292290);
        this.localEditText.setLayoutParams(localLayoutParams1);
        this.localEditText.setId(1057292289);
        localRelativeLayout.addView(this.localEditText);
        this.localEditText.setImeOptions(33554432);
        this.localEditText.setText("");
        this.localEditText.setHint("");
        this.localEditText.setHintTextColor(-7829368);
        this.localEditText.setInputType(128);
        this.localEditText.setClickable(true);
        Button localButton = new Button(getContext());
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        localLayoutParams2.addRule(15);
        localLayoutParams2.addRule(11);
        localButton.setLayoutParams(localLayoutParams2);
        localButton.setId(1057292290);
        localButton.setText("Done");
        localButton.setTextColor(-13925928);
        localButton.setBackgroundColor(0);
        localButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                InputWindow.this.hideWindow();
            }

        });
        localRelativeLayout.addView(localButton);
        localRelativeLayout.setPadding(16, 8, 8, 8);
        return localRelativeLayout;
    }

    public String getText()
    {
        return this.localEditText.getText().toString();
    }

    public void hideWindow()
    {
        // The selection is cleared before dismissing. finish runs only after dismiss, and it may
        // be null.
        Selection.removeSelection(this.localEditText.getEditableText());
        dismiss();
        if (this.finish != null)
            this.finish.run();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        // requestFeature must run before setContentView, or the window throws.
        win.requestFeature(1);
        win.setBackgroundDrawable(new ColorDrawable(0));
        View view = createSoftInputView();
        setContentView(view);
        // Set after setContentView so the window spans the full width and is only as tall as its
        // content.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.clearFlags(2);
    }

    public void setCallBack(Runnable call, Runnable fin)
    {
        this.callBack = call;
        this.finish = fin;
    }

    public void setText(String s)
    {
        this.localEditText.setText(s);
    }

    /*
     * Parameters text 输入框内容
     * 
     * multiLine 是否多行输入
     * 
     * type 2~4：数字 3：数字浮点型带小数点 7:密码 inputLength 限制最大输入文字长度
     */
    public void showInputPanel(String text, boolean multiLine, int type, int inputLength)
    {
        // show() comes first because it triggers onCreate, which creates localEditText; calling
        // setText earlier would hit a null field.
        show();
        setText(text);
        // Selecting all lets the first keystroke replace the preset text.
        this.localEditText.selectAll();
        // With inputLength 0 or less, no filter is set, so a filter from an earlier call stays in
        // force.
        if (inputLength > 0)
        {

            this.localEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });

        }
        // Flags are summed, and each is added at most once, so + gives the same result as |. For
        // example, type 3 gives TYPE_CLASS_NUMBER (2) + TYPE_NUMBER_FLAG_DECIMAL (8192) = 8194,
        // and type 7 gives 1 + 128 = 129. Any type outside 2 to 4 gets the text class.
        int inputType = InputType.TYPE_NULL;
        if ((type == 2) || (type == 3) || (type == 4))
        {
            inputType += InputType.TYPE_CLASS_NUMBER;
        }
        else
        {
            inputType += InputType.TYPE_CLASS_TEXT;
        }

        if (type == 3)
        {
            inputType += InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        else if (type == 1)
        {
            inputType += InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        else if (type == 5)
        {
            inputType += InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        }
        else if (type == 6)
        {
            inputType += InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        else if (type == 7)
        {
            inputType += InputType.TYPE_TEXT_VARIATION_PASSWORD;
            this.localEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (multiLine)
        {
            inputType += InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            this.localEditText.setSingleLine(true);
            this.localEditText.setHorizontalScrollBarEnabled(false);
        }
        this.localEditText.setInputType(inputType);
    }
}
