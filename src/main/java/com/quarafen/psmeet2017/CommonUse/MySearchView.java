package com.quarafen.psmeet2017.CommonUse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The search control of a list screen. Closed (SEARCH) a tap asks its OnClickSearchListener to
 * open the search line; open (LINE) a tap closes it. Each change is told to its OnChangeListener.
 */
public class MySearchView extends TextView {

    public enum State {LINE, SEARCH}

    public interface OnClickSearchListener {
        void onClickSearch();
    }

    public interface OnChangeListener {
        void onChange(State state);
    }

    private State state = State.SEARCH;
    private OnClickSearchListener onClickSearchListener;
    private OnChangeListener onChangeListener;

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Search");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == State.LINE) {
                    changeLine();
                } else if (onClickSearchListener != null) {
                    onClickSearchListener.onClickSearch();
                }
            }
        });
    }

    public void setOnClickSearchListener(OnClickSearchListener listener) {
        onClickSearchListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    /** Switches between the search icon and the open search line. */
    public void changeLine() {
        state = state == State.SEARCH ? State.LINE : State.SEARCH;
        setText(state == State.SEARCH ? "Search" : "Close");
        if (onChangeListener != null) {
            onChangeListener.onChange(state);
        }
    }
}
