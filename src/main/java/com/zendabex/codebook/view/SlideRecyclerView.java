/*
 * Turns horizontal drags on a row into a scroll of that row's own content, revealing the menu
 * parked to the right of it. On each down event, onInterceptTouchEvent records the start point. It
 * then either closes an open menu and consumes the whole gesture through ignore, or picks the
 * touched row and its menu width. Once a move passes touchSlop and is more horizontal than
 * vertical, startSlide claims the gesture. onTouchEvent then scrolls the row and, on release,
 * snaps it fully open or closed. openView tracks the single open row and is cleared whenever that
 * row is detached or found already reset.
 */
package com.zendabex.codebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 左滑菜单列表: 行布局的最后一个子 view 是菜单 (放在行宽之外, 固定宽度), 左滑把整行 scrollTo 菜单宽度露出菜单;
 * 点击别处或 closeMenu() 关闭。最后一个子 view 不在行宽之外的行不能滑动。
 */
public class SlideRecyclerView extends RecyclerView {

    /**
     * Minimum finger travel in pixels before a drag counts as a slide; shorter movements stay taps
     * for RecyclerView.
     */
    private final int touchSlop;
    private View touchView;   // 本次手势按下的行
    private View openView;    // 菜单已打开的行
    /**
     * Menu width of touchView, or 0 when that row cannot slide; the row's scrollX is kept within
     * 0..menuWidth.
     */
    private int menuWidth;
    private int downX, downY, lastX;
    private boolean sliding;
    private boolean ignore;   // 本次手势只用来关闭菜单

    public SlideRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                sliding = false;
                ignore = false;
                if (openView != null && openView.getScrollX() == 0) {
                    openView = null;  // 行已被重新绑定复位
                }
                View v = findChildViewUnder(x, y);
                // 有打开的菜单时, 点在菜单以外的地方只关闭菜单
                if (openView != null && (v != openView
                        || x < openView.getLeft() + openView.getWidth() - openView.getScrollX())) {
                    closeMenu();
                    ignore = true;
                    return true;
                }
                // Reached when no menu is open or the touch falls inside the open menu. The menu's
                // left edge is left + width - scrollX, for example 0 + 1080 - 240 = 840, so a
                // touch at x 900 lands here and the menu's own buttons receive it.
                touchView = v;
                // v is null over empty space; menuWidthOf then returns 0 and startSlide refuses to
                // slide.
                menuWidth = menuWidthOf(v);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSlide(x, y)) {
                    return true;
                }
                break;
            default:
                break;
        }
        // Other actions and unclaimed moves are left to RecyclerView, so vertical list scrolling
        // keeps working.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // Swallows the rest of a menu-closing gesture so it neither scrolls the list nor clicks a
        // row.
        if (ignore) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ignore = false;
            }
            return true;
        }
        int x = (int) e.getX();
        if (!sliding && action == MotionEvent.ACTION_MOVE) {
            // When no child handled the down event, later events skip onInterceptTouchEvent, so
            // the slide check is repeated here.
            startSlide(x, (int) e.getY());
        }
        if (!sliding) {
            return super.onTouchEvent(e);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // lastX - x is positive on a leftward drag and raises scrollX. For example,
                // scrollX 100, lastX 500 and x 460 give 140, which is then clamped to
                // 0..menuWidth.
                int to = touchView.getScrollX() + lastX - x;
                touchView.scrollTo(Math.max(0, Math.min(menuWidth, to)), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                int sx = touchView.getScrollX();
                // 向左滑过 1/4 打开, 向右滑过 1/4 关闭
                boolean open = x < downX ? sx > menuWidth / 4 : sx > menuWidth * 3 / 4;
                // With menuWidth 240, a leftward gesture opens once sx passes 60, while a
                // rightward one stays open only if sx is still above 180. The row then jumps to
                // its end position without animation.
                touchView.scrollTo(open ? menuWidth : 0, 0);
                // Only one row is remembered; any other open row was already closed on this
                // gesture's down event.
                openView = open ? touchView : null;
                // 让 RecyclerView 复位自己的拖动状态
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
            default:
                break;
        }
        // Every event of a slide is consumed here.
        return true;
    }

    /**
     * 关闭已打开的菜单
     */
    public void closeMenu() {
        if (openView != null) {
            openView.scrollTo(0, 0);
            openView = null;
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        // 复用的行不能带着打开的菜单
        if (child.getScrollX() != 0) {
            child.scrollTo(0, 0);
        }
        // Otherwise a recycled row reused later could be mistaken for the open one.
        if (child == openView) {
            openView = null;
        }
    }

    private boolean startSlide(int x, int y) {
        if (touchView == null || menuWidth == 0) {
            return false;
        }
        int dx = Math.abs(x - downX);
        // dx must exceed both the slop and the vertical distance, so diagonal drags that lean
        // vertical remain list scrolls.
        if (dx > touchSlop && dx > Math.abs(y - downY)) {
            sliding = true;
            lastX = x;
            if (getParent() != null) {
                // Stops any enclosing view from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    // 菜单宽度: 行的最后一个子 view 在行宽之外时才算菜单
    private static int menuWidthOf(View item) {
        if (!(item instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup row = (ViewGroup) item;
        if (row.getChildCount() < 2) {
            return 0;
        }
        View menu = row.getChildAt(row.getChildCount() - 1);
        // A hidden menu, or one laid out inside the row (left < width), gives 0, so such rows
        // never slide. A 1080-wide row whose last child sits at left 1080 with width 240 yields
        // 240.
        if (menu.getVisibility() != VISIBLE || menu.getLeft() < row.getWidth()) {
            return 0;
        }
        return menu.getWidth();
    }
}
