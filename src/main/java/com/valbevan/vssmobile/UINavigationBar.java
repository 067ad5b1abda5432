/*
 * Title bar built in code from a left ImageView, a centred title TextView and a right Button,
 * configured by five custom XML attributes. The two-argument constructor reads attributes before
 * initContent builds the children, because initContent uses the stored strings and drawable ids;
 * the one-argument constructor uses only the defaults. Callers get the child views through getters
 * to attach listeners. The title and right-text setters update both the field and the view.
 */
package com.valbevan.vssmobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;

public class UINavigationBar extends RelativeLayout {

    /**
     * TextView.setTextSize(float) treats these values as sp.
     */
    private static final float BTNTEXTSIZE = 18f;
    private static final float TVTITLESIZE = 22f;
    private String m_strBtnLeft = null;
    private String m_strBtnRight = null;
    private String m_strTitle = null;
    private ImageView m_ivLeft = null;
    private Button m_btnRight = null;
    private TextView m_tvTitle = null;

    /**
     * 0 means no resource was given, and initContent then falls back to the built-in drawables.
     */
    private int m_leftDrawable = 0;
    private int m_rightDrawable = 0;

    public UINavigationBar(Context context) {
        super(context);
        initContent();
    }

    public UINavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        initContent();
    }

    /**
     * TypedArray indices 0 to 4 follow the order of the attribute array passed in. Everything is
     * read before recycle(), and attributes that are absent leave the string fields null and the
     * drawable ids at 0.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{
                    R.attr.btn_leftText, R.attr.btn_rightText, R.attr.tv_title,
                    R.attr.left_drawable, R.attr.right_drawable});
            final CharSequence leftText = typedArray.getText(0);
            final CharSequence rightText = typedArray.getText(1);
            final CharSequence title = typedArray.getText(2);
            m_leftDrawable = typedArray.getResourceId(3, 0);
            m_rightDrawable = typedArray.getResourceId(4, 0);
            typedArray.recycle();

            if (leftText != null)
                m_strBtnLeft = leftText.toString();
            if (rightText != null)
                m_strBtnRight = rightText.toString();
            if (title != null)
                m_strTitle = title.toString();
        }
    }

    /**
     * The title fills the whole bar and is inserted at index 0, so the later-added left and right
     * views are drawn over it instead of being covered.
     */
    private void initContent() {
        setBackgroundResource(R.drawable.common_navi_bg);
        Context context = getContext();
        m_ivLeft = new ImageView(context);
        // The tags 1 and 2 differ, so code reading getTag() can tell the left view from the right
        // one.
        m_ivLeft.setTag(1);
        m_ivLeft.setVisibility(View.VISIBLE);
        if (0 != m_leftDrawable) {
            m_ivLeft.setImageResource(m_leftDrawable);
        } else {
            m_ivLeft.setImageResource(R.drawable.common_navi_btnback);
        }
        RelativeLayout.LayoutParams btnLeftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        btnLeftParams.setMargins(10, 10, 10, 0);
        btnLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        m_ivLeft.setLayoutParams(btnLeftParams);
        m_ivLeft.setVisibility(View.VISIBLE);
        addView(m_ivLeft);

        m_tvTitle = new TextView(context);
        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        centerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_tvTitle.setLayoutParams(centerParam);
        m_tvTitle.setTextColor(0xffffffff);
        m_tvTitle.setTextSize(TVTITLESIZE);
        if (m_strTitle != null)
            m_tvTitle.setText(m_strTitle);
        m_tvTitle.setGravity(Gravity.CENTER);
        m_ivLeft.setVisibility(View.VISIBLE);
        addView(m_tvTitle, 0);

        m_btnRight = new Button(context);
        m_btnRight.setTag(2);
        m_btnRight.setVisibility(View.INVISIBLE);
        m_btnRight.setBackgroundResource(R.drawable.common_navi_btnright);
        m_btnRight.setTextColor(0xffffffff);
        // The background is set more than once; the last call wins, giving the custom id when it
        // is non-zero.
        if (0 != m_rightDrawable) {
            m_btnRight.setBackgroundResource(m_rightDrawable);
        } else {
            m_btnRight.setBackgroundResource(R.drawable.common_navi_btnright);
        }
        // Without right text at construction time, the button gets a 0x0 size and stays INVISIBLE.
        // setStrBtnRight later changes only its text, not its size or visibility.
        if (m_strBtnRight != null) {
            RelativeLayout.LayoutParams btnRightParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnRightParams.setMargins(0, 0, 10, 0);
            btnRightParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            btnRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            m_btnRight.setLayoutParams(btnRightParams);
            m_btnRight.setText(m_strBtnRight);
            m_btnRight.setTextSize(BTNTEXTSIZE);
            m_btnRight.setVisibility(View.VISIBLE);
        } else {
            m_btnRight.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        addView(m_btnRight);
    }

    public ImageView getBtn_left() {
        return m_ivLeft;
    }

    public Button getBtn_right() {
        return m_btnRight;
    }

    public TextView getTv_title() {
        return m_tvTitle;
    }

    public String getStrBtnLeft() {
        return m_strBtnLeft;
    }

    public String getStrBtnRight() {
        return m_strBtnRight;
    }

    public void setStrBtnRight(String strBtnRight) {
        m_strBtnRight = strBtnRight;
        m_btnRight.setText(strBtnRight);
    }

    public String getStrTitle() {
        return m_strTitle;
    }

    public void setStrTitle(String strTitle) {
        m_strTitle = strTitle;
        m_tvTitle.setText(strTitle);
    }

    public int getLeft_drawable() {
        return m_leftDrawable;
    }

    /**
     * Only stores the id: the image is applied in initContent during construction, so a later call
     * does not change what is displayed. setRight_drawable behaves the same way.
     */
    public void setLeft_drawable(int left_drawable) {
        this.m_leftDrawable = left_drawable;
    }

    public int getRight_drawable() {
        return m_rightDrawable;
    }

    public void setRight_drawable(int right_drawable) {
        this.m_rightDrawable = right_drawable;
    }
}
