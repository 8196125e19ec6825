// Stand-in for the RadioRealButton layout library (no registry here serves it): a row whose
// children are the choices; a tap selects one and reports it.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A tap on any child selects only that child, stores its index and reports the new and previous
 * index to the listener.
 */
public class RadioRealButtonGroup extends LinearLayout {
    public interface OnPositionChangedListener {
        void onPositionChanged(View button, int currentPosition, int lastPosition);
    }

    private int position = -1;
    private OnPositionChangedListener listener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(v -> {
                int last = position;
                setPosition(index);
                if (listener != null) listener.onPositionChanged(v, index, last);
            });
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }
}
