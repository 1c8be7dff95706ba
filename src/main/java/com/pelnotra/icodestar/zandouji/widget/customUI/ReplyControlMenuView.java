/*
 * Implements a reply input bar built from an inflated layout: a text field, a voice/keyboard
 * switch button, an expression button and a send button. Edit-text touches and button clicks pass
 * a login check first. They are then forwarded to a ButtonClickCallback, which decides what
 * happens. The send button is enabled only while the field holds text. A separate "@username"
 * panel floats in its own WindowManager window just above this bar, and dismissing it notifies the
 * callback.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.utils.AppUtils;

/**
 * 回复功能控制菜单View
 */
public class ReplyControlMenuView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = "ReplyControlMenuView";

    /**
     * Stored by the three-argument constructor before init runs. It is used for inflation, system
     * services, dp conversion and toasts.
     */
    private Context context;
    /**
     * 输入框
     */
    private Button ReplyBoard_Voice_Keyboard_Switch_But;
    private RelativeLayout ReplyBoard_InputBox_Rl;
    private EditText ReplyBoard_EditText;
    private View ReplyBoard_Line_Middle_View;
    private Button ReplyBoard_Expression_But;
    private Button ReplyBoard_Send_But;


    /**
     * The @ panel is never a child of this layout; it is attached straight to the WindowManager,
     * so getParent() being null means the panel is not showing.
     */
    private View ReplyBoard_At_View;
    private TextView ReplyBoard_At_Username_TextView;

    private InputMethodManager im;
    private WindowManager.LayoutParams replyBoardAtLayoutParams;
    private WindowManager windowManager;

    private View ReplyBoard_Line_Top_View;

    /**
     * This is a one-shot flag. When set, the next showAt on an already attached panel skips the
     * position update and clears the flag.
     */
    private boolean isLockAtView = false;

    private ButtonClickCallback buttonClickCallback;

    private void init() {
        // The layout is inflated without a parent, so its layout params are set here and it is
        // attached by the addView call further down.
        View controlMenu = inflate(context, R.layout.view_replyboard_controlmenu, null);
        LayoutParams controlMenuParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlMenu.setLayoutParams(controlMenuParams);

        ReplyBoard_InputBox_Rl = (RelativeLayout) controlMenu.findViewById(R.id.ReplyBoard_InputBox_Rl);
        ReplyBoard_EditText = (EditText) controlMenu.findViewById(R.id.ReplyBoard_EditText);
        ReplyBoard_Voice_Keyboard_Switch_But = (Button) controlMenu.findViewById(R.id.ReplyBoard_Voice_Keyboard_Switch_But);
        ReplyBoard_Expression_But = (Button) controlMenu.findViewById(R.id.ReplyBoard_Expression_But);
        ReplyBoard_Send_But = (Button) controlMenu.findViewById(R.id.ReplyBoard_Send_But);
        ReplyBoard_Line_Top_View = controlMenu.findViewById(R.id.ReplyBoard_Line_Top_View);
        ReplyBoard_Line_Middle_View = controlMenu.findViewById(R.id.ReplyBoard_Line_Middle_View);

        ReplyBoard_EditText.setOnTouchListener(onReplyBoardEditTextTouch);

        ReplyBoard_Voice_Keyboard_Switch_But.setOnClickListener(this);
        ReplyBoard_Expression_But.setOnClickListener(this);
        ReplyBoard_Send_But.setOnClickListener(this);
        ReplyBoard_Voice_Keyboard_Switch_But.setEnabled(true);
        ReplyBoard_Expression_But.setEnabled(true);

        // The field starts empty, so sending begins disabled.
        disableSendButton();

        ReplyBoard_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending and clearing the text disables it.
                // TextUtils.isEmpty checks only length, so text made only of spaces still enables
                // the button.
                if (ReplyBoard_EditText.getText() != null &&
                        !TextUtils.isEmpty(ReplyBoard_EditText.getText().toString())) {
                    enableSendButton();
                } else {
                    disableSendButton();
                }
            }
        });

        im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        addView(controlMenu);
        setTag(TAG);


        // Like the control menu, this is inflated with no parent; showAt later hands it to the
        // WindowManager.
        ReplyBoard_At_View = LayoutInflater.from(context).inflate(R.layout.view_replyboard_at, null);
        ReplyBoard_At_Username_TextView = (TextView) ReplyBoard_At_View.findViewById(R.id.ReplyBoard_At_Username_TextView);
        ReplyBoard_At_View.findViewById(R.id.ReplyBoard_At_Shut_Rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAt();
            }
        });
    }

    public void hideSoftKeyboard() {
        // The keyboard is hidden through the text field's window token, so this acts on the window
        // that holds the field.
        im.hideSoftInputFromWindow(ReplyBoard_EditText.getWindowToken(), 0);
    }

    public void showSoftKeyboard() {

        // Focus is requested first so the soft keyboard attaches to this field; SHOW_FORCED asks
        // for it even without an explicit user request.
        ReplyBoard_EditText.requestFocus();
        im.showSoftInput(ReplyBoard_EditText, InputMethodManager.SHOW_FORCED);

    }

    public void enableSendButton() {
        // Enabled and activated are always set together, so the button's drawable state matches
        // whether it can be pressed.
        ReplyBoard_Send_But.setEnabled(true);
        ReplyBoard_Send_But.setActivated(true);
    }

    public void disableSendButton() {
        ReplyBoard_Send_But.setActivated(false);
        ReplyBoard_Send_But.setEnabled(false);
    }

    public void setVoiceKeyboardButtonActivated(boolean activated) {
        ReplyBoard_Voice_Keyboard_Switch_But.setActivated(activated);
    }

    public void setExpressionButtonActivated(boolean activated) {
        ReplyBoard_Expression_But.setActivated(activated);
    }

    /**
     * When the text field is hidden, the switch button shows the keyboard icon; showInputBox
     * reverses all three changes and shows the voice icon.
     */
    public void hideInputBox() {
        ReplyBoard_EditText.setVisibility(View.GONE);
        ReplyBoard_Line_Middle_View.setVisibility(View.INVISIBLE);
        ReplyBoard_Voice_Keyboard_Switch_But.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_keyboard));
    }

    public void showInputBox() {
        ReplyBoard_EditText.setVisibility(View.VISIBLE);
        ReplyBoard_Line_Middle_View.setVisibility(View.VISIBLE);
        ReplyBoard_Voice_Keyboard_Switch_But.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_voice));
    }

    public void hideVoiceBut() {

        // With the voice button gone, the input box's left margin becomes 10 dp instead of 5 dp.
        // The 67 dp right margin stays the same in both cases.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ReplyBoard_InputBox_Rl.getLayoutParams();
        layoutParams.setMargins(AppUtils.dpTopx(context, 10), AppUtils.dpTopx(context, 5),
                AppUtils.dpTopx(context, 67), 0);
        ReplyBoard_Voice_Keyboard_Switch_But.setVisibility(GONE);

    }

    public void showVoiceBut() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ReplyBoard_InputBox_Rl.getLayoutParams();
        layoutParams.setMargins(AppUtils.dpTopx(context, 5), AppUtils.dpTopx(context, 5),
                AppUtils.dpTopx(context, 67), 0);
        ReplyBoard_Voice_Keyboard_Switch_But.setVisibility(VISIBLE);

    }


    /**
     * 显示@panel
     *
     * @param atUsername
     */
    public void showAt(String atUsername) {
        // A null or empty username shows nothing and leaves any existing panel as it is.
        if (!TextUtils.isEmpty(atUsername)) {
            // The window params are built once and reused; later calls only change x and y.
            if (replyBoardAtLayoutParams == null) {
                replyBoardAtLayoutParams = new WindowManager.LayoutParams();

                // A panel window sits above the application window it is attached to. Because it
                // is not focusable, typing stays in the reply field.
                replyBoardAtLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                replyBoardAtLayoutParams.flags &= ~0x868218;
                replyBoardAtLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                replyBoardAtLayoutParams.format = PixelFormat.TRANSPARENT;
                replyBoardAtLayoutParams.width = LayoutParams.WRAP_CONTENT;
                // The panel is 35 dp tall and as wide as the username text needs.
                replyBoardAtLayoutParams.height = AppUtils.dpTopx(context, 35);
                replyBoardAtLayoutParams.gravity = Gravity.START | Gravity.TOP;
            }

            // Example: if this bar's top-left corner is at screen (0, 1500) and 40 dp is 120 px,
            // the panel goes to x = 30 and y = 1380. The x offset of 30 is raw pixels, not dp.
            int[] location = new int[2];
            getLocationOnScreen(location);
            replyBoardAtLayoutParams.x = location[0] + 30;
            replyBoardAtLayoutParams.y = location[1] - AppUtils.dpTopx(context, 40);

            ReplyBoard_At_Username_TextView.setText("@" + atUsername);

            // Not attached means add the panel. Attached and unlocked means move it to the new
            // position. Attached and locked means keep the old position and clear the lock. The
            // text was already updated above in every case.
            if(ReplyBoard_At_View.getParent() == null){
                windowManager.addView(ReplyBoard_At_View, replyBoardAtLayoutParams);
            } else {
                if(!isLockAtView){
                    windowManager.updateViewLayout(ReplyBoard_At_View, replyBoardAtLayoutParams);
                } else {
                    isLockAtView = false;
                }
            }
        }
    }

    /**
     * 取消显示@panel
     */
    public void dismissAt(){
        // The panel is removed only when it is attached; the callback's onAtButDismiss runs either
        // way.
        if (ReplyBoard_At_View.getParent() != null) {
            windowManager.removeView(ReplyBoard_At_View);
        }

        if(buttonClickCallback != null){
            buttonClickCallback.onAtButDismiss();
        }
    }

    public void lockAtView(boolean isLockAtView){
        this.isLockAtView = isLockAtView;
    }



    //***************************************    listener s ****************************************

    private View.OnTouchListener onReplyBoardEditTextTouch = new View.OnTouchListener() {
        // When logged out, the touch is consumed so the field never gets focus or the keyboard.
        // When logged in, ACTION_DOWN returns the callback's answer, or false if there is no
        // callback, and other actions return false so the EditText handles them.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // 未登录时拦截触摸事件
            boolean result = true;
            if(isLogin()){

                result = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "##### onTouch:  == bianji huoqu jiaodian ");

                    if (buttonClickCallback != null) {
                        result = buttonClickCallback.onReplyEditTextClick();

                    }
                }
            }

            return result;
        }
    };

    @Override
    public void onClick(View v) {

        // When logged out, isLogin shows its toast and no click is forwarded; each button id maps
        // to exactly one callback method.
        if(isLogin()){

            switch (v.getId()) {
                case R.id.ReplyBoard_Voice_Keyboard_Switch_But:
                    if (buttonClickCallback != null) {
                        buttonClickCallback.onVoiceKeyboardSwitchButClick();
                    }
                    break;
                case R.id.ReplyBoard_Expression_But:
                    if (buttonClickCallback != null) {
                        buttonClickCallback.onExpressionButClick();
                    }
                    break;
                case R.id.ReplyBoard_Send_But:
                    if (buttonClickCallback != null) {
                        buttonClickCallback.onSendButClick();
                    }
                    break;
            }
        }
    }

    public interface ButtonClickCallback {
        /**
         * The returned value becomes onTouch's result for ACTION_DOWN, so true stops the EditText
         * from handling that touch.
         */
        boolean onReplyEditTextClick();

        void onVoiceKeyboardSwitchButClick();

        void onExpressionButClick();

        void onSendButClick();

        void onAtButDismiss();
    }

    public void setButtonClickCallback(ButtonClickCallback buttonClickCallback) {
        this.buttonClickCallback = buttonClickCallback;
    }

    public ReplyControlMenuView(Context context) {
        this(context, null);
    }

    public ReplyControlMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Both shorter constructors end here. The context is stored before init because init uses it
     * for inflation and system services.
     */
    public ReplyControlMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        init();
    }

    /**
     * Gives callers direct access to the field, for example to read or clear the reply text.
     */
    public EditText getReplyBoard_EditText() {
        return ReplyBoard_EditText;
    }

    private boolean isLogin() {
        boolean isLogin = false;
        // A USER_ID below 1 counts as logged out, so the login_first toast is shown every time
        // this check fails.
        if (BaseConstant.USER_ID < 1) {
            ZandoJiToast.shows(context, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        } else {
            isLogin = true;
        }
        return isLogin;
    }
}
