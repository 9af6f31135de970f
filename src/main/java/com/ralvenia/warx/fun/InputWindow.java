/*
 * Shows a bottom-anchored dialog holding one text field and a Done button for entering text, and
 * lets callers read the result. showInputPanel shows the dialog, whose onCreate builds the views
 * through createSoftInputView, then fills the field and sets its keyboard type from a numeric
 * code. The callBack runnable set with setCallBack runs on every text change and on the back key,
 * and the finish runnable runs after the Done button or the keyboard's done action closes the
 * dialog through hideWindow. getText and setText read and write the same field directly.
 */
package com.ralvenia.warx.fun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InputWindow extends Dialog
{
    /**
     * Built in createSoftInputView; the same field is reused by every later showInputPanel call on
     * this dialog.
     */
    EditText editText;
    /**
     * callBack is run without a null check, so it must be set before the text first changes, which
     * already happens inside showInputPanel; finish is optional.
     */
    Runnable callBack, finish;

    public InputWindow(Context context)
    {
        super(context);
    }

    /**
     * Runs during onCreate, so editText stays null until the dialog has been shown once.
     * getText, setText and hideWindow all depend on that.
     */
    final View createSoftInputView()
    {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(-1710874);

        this.editText = new EditText(getContext())
        {

            @Override
            public final boolean onKeyPreIme(int keyCode, KeyEvent event)
            {
                // The back key runs callBack and is consumed, so it never reaches the field's
                // default handling. The search key is consumed with no action.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    InputWindow.this.callBack.run();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    return true;
                return super.onKeyPreIme(keyCode, event);
            }

            @Override
            public final void onWindowFocusChanged(boolean hasWindowFocus)
            {
                super.onWindowFocusChanged(hasWindowFocus);
                // Asks the input method to show the keyboard each time the dialog window gains
                // focus, so the keyboard opens without a tap.
                if (hasWindowFocus)
                  ( (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
            }
        };

        this.editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs for every edit, including the setText in showInputPanel, so callBack sees
                // both programmatic and typed changes.
                InputWindow.this.callBack.run();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public final void onFocusChange(View v, boolean hasFocus)
            {
                // Once the field has focus, the soft keyboard is asked to stay visible for this
                // window.
                if (hasFocus)
                    InputWindow.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

        });

        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                //限定并只响应回车键
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    InputWindow.this.hideWindow();
                }

                // Returning false leaves the action unconsumed, so the input method's own handling
                // for it still runs.
                return false;
            }
        });
        this.editText.setBackgroundDrawable(null);
        this.editText.setBackgroundColor(Color.WHITE);
        this.editText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the field left of the view whose id is given to the Done button below, so the
        // field fills the width the button leaves.
        editTextParams.addRule(RelativeLayout.LEFT_OF, 1057292290);
        this.editText.setLayoutParams(editTextParams);
        this.editText.setId(1057292289);
        layout.addView(this.editText);
        this.editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        this.editText.setText("");
        this.editText.setHint("");
        this.editText.setHintTextColor(Color.GRAY);
        // Only a starting value; showInputPanel replaces the input type each time it runs.
        this.editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.editText.setClickable(true);
        Button doneButton = new Button(getContext());
        RelativeLayout.LayoutParams doneButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        doneButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        doneButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        doneButton.setLayoutParams(doneButtonParams);
        doneButton.setId(1057292290);
        doneButton.setText("Done");
        doneButton.setTextColor(-13925928);
        doneButton.setBackgroundColor(Color.TRANSPARENT);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputWindow.this.hideWindow();
            }

        });
        layout.addView(doneButton);
        layout.setPadding(16, 8, 8, 8);
        return layout;
    }

    public String getText()
    {
        return this.editText.getText().toString();
    }

    public void hideWindow()
    {
        // Clears the selection made by selectAll so it does not remain on the text after the
        // dialog closes.
        Selection.removeSelection(this.editText.getEditableText());
        dismiss();
        // finish runs after dismiss, so getText still returns the entered text when it is called
        // from there.
        if (this.finish != null)
            this.finish.run();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        // requestFeature must come before setContentView below, or the window rejects it.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = createSoftInputView();
        setContentView(view);
        // Set after setContentView so the dialog spans the screen width but is only as tall as its
        // content.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void setCallBack(Runnable call, Runnable fin)
    {
        this.callBack = call;
        this.finish = fin;
    }

    public void setText(String s)
    {
        this.editText.setText(s);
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
        // show() comes first because it triggers onCreate, which creates editText; calling
        // setText earlier would hit a null field.
        show();
        setText(text);
        this.editText.selectAll();
        // A value of 0 or less adds no limit, but a limit set by an earlier call on this dialog
        // stays on the reused field.
        if (inputLength > 0)
        {

            this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputLength) });

        }
        int inputType = InputType.TYPE_NULL;
        // Codes 2, 3 and 4 give a number keyboard and every other code gives text; for example
        // type 3 becomes TYPE_CLASS_NUMBER plus TYPE_NUMBER_FLAG_DECIMAL, and type 7 becomes
        // TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD. The added constants are separate
        // bits, so each sum acts like a bitwise OR.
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
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (multiLine)
        {
            inputType += InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            this.editText.setSingleLine(true);
            this.editText.setHorizontalScrollBarEnabled(false);
        }
        // Applied last, after the single-line settings, so this combined value is the field's
        // final input type.
        this.editText.setInputType(inputType);
    }
}
