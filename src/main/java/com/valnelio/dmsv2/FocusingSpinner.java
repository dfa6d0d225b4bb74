package com.valnelio.dmsv2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

public class FocusingSpinner extends AppCompatSpinner
{
    // Opens the dropdown once the spinner gains focus from a touch, then detaches itself
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            // Detach before opening so the dropdown opens only once per touch; the listener reacts
            // to any focus change, gained or lost.
            FocusingSpinner.this.setOnFocusChangeListener(null);
            FocusingSpinner.this.performClick();
        }
    };

    public FocusingSpinner(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        int action = motionEvent.getAction();
        switch (action)
        {
            // ACTION_DOWN: arm the listener only when focus is not yet held, since a focused
            // spinner gets no focus change to react to.
            case 0:if (!hasFocus()) {
                this.setOnFocusChangeListener(this.focusListener);
            }
            break;

            // ACTION_CANCEL: disarm so a cancelled gesture cannot open the dropdown later.
            case 3:this.setOnFocusChangeListener(null);
            break;

        }
        boolean handled = super.onTouchEvent(motionEvent);
        // ACTION_UP: any focus from this touch has been taken by now, so disarm the listener.
        if (action == 1) {
            this.setOnFocusChangeListener(null);
        }
        return handled;
    }
}
