/*
 * A RecyclerView that fades and slides each child up in turn on every layout, and swallows all
 * touch input until a task posted for the last child enables scrolling. The flag is only ever set
 * to true.
 */
package id.project6.sip.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyRecyclerView extends RecyclerView {
    private boolean mScrollable = false;
    public MyRecyclerView(Context context) {
        this(context, null);
    }
    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While locked, returning true marks every event as handled without passing it to the
        // children or the scroller.
        if (mScrollable) {
            return mScrollable && super.dispatchTouchEvent(event);
        } else {
            return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        for(int i = 0; i < this.getChildCount(); i++){
            animate(this.getChildAt(i), i);
            if (i == this.getChildCount() -1) {
                // With five children the last index is 4, so touches unlock after 400 ms, when
                // that child's animation begins.
                this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollable = true;
                    }
                }, i *100 );
            }
        }
    }

    private void animate(View child, int position) {
        // Cancelling first restarts from the offset state instead of stacking animations on
        // repeated layouts.
        child.animate().cancel();
        child.setTranslationY(100);
        child.setAlpha(0.f);
        child.animate().alpha(1.0f).translationY(0).setDuration(300).setStartDelay(position*100);
    }
}
