// Stand-in for the CircleIndicator library's view (me.relex.circleindicator.CircleIndicator): a row of dots, one per ViewPager page, the current one marked.
package me.relex.circleindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CircleIndicator extends LinearLayout {

    private static final int DOT_COLOR = 0x80FFFFFF;
    private static final int SELECTED_DOT_COLOR = 0xFFFFFFFF;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markDot(position);
        }
    };

    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    /**
     * Attributes such as ci_width, ci_margin and ci_drawable are ignored in this stub, which draws
     * fixed white dots; the library's view reads them to size, space and draw its dots.
     */
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addView(new View(getContext()));
        }
        markDot(pager.getCurrentItem());
        pager.addOnPageChangeListener(pageListener);
    }

    private void markDot(int position) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean selected = i == position;
            int size = Math.round((selected ? 8 : 6) * density);
            int margin = Math.round(4 * density);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(selected ? SELECTED_DOT_COLOR : DOT_COLOR);
            dot.setBackground(circle);
            dot.setSelected(selected);
        }
    }
}
