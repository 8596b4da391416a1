/*
 * Scrolls content larger than a view rectangle. targetX/targetY hold where the content should sit
 * and offsetX/offsetY where it is drawn, and animate eases the offset toward the target unless a
 * pointer is down. Targets are kept within [-(content - view), 0] by scrollXBy and scrollYBy. An
 * axis whose content fits is centered and ignores scrolling. Touch input goes through onPress,
 * then onMove while dragging and onDrag for flicks, and keys use scrollUp/scrollDown. In
 * infinite-scroll mode, reaching the bottom calls the listener unless expand has set expanding.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import Core.Callback;
import Core.SoftKeyBar;

/**
 * Scrolling viewport: tracks a view rectangle inside a larger content area and
 * eases toward scroll targets. In infinite-scroll mode it notifies a callback
 * when the content is scrolled to its end.
 */
public class Viewport {
    public Viewport() {
    }

    // Splits s on every occurrence of sep.
    public static String[] split(String s, String sep) {
        Vector v = new Vector();
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep))
        {
            v.addElement(s.substring(0, i));
            s = s.substring(i + sep.length());
        }

        v.addElement(s);
        String[] parts = new String[v.size()];
        if (v.size() > 0)
            for (int i = 0; i < v.size(); i++)
                parts[i] = (String)v.elementAt(i);

        return parts;
    }

    public Viewport(int width, int height, int shift) {
        scrollSpeed         = 55;
        easeShift           = 3;
        // easeBias rounds each eased step up so the offset can reach its target. A gap of 1 with
        // shift 3 still moves (1+8)>>3 = 1.
        easeBias            = 1 << easeShift;
        expandIncrement     = 30;
        contentWidth        = 0;
        contentHeight       = 0;
        infiniteScroll      = false;
        consumedInput       = false;
        expanding           = false;
        offsetX             = 0;
        offsetY             = 0;
        targetX             = 0;
        targetY             = 0;
        viewX               = 0;
        viewY               = 0;
        viewWidth           = 0;
        viewHeight          = 0;
        lastPressX          = 0;
        lastPressY          = 0;
        scrollCallback      = null;
        contentFitsWidth    = false;
        contentFitsHeight   = false;

        contentWidth        = width;
        contentHeight       = height;
        // A non-positive shift falls back to 3.
        easeShift           = shift <= 0 ? 3 : shift;
        easeBias            = 1 << easeShift;
    }

    public void setListener(Callback callback) {
        infiniteScroll              = true;
        scrollCallback              = callback;
    }

    public void setViewport(int x, int y, int width, int height) {
        // A non-positive size keeps the current one.
        if (width <= 0)
            width   = viewWidth;

        if (height <= 0)
            height  = viewHeight;

        if (contentWidth <= width)
        {
            // Fitting content is centered: view 240 and content 200 give 20. Vertically, infinite
            // mode pins it to 0 instead.
            targetX     = width - contentWidth >> 1;
            offsetX     = targetX;
        }
        else if (viewWidth != 0)
        {
            viewWidth = width;
            scrollXBy(0);
        }
        if (contentHeight <= height)
        {
            targetY     = infiniteScroll ? 0 : height - contentHeight >> 1;
            offsetY     = targetY;
        }
        else if (viewHeight != 0)
        {
            viewHeight  = height;
            scrollYBy(0);
        }

        contentFitsWidth    = contentWidth <= width;
        // In infinite mode contentFitsHeight is always false, so vertical scrolling stays active
        // even for short content.
        contentFitsHeight   = !infiniteScroll && contentHeight <= height;
        viewX               = x;
        viewY               = y;
        viewWidth           = width;
        viewHeight          = height;
    }

    /**
     * Re-clamps the current targets and snaps the drawn offsets to them with no easing.
     */
    public void jumpToTarget(int x, int y) {
        updateTargets(0, 0);
        offsetX = targetX;
        offsetY = targetY;
    }

    public void centerOn(int x, int y) {
        int i = 0;
        int j = 0;

        // Targets are set so x lands mid-view: x 300 in a 240-wide view gives target -180, clamped
        // later. Points within the first half-view give 0.
        if ((i = x - (viewWidth >> 1)) <= 0)
            i = 0;
        else
            i = -i;

        if ((j = y - (viewHeight >> 1)) <= 0)
            j = 0;
        else
            j = -j;

        updateTargets(i, j);
    }

    private void updateTargets(int dx, int dy) {
        // Passing -targetX + dx makes scrollXBy set the target to dx, clamped. In effect this is
        // an absolute set.
        if (!contentFitsWidth)
            scrollXBy(-targetX + dx);
        else
            targetX = viewWidth - contentWidth >> 1;

        if (!contentFitsHeight)
            scrollYBy(-targetY + dy);
        else
            targetY = infiniteScroll ? 0 : viewHeight - contentHeight >> 1;
    }

    // Moves the target so the span [y, y + height) is visible; notifies the listener at the content end.
    public void onScroll(int y, int height) {
        int k = 0;

        if (contentHeight > viewHeight)
        {
            // If the span starts above the view, the target moves down to show its top: targetY
            // -100 with y 60 gives k 40, so targetY becomes -60. Otherwise, if the span ends below
            // the view, the target moves up by the overhang.
            if ((k = -targetY - y) > 0)
            {
                targetY += k;
            }
            else if ((k = y + height - (viewHeight - targetY)) > 0)
            {
                targetY -= k;
            }
        }

        // The listener fires when the span reaches the content end, unless expanding is set.
        if (!expanding && scrollCallback != null && y + height >= contentHeight)
            scrollCallback.onAction();
    }

    public void scrollUp() {
        if (contentFitsHeight)
            return;
        else
            scrollYBy(scrollSpeed);
    }

    public void scrollDown()
    {
        if (contentFitsHeight)
            return;
        else
            scrollYBy(-scrollSpeed);

    }

    public void animate() {
        // Easing is skipped while the pointer is down, so drag positions are not fought.
        if (SoftKeyBar.pointerDown)
            return;

        if (!contentFitsWidth)
        {
            // Each frame closes (gap + bias) >> shift of the gap: a gap of 80 with shift 3 moves
            // 88>>3 = 11.
            if (offsetX < targetX)
                offsetX += targetX - offsetX + easeBias >> easeShift;
            else if (offsetX > targetX)
                offsetX -= offsetX - targetX + easeBias >> easeShift;
        }

        if (!contentFitsHeight)
            if (offsetY < targetY)
                offsetY += targetY - offsetY + easeBias >> easeShift;
            else if (offsetY > targetY)
                offsetY -= offsetY - targetY + easeBias >> easeShift;
    }

    public int getScreenX() {
        return offsetX + viewX;
    }

    /**
     * @return  position of scroll of the viewport
     */
    public int getScreenY() {
        return offsetY + viewY;
    }

    /**
     * Takes a screen y, converts it to a target by removing viewY, clamps it, and snaps the offset
     * to it.
     */
    public void setScrollY(int y) {
        targetY = y - viewY;
        scrollYBy(0);
        offsetY = targetY;
    }

    public int toContentY(int screenY) {
        // With offset -50 and viewY 20, screen y 100 maps to content y 130.
        return screenY - (offsetY + viewY);
    }

    public int getViewY() {
        return viewY;
    }

    public void clearListener() {
        scrollCallback = null;
    }

    public void onPress(int x, int y) {
        // A press is consumed if it falls inside the view, or anywhere when content fits both
        // axes. Only consumed presses lead to moves or flicks.
        consumedInput = contentFitsWidth && contentFitsHeight || x >= viewX && x <= viewX + viewWidth && y >= viewY && y <= viewY + viewHeight;
        if (!consumedInput)
            return;

        lastPressX  = x;
        lastPressY  = y;

        // In infinite mode onMove can drag the offset past its range. A press there keeps the
        // clamped target so animate eases the content back.
        if (infiniteScroll && (offsetY > 0 || offsetY < -(contentHeight - viewHeight)))
        {
            return;
        }
        targetX = offsetX;
        targetY = offsetY;
    }

    public void onDrag(int x, int y, int duration, int startX, int startY) {
        if(!consumedInput)
            return;
        int i = x - startX;
        int j = y - startY;

        // A flick needs a duration from 1 to 249 and movement beyond 1 pixel. The target moves by
        // delta*(500/duration): 20 pixels over 100 gives 20*5 = 100, which animate then eases.
        if (duration > 0 && duration < 250 && (Math.abs(i) > 1 || Math.abs(j) > 1))
        {
            // For a flick shorter than 1/500 of a unit the integer factor is large, while
            // durations over 500 never reach here.
            if (!contentFitsWidth)
                scrollXBy(i * (500 / duration));

            if (!contentFitsHeight)
                scrollYBy(j * (500 / duration));
        }
    }

    public void onMove(int x, int y) {
        if (!consumedInput)
            return;

        if (!contentFitsWidth)
        {
            // The target follows the finger and the offset snaps to it, so content tracks the
            // pointer exactly.
            scrollXBy(x - lastPressX);
            offsetX = targetX;
        }
        if (!contentFitsHeight)
        {
            if (infiniteScroll)
            {
                // In infinite mode the offset follows the finger unclamped while the target stays
                // clamped, so the overshoot eases back after release.
                offsetY += y - lastPressY;
                scrollYBy(offsetY - targetY);
            }
            else
            {
                scrollYBy(y - lastPressY);
                offsetY = targetY;
            }
        }
        lastPressX = x;
        lastPressY = y;
    }

    private void scrollYBy(int dy) {
        int i = 0;

        // Clamps to [-(contentHeight - viewHeight), 0]. When content is shorter than the view that
        // lower bound is positive, so infinite mode resets the target to 0.
        if ((i = targetY + dy) > 0)
        {
            targetY = 0;
        }
        else if (i < -(contentHeight - viewHeight))
        {
            targetY = -(contentHeight - viewHeight);

            if (infiniteScroll)
            {
                if (targetY > 0)
                    targetY = 0;

                // Hitting the bottom in infinite mode notifies the listener, unless expanding is
                // set or there is no content.
                if (!expanding && scrollCallback != null && contentHeight > 0)
                {
                    scrollCallback.onAction();
                }
            }
        }
        else
        {
            targetY = i;
        }
    }

    private void scrollXBy(int dx)
    {
        int i = 0;

        // Content 400 wide in a 240-wide view clamps targets to [-160, 0].
        if ((i = targetX + dx) > 0)
                i = 0;
        else if (i < -(contentWidth - viewWidth))
            i = -(contentWidth - viewWidth);

        targetX = i;
    }

    public boolean isVisible(int y, int height) {
        // Takes screen coordinates and tests vertical overlap with the view; spans that only touch
        // an edge give false.
        if (y + height > viewY && y < viewY + viewHeight)
            return true;

        return false;
    }

    public void expand() {
        expanding = true;

        // If already scrolled to the bottom, the target moves down by the increment so the bottom
        // stays in view as the content grows.
        if (contentHeight > viewHeight && targetY <= -(contentHeight - viewHeight))
            targetY -= expandIncrement;

        contentHeight += expandIncrement;
    }

    public void collapse() {
        expanding = false;

        // The mirror of expand, keeping a bottom-scrolled view at the new bottom.
        if (contentHeight > viewHeight && targetY <= -(contentHeight - viewHeight))
            targetY += expandIncrement;

        contentHeight -= expandIncrement;
    }

    public void applyClip(Graphics graphics) {
        graphics.setClip(viewX, viewY, viewWidth, viewHeight);
    }

    public void clipToRect(Graphics graphics, int x, int y, int w, int h) {
        int clipX = viewX < x ? x : viewX;
        int clipY = viewY < y ? y : viewY;
        // Clips to where the view meets a 48x48 cell at (x, y): view 0 to 240 and x 220 give width
        // 20.
        int clipWidth = viewX + viewWidth < x + 48 ? viewX + viewWidth - x : x + 48 - clipX;
        int clipHeight = viewY + viewHeight < y + 48 ? viewY + viewHeight - y : y + 48 - clipY;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int getScrollY() {
        return offsetY;
    }

    public int scrollSpeed;
    private int easeShift;
    private int easeBias;
    public int expandIncrement;
    public int contentWidth;
    public int contentHeight;
    public boolean infiniteScroll;
    public boolean consumedInput;
    public boolean expanding;
    private int offsetX;
    private int offsetY;
    public int targetX;
    public int targetY;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int lastPressX;
    private int lastPressY;
    private Callback scrollCallback;
    private boolean contentFitsWidth;
    private boolean contentFitsHeight;
}
